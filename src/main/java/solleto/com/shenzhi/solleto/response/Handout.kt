/*
 * Pairs a name with a url string, both empty by default.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class Handout(var name: String = "", var url: String = "") : Serializable
