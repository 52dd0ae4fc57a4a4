/*
 * Runs a timed practice session over a list of questions. initData picks the scope from the
 * launching intent and requests the questions; the examingData observer builds one answer record
 * and one question fragment per exam, shows them in vp_examing and starts the per-second timer.
 * Answers, drag states and note requests arrive on LiveEventBus channels that dataObserver routes
 * into answers and popups. Submission from the answer sheet stops the timer and requests the
 * result, whose observer fills the result screen and sets hasSubmit. Afterwards onlyShowWrong and
 * the visibility of vp_examing decide whether navigation, collect and note actions address the
 * full pager or the wrong-only pager vp_wrong.
 */
package solleto.com.shenzhi.solleto.content.exam.specialexam

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.ToastUtil

import kotlinx.android.synthetic.main.activity_special_exam.*

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.exam.adapter.CardItemAdapter
import solleto.com.shenzhi.solleto.dialog.TipDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.popupwindow.AddNoteWindow
import solleto.com.shenzhi.solleto.popupwindow.EditNoteWindow
import solleto.com.shenzhi.solleto.popupwindow.SettingTextSizeWindow
import solleto.com.shenzhi.solleto.popupwindow.SpecialExamAnswerSheetWindow
import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.response.ExamResultRsp
import solleto.com.shenzhi.solleto.response.ExamingRsp
import solleto.com.shenzhi.solleto.response.Note
import solleto.com.shenzhi.solleto.utils.MyLog
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.ExamingViewModel

/**
 * 描述：专项练习
 * 已弃用
 */
@Deprecated("已弃用")
class SpecialExamActivityOld : BaseActivity()
{

	@BindViewModel
	lateinit var viewModel:ExamingViewModel
	var pageAdapter:FragmentStateAdapter?= null
	/**
	 * Read from the "type" extra and passed with every request; subId instead comes from the
	 * question response and is reused for collect, submit and the continue button.
	 */
	var type = 0
	var subId = 0
	private var userNum = 0
	private var cardWindow:SpecialExamAnswerSheetWindow ?= null
	var tipDialog:TipDialog ?= null
	private var addNoteWindow:AddNoteWindow ?= null
	/**
	 * Shows list, the per-question result entries, in the rv_items grid.
	 */
	private var itemAdapter:CardItemAdapter<ExamResultRsp.ResultData> ?= null
	/**
	 * Set only once the result arrives; it changes what the answer card button and back press do.
	 */
	private var hasSubmit = false
	/**
	 * Chooses which pager the previous and next buttons move.
	 */
	private var onlyShowWrong = false
	/**
	 * Fragment on the selected page of whichever pager was last selected; it receives a newly
	 * saved note.
	 */
	var curFragment:BaseExamFrag ?= null
	private var settingWindow:SettingTextSizeWindow ?= null
	/**
	 * Elapsed seconds, shown by timeHandler and sent with the submission.
	 */
	var curTime:Long = 0
	/**
	 * answers[i], exams[i] and frags[i] describe the same question, and each answer's key equals
	 * its index.
	 */
	var answers = mutableListOf<SpecialExamAnswerReq>()
	var exams = mutableListOf<ExamingRsp.Exam>()
	var frags = mutableListOf<BaseExamFrag>()
	private val list = mutableListOf<ExamResultRsp.ResultData>()
	/**
	 * Indexes into exams of questions not answered right; wrongFrags[j] shows
	 * exams[wrongsList[j]].
	 */
	val wrongsList = mutableListOf<Int>()
	var wrongFrags = mutableListOf<BaseExamFrag>()
	/**
	 * Ticks once per second while running: adds one second to curTime, asks timeHandler to redraw,
	 * then re-posts itself. The submit observer and onDestroy remove it.
	 */
	var timer = object : Runnable
	{
		override fun run()
		{
			curTime++ // 秒数+1
			timeHandler.sendEmptyMessage(0x00)
			timeHandler.postDelayed(this, 1000)
		}
	}

	// 更新考试用时
	val timeHandler = object : Handler(Looper.getMainLooper())
	{
		override fun handleMessage(msg: Message)
		{
			// Minutes are not wrapped at an hour: curTime 125 shows "02:05" and 3600 shows
			// "60:00".
			tv_exam_time.text = String.format("%02d:%02d", curTime / 60, curTime % 60)
		}
	}


	/**
	 * Replaces the record in place by its key, so the key must lie within answers' range or this
	 * throws.
	 */
	private fun updateAnswer(req: SpecialExamAnswerReq)
	{
		answers[req.key] = req//设置答案
	}

	private fun showAddNoteWindow(oldNote: String)
	{
		// Finds the current question in whichever pager is visible, mapping a wrong-pager position
		// through wrongsList; the loading state stays until the addNoteData observer hides it.
		addNoteWindow = AddNoteWindow(this, oldNote) { content ->
			showLoading()
			val exam = if (vp_examing.visibility == View.VISIBLE)
				exams[vp_examing.currentItem]
			else
				exams[wrongsList[vp_wrong.currentItem]]
			viewModel.addNote(exam.id, type, content)
		}
		addNoteWindow?.showAtLocation(iv_exam_note, Gravity.CENTER, 0, 0)
	}

	/**
	 * 模拟点击下一题
	 */
	fun nextClick()
	{
		tv_exam_next.callOnClick()
	}

	/**
	 * 上一题
	 */
	private fun goToPreviousQuestion()
	{
		// Stops at the first page with no wraparound.
		if (onlyShowWrong)
		{
			if (vp_wrong.currentItem>0)
				vp_wrong.currentItem--
		}
		else
		{
			if (vp_examing.currentItem>0)
				vp_examing.currentItem--
		}
	}

	/**
	 * 下一题
	 */
	private fun goToNextQuestion()
	{
		if (onlyShowWrong)
		{
			// 判断是否是最后一题
			val count = vp_wrong.adapter?:return
			if (vp_wrong.currentItem<count.itemCount - 1)
				vp_wrong.currentItem++
		}
		else
		{
			// 判断是否是最后一题
			val count = vp_examing.adapter?:return
			// On the last question of the full list, the answer sheet opens after 500 ms instead;
			// the wrong-only pager just stops.
			if (vp_examing.currentItem<count.itemCount - 1)
				vp_examing.currentItem++
			else // 最后一题时，延迟打开答题卡
				tv_exam_next.postDelayed({ clickExamCard() }, 500)
		}
	}

	/**
	 * 点击答题卡
	 */
	private fun clickExamCard() = tv_exam_card.callOnClick()

	/**
	 * 显示答题
	 */
	private fun showQuestions()
	{
		ImmersionBar.with(this).statusBarColor(R.color.color_white_trans).statusBarDarkFont(true).init()
		ll_show_questions.visibility = View.VISIBLE
		ll_show_result.visibility = View.GONE
	}

	/**
	 * 显示结果
	 */
	private fun showSubmitResult()
	{
		ImmersionBar.with(this).statusBarColor(R.color.color_3c7bfc).statusBarDarkFont(false).init()
		ll_show_questions.visibility = View.GONE
		ll_show_result.visibility = View.VISIBLE
	}

	/**
	 * 素材拖动时禁止翻页
	 */
	private fun setInputEnabledFromDrag(b:Boolean)
	{
		if (b)
		{
			vp_examing.isUserInputEnabled = false
			vp_wrong.isUserInputEnabled = false
		}
		else
		{
			vp_examing.isUserInputEnabled = true
			vp_wrong.isUserInputEnabled = true
		}
	}

	/**
	 * 设置观察值
	 */
	override fun dataObserver()
	{
		// 拖动素材时，禁止翻页
		LiveEventBus.get<Boolean>("material_drag_state").observe(this){
			setInputEnabledFromDrag(it)
		}

		LiveEventBus.get<SpecialExamAnswerReq>("answer_question").observe(this){
			// 按题目序号更新答案
			updateAnswer(it)
		}

		LiveEventBus.get<String>("add_note_window").observe(this){
			showAddNoteWindow(it)
		}

		// On failure only the loading state is cleared, leaving exams and pagers empty.
		quickObserve(viewModel.examingData) {
			onFailure {
				hideLoading()
			}
			observe { rsp ->
				hideLoading()
				rsp ?: return@observe
				subId = rsp.sub_id
				exams.clear()
				exams.addAll(rsp.data)
				answers.clear()
				frags.clear()
				exams.forEachIndexed { index, exam ->
					val answer = SpecialExamAnswerReq(exam.answer, exam.id, key = index, score = exam.score)
					answers.add(answer)
					// Only the last digit of genre counts: 13 gives 3 and a single-choice page, 26
					// gives 6 and a gap-filling page, and any digit other than 1, 2, 3 or 6 gives
					// a short-answer page.
					frags.add(when (exam.genre % 10) {
						1, 3 -> SingleChoiceFragment.newInstance(exam, answer, false)
						2    -> MultipleChoiceFragment.newInstance(exam, answer, false)
						6    -> GapFillingFragment.newInstance(exam, answer, false)
						else -> ShortAnswerFragment.newInstance(exam, answer, false)
					})
				}
				pageAdapter = object : FragmentStateAdapter(this@SpecialExamActivityOld)
				{
					// Reads frags at call time, so the adapter follows the list as refilled above.
					override fun getItemCount(): Int = frags.size

					override fun createFragment(position: Int): Fragment = frags[position]
				}
				vp_examing.adapter = pageAdapter
				// Keeps up to three pages on each side of the current one alive.
				vp_examing.offscreenPageLimit = 3
				// 开始计时
				timeHandler.postDelayed(timer, 1000)
			}
		}

		quickObserveSuccess(viewModel.collectData) { _ ->
			if (vp_examing.visibility == View.VISIBLE)
			{
				// Toggles the question current when the response arrives, using (collect+1)%2 so 0
				// becomes 1 and 1 becomes 0.
				val focus = exams[vp_examing.currentItem]
				// 0-->1
				// 1-->0
				focus.collect = (focus.collect+1)%2
				iv_exam_collect.setImageResource(if (focus.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect)
			}
			else
			{
				// 错题本
				val focusId = wrongsList[vp_wrong.currentItem]
				exams[focusId].collect = (exams[focusId].collect+1)%2
				iv_exam_collect.setImageResource(if (exams[focusId].collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect)
			}
			hideLoading()
		}

		// 添加笔记
		quickObserveSuccess(viewModel.addNoteData) { rsp ->
			ToastUtil.showToast(this, "做笔记成功~")
			MyLog.logI("做笔记->${rsp?.data?.content}")
			// An empty Note is passed when the response carries no data.
			curFragment?.notifyNotes(rsp?.data ?: Note())
			addNoteWindow?.dismiss()
			hideLoading()
		}

		quickObserveSuccess(viewModel.submitData) { rsp ->
			hideLoading()
			// Stops the tick chain, so curTime stays at the submitted value.
			timeHandler.removeCallbacks(timer)
			tv_exam_time.visibility = View.GONE
			ToastUtil.showToast(this, "提交完成~")
			// 获取考试结果
			viewModel.getSpecialExamResult(type, rsp?.result_id ?: "")
		}

		// Fills the result screen, closes the submit dialog and answer sheet, then switches to the
		// result view.
		quickObserveSuccess(viewModel.resultRsp) { rsp ->
			rsp?.let {
				tv_right_count.text = rsp.score.right_num.toString()
				tv_all_count.text = rsp.score.exam_num.toString()
				tv_all_time.text = rsp.score.exam_time.toString()
				tv_percent.text = "${rsp.score.correct}%"
				list.clear()
				list.addAll(rsp.resultData)
				itemAdapter?.notifyDataSetChanged()
			}
			hideLoading()
			tipDialog?.dismiss()
			cardWindow?.dismiss()
			// 显示结果
			showSubmitResult()
			// 标记已提交
			hasSubmit = true
			// Announces the submission to any other observer of this channel.
			LiveEventBus.get<String>("special_submit_state").post("submitted")
		}
	}

	/**
	 * 请求数据
	 */
	override fun initData()
	{
		// Scope priority is piece_id, then chapter_id, then sub_id, sent as 1, 2 or 3; with none
		// of them, scope 3 is requested without an id.
		type = intent.getIntExtra("type", 0)
		when {
			intent.hasExtra("piece_id") -> { // 板块
				viewModel.getSpecialExam(type, 1,  intent.getIntExtra("piece_id", 0))
			}
			intent.hasExtra("chapter_id") -> { // 章节
				viewModel.getSpecialExam(type, 2,  intent.getIntExtra("chapter_id", 0))
			}
			intent.hasExtra("sub_id") -> { // 科目
				viewModel.getSpecialExam(type, 3,  intent.getIntExtra("sub_id", 0))
			}
			else -> viewModel.getSpecialExam(type, 3)
		}
		showLoading()
		// 添加页切换监听
		vp_examing.registerOnPageChangeCallback(pageChangeCallback)
	}


	private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback()
	{
		override fun onPageSelected(i : Int)
		{
			// Relies on exams and frags having equal length and matching order.
			tv_genre_name.text = exams[i].genre_name
			tv_exam_current.text = "${i + 1}/${frags.size} 题"
			iv_exam_collect.setImageResource(if (exams[i].collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect)
			curFragment = frags[i]
			// 加载前后两页的数据
			if (i+1 < frags.size)
				frags[i+1].loadData()
			if (i+2 < frags.size)
				frags[i+2].loadData()
			if (i - 1 >= 0)
				frags[i-1].loadData()
			if (i - 2 >= 0)
				frags[i-2].loadData()
		}
	}

	/**
	 * 初始化视图
	 */
	override fun initView()
	{
		iv_exam_back.setOnClick {
			onBackPressed()
		}

		// Loading stays shown until the collectData observer toggles the icon.
		iv_exam_collect.setOnClick {
			if (vp_examing.visibility == View.VISIBLE)
			{
				viewModel.collectExam(exams[vp_examing.currentItem].id, subId, type)
			}
			else
			{
				// 错题本
				viewModel.collectExam(exams[wrongsList[vp_wrong.currentItem]].id, subId, type)
			}
			showLoading()
		}

		iv_exam_note.setOnClick {
			EditNoteWindow(this).showAtLocation(iv_exam_note, Gravity.CENTER, 0, 0)
		}

		iv_exam_setting.setOnClick {
			// Created on first use and reused afterwards.
			if (settingWindow == null)
				settingWindow = SettingTextSizeWindow(this) { size ->
					TextSizePoster(size)
				}
			settingWindow?.showAtLocation(iv_exam_setting, Gravity.CENTER, 0, 0)
		}

		tv_exam_last.setOnClickListener {
			goToPreviousQuestion()
		}

		tv_exam_card.setOnClick {
			if (hasSubmit)
			{
				showSubmitResult()
				return@setOnClick
			}
			// The sheet gets curTime and answers as they are now; picking a position jumps in
			// vp_examing without animation.
			cardWindow = SpecialExamAnswerSheetWindow(this, curTime, answers, { position ->
				// 跳到选中的题目
				cardWindow?.dismiss()
				vp_examing.setCurrentItem(position, false)
			}, {
				// 确认后提交
				tipDialog = TipDialog(this)
					.setContent("是否提交练习？")
					.setOnConfirmListener {
						showLoading()
						// The category id comes from UserCache and may be null.
						viewModel.submitAnswer(type, subId, curTime, answers, cateId = UserCache.curSubCate?.id)
					}
				tipDialog?.show()
			})
			cardWindow?.showAtLocation(tv_exam_card, Gravity.CENTER, 0, 0)
		}

		tv_exam_next.setOnClickListener {
			goToNextQuestion()
		}

		// 错题解析
		tv_wrong_analysis.setOnClick {
			// Also true when answers is empty, which shows the toast.
			if (answers.all { it.is_right == 1 })
			{
				ToastUtil.showToast(this, "恭喜你全部回答正确哦~")
				return@setOnClick
			}
			// Built only the first time; later taps reuse the same list, fragments and adapter.
			if (wrongsList.isEmpty())
			{
				wrongFrags.clear()
				// With is_right values 1, 0, 1, 0 this yields wrongsList [1, 3], because each key
				// equals its index.
				wrongsList.addAll(answers.filter { it.is_right != 1 }.map { it.key })
				wrongsList.forEach {i ->
					wrongFrags.add(when (exams[i].genre % 10) {
						1, 3 -> {SingleChoiceFragment.newInstance(exams[i], answers[i], true) }
						2    -> {MultipleChoiceFragment.newInstance(exams[i], answers[i], true) }
						6    -> {GapFillingFragment.newInstance(exams[i], answers[i], true) }
						else -> {ShortAnswerFragment.newInstance(exams[i], answers[i], true) }
					})
				}
				vp_wrong.adapter = object : FragmentStateAdapter(this)
				{
					override fun getItemCount(): Int = wrongFrags.size

					override fun createFragment(position: Int): Fragment = wrongFrags[position]
				}
				vp_wrong.offscreenPageLimit = 3
				vp_wrong.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback()
				{
					override fun onPageSelected(position: Int)
					{
						val exam = exams[wrongsList[position]]
						tv_genre_name.text = exam.genre_name
						tv_exam_current.text = "${position + 1}/${wrongFrags.size} 题"
						iv_exam_collect.setImageResource(if (exam.collect == 1) R.mipmap.ic_has_collected else R.mipmap.ic_no_collect)
						curFragment = wrongFrags[position]
					}
				})
			}
			onlyShowWrong = true
			vp_examing.visibility = View.GONE
			vp_wrong.visibility = View.VISIBLE
			vp_wrong.setCurrentItem(0, false)
			showQuestions()
		}

		tv_all_analysis.setOnClick {
			onlyShowWrong = false
			// Full review restarts from the first question.
			vp_examing.setCurrentItem(0, false)
			vp_examing.visibility = View.VISIBLE
			vp_wrong.visibility = View.GONE
			showQuestions()
		}

		tv_continue_exam.setOnClick {
			val intent = Intent(this, SpecialExamActivityOld::class.java)
			// Passing subId as "sub_id" makes the new instance's initData take the subject branch.
			IntentHelper.fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("type" to type, "sub_id" to subId))
			startActivity(intent)
			finish()
		}

		// Tapping result item i opens question i in the full pager.
		itemAdapter = CardItemAdapter(this, list) { i ->
			onlyShowWrong = false
			vp_examing.setCurrentItem(i, false)
			vp_examing.visibility = View.VISIBLE
			vp_wrong.visibility = View.GONE
			showQuestions()
		}
		rv_items.adapter = itemAdapter
		rv_items.layoutManager = GridLayoutManager(this, 5)
	}

	override fun onBackPressed()
	{
		// After submission, back leaves from the result view and returns to it from a review view;
		// before submission it asks for confirmation first.
		if (hasSubmit)
		{
			// 显示结果页，直接退出啦~
			if (ll_show_result.visibility == View.VISIBLE)
				super.onBackPressed()
			else
				// 正在查看解析，返回到结果页
				showSubmitResult()
		}
		else
		{
			// 没提交试卷的情况下，就提示是否要退出
			TipDialog(this)
				.setContent("是否退出练习？")
				.setOnConfirmListener {
					super.onBackPressed()
				}
				.show()
		}
	}

	override fun onDestroy()
	{
		// Removes the timer runnable and pending redraw messages, so no tick touches the views
		// after destruction.
		timeHandler.removeCallbacksAndMessages(null)
		super.onDestroy()
	}

	override fun getLayoutId():Int = R.layout.activity_special_exam

}
