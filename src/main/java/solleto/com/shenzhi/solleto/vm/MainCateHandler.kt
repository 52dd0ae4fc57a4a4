/*
 * Callable handler that assigns a main category list, or null, to the view model's mainCates
 * value.
 */
package solleto.com.shenzhi.solleto.vm

import java.util.ArrayList
import solleto.com.shenzhi.solleto.response.CateRsp

class MainCateHandler(private val viewModel: HomeViewModel) :
    (ArrayList<CateRsp>?) -> Unit {
    override fun invoke(list: ArrayList<CateRsp>?) {
        viewModel.mainCates.value = list
    }
}
