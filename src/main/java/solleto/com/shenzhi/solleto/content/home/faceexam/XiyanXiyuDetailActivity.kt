/*
 * Shows one article's detail: reads category and id from the launching intent, titles the screen
 * for category 3 or 4, asks FaceExamViewModel to load the article and shows a loading indicator. A
 * successful result hides the indicator and fills the title, time and HTML content views.
 */
package solleto.com.shenzhi.solleto.content.home.faceexam

import kotlinx.android.synthetic.main.activity_xiyanxiyu_detail.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.utils.dealHtml
import solleto.com.shenzhi.solleto.vm.FaceExamViewModel

class XiyanXiyuDetailActivity : BaseActivity() {

    @BindViewModel
    lateinit var vModel: FaceExamViewModel

    override fun initView() {

        val category = intent.getIntExtra("cate", 0)
        // Any other category leaves the title as set by the layout.
        when(category){
            3 -> base_title.setTitleText("习言习语·详情")
            4 -> base_title.setTitleText("时政热点·详情")
        }
        val articleId = intent.getIntExtra("id", 0)

        // Missing extras default to 0 and are still sent to the request.
        vModel.getXiyanXiyuDetail(category, articleId)
        showLoading()
    }

    override fun dataObserver() {
        vModel.xiyanxiyuDetailData.quickObserveSuccess {
            hideLoading()
            // A null result only hides the loading indicator and leaves the views unchanged.
            it?.let {
                tv_name.text = it.title
                tv_time.text = it.create_time_text
                tv_content.dealHtml(it.content2)
            }

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_xiyanxiyu_detail
    }

}
