/*
 * Lets the user pick an exam category from two two-column grids: main categories with type 1 go to
 * the writing grid and type 2 to the interview grid. initData shows loading and requests the main
 * list for the cached city. dataObserver fills both lists when it arrives. A tap either hands the
 * category straight back to the caller or saves it and requests its sub-categories. Their success
 * handler caches them, then opens MainActivity or returns RESULT_OK.
 */
package solleto.com.shenzhi.solleto.content.home

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import com.telnovel.ktwing.ext.ToastUtil
import kotlinx.android.synthetic.main.activity_choose_exam.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.MainActivity
import solleto.com.shenzhi.solleto.content.home.adapter.ChooseAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.CateRsp
import solleto.com.shenzhi.solleto.vm.HomeViewModel

class ChooseExamActivity : BaseActivity() {
    @BindViewModel
    lateinit var viewModel: HomeViewModel

    private var writeAdapter: ChooseAdapter<CateRsp>? = null
    private var visitAdapter: ChooseAdapter<CateRsp>? = null


    /**
     * Read once in initView; when true, a tap bypasses UserCache and the sub-category request
     * entirely.
     */
    private var isFromOther: Boolean = false//是他界面跳转过来的

    private val writeList = mutableListOf<CateRsp>()
    private val visitList = mutableListOf<CateRsp>()

    override fun getLayoutId(): Int = R.layout.activity_choose_exam

    override fun initView() {
        isFromOther = intent.getBooleanExtra("isFromOther", false)
        iv_close_choose_exam.setOnClickListener { onBackPressed() }

        // The lambda gets the tapped position and indexes writeList, so the list must stay in step
        // with what the adapter shows.
        writeAdapter = ChooseAdapter(this, writeList) { resultClick(writeList[it]) }
        rv_writing.adapter = writeAdapter
        rv_writing.layoutManager = GridLayoutManager(this, 2)


        visitAdapter = ChooseAdapter(this, visitList) { resultClick(visitList[it]) }
        rv_interview.adapter = visitAdapter
        rv_interview.layoutManager = GridLayoutManager(this, 2)
    }

    /**
     * 提交分类
     */
    private fun resultClick(rsp: CateRsp) {
        // The caller gets the chosen CateRsp under the "cate" extra and nothing is cached here.
        if (isFromOther) {

            val intent = Intent()
            intent.putExtra("cate", rsp)
            setResult(Activity.RESULT_OK, intent)
            finish()
            return
        }
        // Tapping the category that is already saved (same id) just closes without refetching.
        if (UserCache.lastCate?.id == rsp.id) {
            onBackPressed()
        } else {
            // The category is saved before the sub-categories arrive, so it stays saved even if
            // that request returns an empty list.
            UserCache.lastCate = rsp
            // The city id falls back to 0 when no city is cached; the loading shown next is hidden
            // in the viceCateData success handler.
            viewModel.getSubCateList(UserCache.lastCity?.id ?: 0, rsp.id)
            showLoading()
        }
    }


    override fun dataObserver() {

        quickObserveSuccess(viewModel.mainCates) {
            it?.let {
                // The lists are cleared and refilled in place, so a repeated emission replaces the
                // entries rather than appending duplicates.
                writeList.clear()
                writeList.addAll(it.filter { it.type == 1 })
                writeAdapter?.setNewData(writeList)

                visitList.clear()
                visitList.addAll(it.filter { it.type == 2 })
                visitAdapter?.setNewData(visitList)
            }
            hideLoading()
        }

        quickObserve(viewModel.viceCateData) {
            onSuccess {
                hideLoading()
                if (!it.isNullOrEmpty()) {
                    // If no sub-category has defult == 1, every one is set to 1; for example,
                    // three entries all at 0 become all 1, so the cached list is never without a
                    // default.
                    if (it.filter { it.defult == 1 }.isNullOrEmpty()) {
                        it.forEach {
                            it.defult = 1
                        }
                    }
                    UserCache.lastSubCates = it

                    // On first open, MainActivity is started and this screen is not finished;
                    // otherwise RESULT_OK is returned with an empty intent.
                    if (UserCache.isFirstOpen) {
                        startActivity(Intent(this@ChooseExamActivity, MainActivity::class.java))
                    } else {
                        val intent = Intent()
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                } else {
                    ToastUtil.showToast(this@ChooseExamActivity, "该分类下无数据，请重新选择~")
                }

            }
        }
    }

    override fun initData() {
        showLoading()
        viewModel.getMainCateList(UserCache.lastCity?.id ?: 0)
    }
}
