/*
 * Shows a paged review of previously wrong exam questions, where each one can be re-answered,
 * marked as consolidated, collected, annotated, reported for correction or removed. initData
 * builds banList from the application's exam list, and initView hands that same list to
 * ExamAdapter and the banner, so every change to banList is followed by an adapter notification.
 * Click handlers call ExamingViewModel and show loading, and the success observers in dataObserver
 * update the page that is current when the response arrives, then hide loading. The header views
 * are refreshed through pageChangeListener.onPageSelected, and dataChanged decides whether the
 * wrong-question list is told to refresh on exit.
 */
package solleto.com.shenzhi.solleto.content.person.examrecord

import android.view.Gravity
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.jeremyliao.liveeventbus.LiveEventBus
import com.youth.banner.listener.OnPageChangeListener
import com.telnovel.ktwing.ext.ToastUtil

import kotlinx.android.synthetic.main.activity_wrong_record_exam.*

import kotlin.math.max

import solleto.com.shenzhi.solleto.BaseApplication
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.newexam.ExamAdapter
import solleto.com.shenzhi.solleto.content.newexam.ExamBean
import solleto.com.shenzhi.solleto.dialog.TipDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.popupwindow.AddNoteWindow
import solleto.com.shenzhi.solleto.popupwindow.EditNoteWindow
import solleto.com.shenzhi.solleto.popupwindow.ErrorCorrectionWindow
import solleto.com.shenzhi.solleto.popupwindow.SettingTextSizeWindow
import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.response.Note
import solleto.com.shenzhi.solleto.utils.MyLog
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.ExamingViewModel

class WrongRecordExamActivity : BaseActivity() {


    override fun getLayoutId() = R.layout.activity_wrong_record_exam

    @BindViewModel
    lateinit var vModel: ExamingViewModel

    private var examType = 0 //考试类型
    private var resultId = 0
    private var subId = 0
    private var examAdapter: ExamAdapter? = null
    private var settingWindow: SettingTextSizeWindow? = null
    private var addNoteWindow: AddNoteWindow? = null
    private var errorCorrectionWindow: ErrorCorrectionWindow? = null
    /**
     * Set after a consolidation or a removal succeeds, and read on back press to decide whether
     * "refresh_wrong_list" is posted.
     */
    private var dataChanged: Boolean = false
    /**
     * Read from the intent, copied onto every question as its starting ifgg, and sent with each
     * consolidation submit.
     */
    private var ifggFlag = 1
    private val banList = ArrayList<ExamBean>()
    /**
     * Keeps the banner listener so observers can redraw the header even when no page change
     * happens.
     */
    private var pageChangeListener: OnPageChangeListener? = null

    override fun dataObserver() {
        // A true value on this bus disables swiping on the banner, and false enables it again.
        LiveEventBus.get<Boolean>("material_drag_state").observe(this){
            setBannerUserInput(it)
        }
        //收藏
        quickObserveSuccess(vModel.collectData) {
            val banBean = banList[banner_exam.currentItem]
            // Toggles between 0 and 1 locally once the server accepts, so 0 becomes 1 and 1
            // becomes 0.
            banBean.examData.collect = (banBean.examData.collect + 1) % 2
            iv_exam_collect.setImageResource(if (banBean.examData.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect)
            hideLoading()
        }

        //做笔记
        quickObserveSuccess(vModel.addNoteData) {
            ToastUtil.showToast(this,"做笔记成功~")
            MyLog.logI("做笔记->${it?.data?.content}")
            val banBean = banList[banner_exam.currentItem]
            if (banBean.examData.note == null) {
                banBean.examData.note = arrayListOf()
            }
            // With no existing note of the user's, the returned note is appended; otherwise it
            // replaces the entry at myNoteIndex.
            if (banBean.myNote.isEmpty()) {
                banBean.examData.note?.add(it?.data ?: Note())
            } else {
                banBean.examData.note!![banBean.myNoteIndex] = it?.data ?: Note()
            }
            examAdapter?.notifyItemChanged(banner_exam.currentItem)
            addNoteWindow?.dismiss()
            hideLoading()
        }

        //巩固提交成功，标记已巩固并翻到下一题
        quickObserveSuccess(vModel.wrongSubmitData) {
            hideLoading()
            // Any value other than 1 makes the header show the consolidated state.
            banList[banner_exam.currentItem].examData.ifgg = 2
            // Moving to the next page triggers onPageSelected. On the last page nothing changes
            // page, so the item is redrawn and the listener is called by hand to update the
            // header.
            if (banner_exam.currentItem < banList.size - 1) {
                banner_exam.setCurrentItem(banner_exam.currentItem + 1)
            } else {
                examAdapter?.notifyItemChanged(banList.size - 1)
                pageChangeListener?.onPageSelected(banner_exam.currentItem)
            }
            dataChanged = true
        }
        quickObserveSuccess(vModel.wrongDeleteData){
            hideLoading()
            val pos:Int = banner_exam.currentItem
            banList.removeAt(pos)
            examAdapter?.notifyItemRemoved(pos)
            // Whenever items remain, the onPageSelected call below overwrites this text. For
            // example, removing index 2 of 3 selects min(2, 1) = 1 and shows "2/2".
            tv_exam_current.text = "${max(1,pos)}/${banList.size}"
            if (banList.isNotEmpty()) pageChangeListener?.onPageSelected(minOf(pos, banList.size - 1))
            dataChanged = true
            // Once the last question is removed, the list screen is told to refresh and this
            // screen closes.
            if(banList.isEmpty()){
                LiveEventBus.get<String>("refresh_wrong_list").post("")
                finish()
            }
        }

        //问题纠错
        quickObserveSuccess(vModel.errorCorrectionData) {
            ToastUtil.showToast(this, "提交成功，感谢支持")
            errorCorrectionWindow?.dismiss()
            hideLoading()
        }
    }

    override fun initData() {
        examType = intent.getIntExtra("type", 0)
        resultId = intent.getIntExtra("result_id", 0)
        ifggFlag = intent.getIntExtra("ifgg", 1)
        subId = intent.getIntExtra("sub_id", 0)
        // Index of the question to open first, counted from 0 within the application's exam list.
        val pos = intent.getIntExtra("pos", 0)
        banList.clear()

        // Each question gets the intent's ifgg value and an answer request whose key is its
        // 1-based position.
        BaseApplication.getExamList()?.forEachIndexed { index, ts ->
            ts.ifgg = ifggFlag
            val answerData = SpecialExamAnswerReq(
                ts.answer,
                ts.id,
                key = index + 1,
                score = ts.score
            )
            banList.add(ExamBean(ts, answerData))
        }
        examAdapter?.notifyDataSetChanged()
        tv_exam_current.text = "${pos + 1}/${banList.size}"
        val model = banList[pos].examData
        tv_genre_name.text = model.genre_name
        // Only the last decimal digit of genre decides the submit button, so a genre of 12 or 6
        // shows it and 13 hides it.
        val lastGenre = model.genre % 10
        tv_submit_answer.isVisible = (lastGenre == 2 || lastGenre == 6)
        iv_exam_collect.setImageResource(if (model.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect)
        if (model.ifgg == 1) {
            tv_if_gg.text = "未巩固"
            tv_if_gg.setTextColor(ContextCompat.getColor(this, R.color.color_666666))
            tv_if_gg.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.mipmap.ic_not_gg, 0, 0, 0
            )
        } else {
            tv_if_gg.text = "已巩固"
            tv_if_gg.setTextColor(ContextCompat.getColor(this, R.color.color_3c7bfc))
            tv_if_gg.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.mipmap.ic_has_gg, 0, 0, 0
            )
        }
        // Posted so the jump happens after the banner has its adapter and layout. It moves without
        // animation, and index 0 is already the first page.
        if (pos != 0) banner_exam.post {
            selectBannerPage(pos)
        }
    }

    override fun initView() {
        //返回
        iv_exam_back.setOnClick {
            onBackPressed()
        }
        //收藏
        iv_exam_collect.setOnClick {
            // The icon only flips in the collectData observer, after the server answers.
            vModel.collectExam(banList[banner_exam.currentItem].examData.id, subId, examType)
            showLoading()
        }
        //笔记
        iv_exam_note.setOnClick {
            val noteWindow = EditNoteWindow(this)
            noteWindow.showAtLocation(iv_exam_note, Gravity.CENTER, 0, 0)
        }
        //设置
        iv_exam_setting.setOnClick {
            if (settingWindow == null) {
                // Created once and reused. The chosen size is written into every question before
                // the whole adapter redraws.
                settingWindow = SettingTextSizeWindow(this) {
                    for (examData in banList) {
                        examData.txtSize = it
                    }
                    examAdapter?.notifyDataSetChanged()
                }
            }
            settingWindow?.showAtLocation(iv_exam_setting, Gravity.CENTER, 0, 0)
        }
        examAdapter = ExamAdapter(this, banList)
            .setGoNext {
                // A request is sent only when the answer matches and the question is still
                // unconsolidated, but the analysis is shown in every case.
                if (it.answer == it.user_answer && banList[banner_exam.currentItem].examData.ifgg == 1) {
                    vModel.submitWrongQues(ifggFlag, it.list_id, resultId)
                    showLoading()
                }
                banList[banner_exam.currentItem].showAnalysis = true
                examAdapter?.notifyItemChanged(banner_exam.currentItem)
            }.setAddNote { pos, myNote ->
                addNoteWindow = AddNoteWindow(this, myNote) {
                    vModel.addNote(
                        questionId = banList[pos].examData.id,
                        type = this.examType,
                        noteContent = it,
                        subId = subId
                    )
                    showLoading()
                }
                addNoteWindow?.showAtLocation(iv_exam_note, Gravity.CENTER, 0, 0)
            }.setErrorCorrection { pos ->
                errorCorrectionWindow = ErrorCorrectionWindow(this) {
                    vModel.setCorrectionOrNote(banList[pos].examData.id, it)
                    showLoading()
                }
                errorCorrectionWindow?.showAtLocation(iv_exam_note, Gravity.CENTER, 0, 0)
            }
        // With looping off in this Banner library, banner positions equal banList indices, which
        // all currentItem lookups here rely on.
        banner_exam.addBannerLifecycleObserver(this).setAdapter(examAdapter, false)
        banner_exam.setScrollTime(500)
        banner_exam.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Repeats the header logic of initData for the page at position.
            override fun onPageSelected(position: Int) {
                val model = banList[position].examData
                tv_genre_name.text = model.genre_name
                tv_exam_current.text = "${position + 1}/${banList.size}"
                val lastGenre = model.genre % 10
                tv_submit_answer.isVisible = (lastGenre == 2 || lastGenre == 6)
                iv_exam_collect.setImageResource(if (model.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect)
                if (model.ifgg == 1) {
                    tv_if_gg.text = "未巩固"
                    tv_if_gg.setTextColor(ContextCompat.getColor(this@WrongRecordExamActivity, R.color.color_666666))
                    tv_if_gg.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.mipmap.ic_not_gg, 0, 0, 0
                    )
                } else {
                    tv_if_gg.text = "已巩固"
                    tv_if_gg.setTextColor(ContextCompat.getColor(this@WrongRecordExamActivity, R.color.color_3c7bfc))
                    tv_if_gg.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.mipmap.ic_has_gg, 0, 0, 0
                    )
                }
            }

            override fun onPageScrollStateChanged(pos: Int) {

            }
        }.also { pageChangeListener = it })
        //提交答案
        tv_submit_answer.setOnClick {
            val answerBean = banList[banner_exam.currentItem].answerData
            // Unlike the adapter's setGoNext path, this submit does not check whether the question
            // is already consolidated.
            if (answerBean.answer == answerBean.user_answer) {
                vModel.submitWrongQues(ifggFlag, answerBean.list_id, resultId)
                showLoading()
            }
            // The analysis is revealed whether or not the answer matched.
            banList[banner_exam.currentItem].showAnalysis = true
            examAdapter?.notifyItemChanged(banner_exam.currentItem)
        }
        //删除该巩固项
        tv_delete_gg.setOnClickListener {
            showDeleteConfirm(it)
        }
    }
    private fun setBannerUserInput(needScroll:Boolean){
        // Swiping is enabled only when needScroll is false.
        banner_exam.setUserInputEnabled(!needScroll)
    }
    private fun selectBannerPage(pos:Int){
        banner_exam.setCurrentItem(pos,false)
    }

    private fun showDeleteConfirm(view: View){
        TipDialog(this).setMessage("是否确定移除本题？").setOnConfirmListener {
            // The question id is taken when the user confirms, and the wrongDeleteData observer
            // later removes whichever page is current then.
            val pos = banner_exam.currentItem
            val curExamData = banList[pos].examData
            vModel.deleteWrongQues(curExamData.id,resultId)
            showLoading()
        }.show()
    }

    override fun onBackPressed() {
        // Leaving always needs confirmation, and the list refresh is posted only if a question was
        // consolidated or removed.
        TipDialog(this).setMessage("是否退出练习？").setOnConfirmListener {
            if(dataChanged) LiveEventBus.get<String>("refresh_wrong_list").post("")
            super.onBackPressed()
        }.show()
    }
}
