/*
 * Callable handler that assigns a received chapter list, null included, to the view model's
 * chapters value.
 */
package solleto.com.shenzhi.solleto.vm

import java.util.ArrayList
import solleto.com.shenzhi.solleto.response.ChapterRsp

class ChapterHandler(private val viewModel: HomeViewModel) : (ArrayList<ChapterRsp>?) -> Unit {
    override fun invoke(list: ArrayList<ChapterRsp>?) {
        viewModel.chapters.value = list
    }
}
