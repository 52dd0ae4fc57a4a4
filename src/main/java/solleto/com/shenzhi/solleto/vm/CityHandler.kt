/*
 * Callable handler that assigns a city response, null included, to the view model's cities value.
 */
package solleto.com.shenzhi.solleto.vm

import solleto.com.shenzhi.solleto.response.CityRsp

class CityHandler(private val viewModel: HomeViewModel) : (CityRsp?) -> Unit {
    override fun invoke(rsp: CityRsp?) {
        viewModel.cities.value = rsp
    }
}
