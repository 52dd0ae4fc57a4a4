/*
 * Shows current-affairs categories in a RecyclerView, each expandable to its papers. Each resume
 * fetches the category list, and the cateData observer replaces cateList and then reads cached
 * exams from the database in a coroutine to flag the matching question. Expanding a category
 * stores its index in requestPos before requesting papers, and the listData observer writes the
 * result back at that index, so the index must be set before the request. A successful reset and
 * each submit-state event trigger a fresh category fetch.
 */
package solleto.com.shenzhi.solleto.content.exam.currentaffairs

import android.content.Intent

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.jeremyliao.liveeventbus.LiveEventBus
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.ToastUtil

import kotlinx.android.synthetic.main.activity_current_affairs_list.*
import kotlinx.coroutines.launch

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.exam.adapter.CurAffairsListAdapter
import solleto.com.shenzhi.solleto.content.exam.lastpaper.RecordListActivity
import solleto.com.shenzhi.solleto.dialog.TipDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.CurAffairsCateRsp
import solleto.com.shenzhi.solleto.utils.DBUtils
import solleto.com.shenzhi.solleto.vm.CurAffairsViewModel
import solleto.com.shenzhi.solleto.vm.ExamingViewModel

class CurAffairsListAty : BaseActivity() {

    private var cateAdapter: CurAffairsListAdapter<CurAffairsCateRsp>? = null
    private val cateList = mutableListOf<CurAffairsCateRsp>()
    /**
     * Index of the category whose papers were last requested; set in expandClick and read when
     * listData succeeds.
     */
    private var requestPos = -1

    @BindViewModel
    lateinit var affairsModel: CurAffairsViewModel

    @BindViewModel
    lateinit var examModel: ExamingViewModel

    override fun dataObserver() {
        LiveEventBus.get<String>("affairs_submit_state").observe(this) {
            onAffairsSubmitState(it)
        }
        affairsModel.cateData.quickObserveSuccess {
            hideLoading()
            cateList.clear()
            // A null response is treated as an empty list, so the screen clears instead of keeping
            // stale categories.
            cateList.addAll(it ?: mutableListOf())
            cateAdapter?.notifyDataSetChanged()
            lifecycleScope.launch {
                val dao = DBUtils.getExamDao()
                val cacheList = dao.getAllCacheAffairsExam()
                // Every question in every category is reassigned, so flags from an earlier load
                // are cleared before the match with cacheList[0] is set.
                if (!cacheList.isNullOrEmpty()) {
                    // Mark the paper matching the first cached exam
                    cacheList[0].examId.also { eid ->
                        cateList.forEach { cate ->
                            cate.ques.forEach { ques ->
                                ques.isLastCache = (eid == ques.id)
                            }
                        }
                        // Refreshes the adapter after the flags change, since the earlier notify
                        // ran before the cache lookup.
                        rv_affairs.post { cateAdapter?.notifyDataSetChanged() }
                    }
                }
            }
        }
        affairsModel.listData.quickObserveSuccess {
            hideLoading()
            // Null becomes an empty list, so an expanded category with no papers shows nothing.
            cateList[requestPos].ques = it ?: arrayListOf()
            cateAdapter?.notifyDataSetChanged()
        }
        examModel.resetRecordData.quickObserveSuccess {
            ToastUtil.showToast(this, "重置成功~")
            // Reloads categories so the cache flags are recomputed after the reset.
            affairsModel.getCateList()
        }
    }

    /**
     * The event value is ignored; any submit-state event triggers a reload.
     */
    private fun onAffairsSubmitState(it: String?) {
        affairsModel.getCateList()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_current_affairs_list
    }

    override fun initView() {
        base_title.settingClick {
            val intent = Intent(this, RecordListActivity::class.java)
            // Passes the same type value 9 that resetSpecialRecord receives.
            IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("type" to 9))
            startActivity(intent)
        }
        cateAdapter = CurAffairsListAdapter<CurAffairsCateRsp>(
            this, cateList,
            resetClick = { ques ->
                TipDialog(this).setContent("已做完，是否重置？").setConfirmListener {
                    // The result arrives through resetRecordData, observed in dataObserver.
                    examModel.resetSpecialRecord(9, 0, ques.id)
                    showLoading()
                }.show()
            },
            expandClick = { idx, cate ->
                requestPos = idx
                affairsModel.getAffairsPapers(cate.id)
                showLoading()
            }
        )
        rv_affairs.adapter = cateAdapter
        rv_affairs.layoutManager = LinearLayoutManager(this)
    }

    override fun onResume() {
        super.onResume()
        // Fetching on each resume refreshes both the categories and the cached-exam flag after
        // returning from another screen.
        affairsModel.getCateList()
        showLoading()
    }
}
