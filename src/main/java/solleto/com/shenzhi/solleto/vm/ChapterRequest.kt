/*
 * Suspending fetch of chapter data that passes the body to the view model's repository and returns
 * its response unchanged.
 */
package solleto.com.shenzhi.solleto.vm

import java.util.ArrayList
import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.ChapterRsp

suspend fun requestChapterData(
    viewModel: HomeViewModel,
    body: RequestBody
): BaseResponse<ArrayList<ChapterRsp>> {
    // No exception from the repository call is caught here, so any failure reaches the caller.
    return viewModel.repository.getChapterData(body)
}
