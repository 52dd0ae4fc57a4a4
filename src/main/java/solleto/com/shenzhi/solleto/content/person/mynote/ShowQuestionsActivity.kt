/*
 * Shows the exam questions of one question type in a paged banner, with each question's analysis
 * shown, and lets the user collect a question, add or replace a note, report an error and change
 * the text size. initData reads the intent extras and asks UserViewModel for the questions; the
 * dataObserver observer fills banList, which the adapter and every handler share by page index.
 * Click handlers start ExamingViewModel requests and show loading. The matching observers update
 * the question on the current page and hide loading.
 */
package solleto.com.shenzhi.solleto.content.person.mynote

import android.view.Gravity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.youth.banner.listener.OnPageChangeListener
import com.telnovel.ktwing.ext.ToastUtil
import kotlinx.android.synthetic.main.activity_show_questions.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.newexam.ExamAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.popupwindow.AddNoteWindow
import solleto.com.shenzhi.solleto.popupwindow.EditNoteWindow
import solleto.com.shenzhi.solleto.popupwindow.ErrorCorrectionWindow
import solleto.com.shenzhi.solleto.popupwindow.SettingTextSizeWindow
import solleto.com.shenzhi.solleto.response.Note
import solleto.com.shenzhi.solleto.utils.MyLog
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.ExamingViewModel
import solleto.com.shenzhi.solleto.vm.UserViewModel

class ShowQuestionsActivity : BaseActivity() {
    @BindViewModel
    lateinit var vModel: UserViewModel

    @BindViewModel
    lateinit var examModel: ExamingViewModel

    /**
     * Sent with the question request, the collect request and note requests.
     */
    private var type = 0 //错题类型

    private var banAdapter: ExamAdapter? = null

    //弹窗
    private var settingWindow: SettingTextSizeWindow? = null
    private var addNoteWindow: AddNoteWindow? = null
    private var errorCorrectionWindow: ErrorCorrectionWindow? = null

    /**
     * Comes from the "sub_id" extra, or is empty when the extra is absent; it goes to the question
     * and collect requests.
     */
    private var subId = ""
    /**
     * Indices match banner pages, so handlers read the shown question as
     * banList[banner_exam.currentItem].
     */
    private val banList = ArrayList<QuestionBean>()

    override fun getLayoutId(): Int {
        return R.layout.activity_show_questions
    }

    override fun dataObserver() {
        // While the event reports true, swiping between pages is off, so a drag inside a question
        // does not turn the page.
        LiveEventBus.get<Boolean>("material_drag_state").observe(this@ShowQuestionsActivity) { state ->
            banner_exam.setUserInputEnabled(!state)
        }
        quickObserve(vModel.questionListData) {
            observe {
                val dataList = it?.data
                // A null or empty result shows a toast and closes the screen, so the banList[0]
                // read below only runs on a non-empty list.
                if (dataList.isNullOrEmpty()) {
                    with(ToastUtil) { this@ShowQuestionsActivity.showToast("暂无该类型的试题~") }
                    hideLoading()
                    finish()
                } else {
                    //试题
                    banList.clear()
                    dataList.forEach { banList.add(QuestionBean(it, showAnalysis = true)) }
                    banAdapter?.notifyDataSetChanged()
                    // The counter restarts at the first page, e.g. 12 questions give "1/12".
                    tv_exam_current.text = "1/${banList.size}"
                    //收藏
                    val examData = banList[0].examData
                    if (examData.collect == 1) iv_exam_collect.setImageResource(R.mipmap.ic_has_collected)
                    else iv_exam_collect.setImageResource(R.mipmap.ic_no_collect)
                    hideLoading()
                }
            }
        }
        //收藏
        examModel.collectData.quickObserveSuccess {
            // The change goes to whichever page is current when the response arrives; the response
            // body is not read.
            val item = banList[banner_exam.currentItem]
            // Flips the flag: 0 becomes 1 and 1 becomes 0.
            item.examData.collect = (item.examData.collect + 1) % 2// 1收藏，0未收藏
            val collectState = item.examData.collect
            if (collectState == 1) iv_exam_collect.setImageResource(R.mipmap.ic_has_collected) else iv_exam_collect.setImageResource(R.mipmap.ic_no_collect)
            hideLoading()
        }
        //添加笔记
        examModel.addNoteData.quickObserveSuccess {
            with(ToastUtil) { this@ShowQuestionsActivity.showToast("做笔记成功~") }
            MyLog.logI("做笔记->${it?.data?.content}")
            //更改
            val item = banList[banner_exam.currentItem]
            if (item.examData.note == null) item.examData.note = ArrayList()
            // An empty myNote appends the returned note. Otherwise the returned note replaces the
            // entry at myNoteIndex. A null response falls back to an empty Note().
            if (item.myNote.isEmpty()) {
                item.examData.note?.add(it?.data ?: Note())
            } else {
                item.examData.note!![item.myNoteIndex] = (it?.data ?: Note())
            }
            // Only the current page is rebound, so the others keep their state.
            banAdapter?.notifyItemChanged(banner_exam.currentItem)
            addNoteWindow?.dismiss()
            hideLoading()
        }
        //纠错
        examModel.errorCorrectionData.quickObserveSuccess {
            with(ToastUtil) { this@ShowQuestionsActivity.showToast("提交成功，感谢支持") }
            errorCorrectionWindow?.dismiss()
            hideLoading()
        }
    }

    override fun initData() {
        // The "isFrom" extra defaults to 1. A value of 1 requests the questions by the "list_id"
        // extra (default 0); any other value requests them by type and sub_id only.
        val needList_id = intent.getIntExtra("isFrom", 1)
        type = intent.getIntExtra("type", 0)
        val id = intent.getIntExtra("list_id", 0)
        subId = intent.getStringExtra("sub_id") ?: ""
        //分布请求
        if (needList_id == 1) vModel.getQuestionsByListId(type, id, subId) else vModel.getQuestions(type, subId)
        // The question observer hides this loading on both the empty and the filled path.
        showLoading()
    }

    override fun initView() {
        //返回
        iv_exam_back.setOnClick { onBackPressed() }
        //收藏
        iv_exam_collect.setOnClick {
            examModel.collectExam(banList[banner_exam.currentItem].examData.id, subId, type)
            showLoading()
        }
        //做笔记
        iv_exam_note.setOnClick {
            EditNoteWindow(this@ShowQuestionsActivity).showAtLocation(iv_exam_note, Gravity.CENTER, 0, 0)
        }
        //设置
        iv_exam_setting.setOnClick {
            // The window is built on the first tap and reused. Its callback sets the size on every
            // question and redraws all pages.
            if (settingWindow == null)
                settingWindow = SettingTextSizeWindow(this@ShowQuestionsActivity) { size ->
                    banList.forEach { it.txtSize = size }
                    banAdapter?.notifyDataSetChanged()
                }
            settingWindow?.showAtLocation(iv_exam_setting, Gravity.CENTER, 0, 0)
        }
        //banner
        banAdapter = ExamAdapter(this@ShowQuestionsActivity, banList)
            .setAddNote { pos, myNote ->
                addNoteWindow = AddNoteWindow(this@ShowQuestionsActivity, myNote) { content ->
                    examModel.addNote(banList[pos].examData.id, type, content)
                    showLoading()
                }
                addNoteWindow?.showAtLocation(iv_exam_note, Gravity.CENTER, 0, 0)
            }
            .setErrorCorrection { pos ->
                errorCorrectionWindow = ErrorCorrectionWindow(this@ShowQuestionsActivity) { content ->
                    examModel.setCorrectionOrNote(banList[pos].examData.id, content)
                    showLoading()
                }
                errorCorrectionWindow?.showAtLocation(iv_exam_note, Gravity.CENTER, 0, 0)
            }
        // The false argument turns off looping, so banner positions stay equal to banList indices.
        banner_exam.addBannerLifecycleObserver(this)
            .setAdapter(banAdapter, false)
            .setScrollTime(500)
            .addOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                // Keeps the genre title, the "n/total" counter and the collect icon in step with
                // the selected page.
                override fun onPageSelected(position: Int) {
                    val examData = banList[position].examData
                    tv_genre_name.text = examData.genre_text
                    tv_exam_current.text = "${position + 1}/${banList.size}"
                    //收藏
                    if (examData.collect == 1) iv_exam_collect.setImageResource(R.mipmap.ic_has_collected)
                    else iv_exam_collect.setImageResource(R.mipmap.ic_no_collect)
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        //上一题
        tv_exam_last.setOnClick {
            // Stops at the first page.
            if (banner_exam.currentItem > 0)
                banner_exam.setCurrentItem(banner_exam.currentItem - 1)
        }
        //下一题
        tv_exam_next.setOnClickListener {
            // Stops at the last page; the check also holds when the list is empty, since any index
            // is at least -1.
            if (banner_exam.currentItem >= banList.size - 1) return@setOnClickListener
            banner_exam.setCurrentItem(banner_exam.currentItem + 1)
        }
    }
}
