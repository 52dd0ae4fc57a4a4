/*
 * Suspending fetch of cities that hands the body to the view model's repository and returns its
 * response.
 */
package solleto.com.shenzhi.solleto.vm

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.response.CityRsp

suspend fun requestCities(
    viewModel: HomeViewModel,
    body: RequestBody
): BaseResponse<CityRsp> {
    return viewModel.repository.getCities(body)
}
