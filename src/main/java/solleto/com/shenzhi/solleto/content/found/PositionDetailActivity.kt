/*
 * Asks HomeViewModel for one position's detail when the screen starts. When positionDetailData
 * reports success, it hides the loading view and fills the text views from the response; the
 * requirements text goes through dealHtml.
 */
package solleto.com.shenzhi.solleto.content.found

import kotlinx.android.synthetic.main.activity_position_detail.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.utils.dealHtml
import solleto.com.shenzhi.solleto.vm.HomeViewModel

/** One position ("id", a String, from PositionAdapter): its unit, area, openings, state and the requirements text. */
class PositionDetailActivity : BaseActivity() {
    @BindViewModel
    lateinit var vModel: HomeViewModel

    override fun getLayoutId(): Int = R.layout.activity_position_detail

    override fun initData() {
        // A missing "id" extra falls back to "0".
        vModel.requestPositionDetail(intent.getStringExtra("id") ?: "0")
        showLoading()
    }

    override fun dataObserver() {
        vModel.positionDetailData.quickObserveSuccess {
            hideLoading()
            // A null response leaves the fields as laid out, but loading is still hidden first.
            it?.let { rsp ->
                tv_position_name.text = rsp.position
                tv_position_state.text = rsp.status_text
                tv_company.text = rsp.institution.name
                tv_gonggao.text = rsp.title
                // This joins area, main_text and the opening count, so invite_num 3 ends the line
                // with " · 招聘3人".
                tv_position_type.text = rsp.institution.area_info.area_name + " · " + rsp.institution.main_text + " · 招聘" + rsp.invite_num + "人"
                tv_content.dealHtml(rsp.content)
            }
        }
    }
}
