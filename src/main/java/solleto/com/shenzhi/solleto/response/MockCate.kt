/*
 * Names a category by id and name, with an Int number.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class MockCate(var id: Int = 0, var name: String = "", var number: Int = 0) : Serializable
