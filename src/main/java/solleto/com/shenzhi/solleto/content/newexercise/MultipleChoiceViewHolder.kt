/*
 * Binds one multiple-choice exercise row with six option slots, A to F, plus the material, title,
 * answer, analysis and navigation views. Each option slot is a row layout, a checkbox, a text and
 * an image. The answer moves between the views and a SpecialExamAnswerReq in both directions.
 * saveUserAnswer turns the checked boxes into a comma-joined user_answer. showUserChoices reads
 * user_answer back onto the boxes and sets is_right. showAnswerFeedback locks the rows and hands
 * both answer lists to signAnswer for each box, while enableOptions and clearChecked put the row
 * back into a selectable, blank state. These methods also rewrite the tvExamNext label to "看解析",
 * "确定" or "下一题".
 */
package solleto.com.shenzhi.solleto.content.newexercise

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.daquexian.flexiblerichtextview.FlexibleRichTextView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.utils.signAnswer
import solleto.com.shenzhi.solleto.widget.MyWebView

/**
 * Every view is looked up once from itemView when the holder is constructed, so each holder keeps
 * references into its own inflated row. A setter below only swaps the stored reference and does
 * not change the layout. After that, every method that uses the field works on the substituted
 * view.
 */
class MultipleChoiceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private var nsvMaterial = itemView.findViewById<NestedScrollView>(R.id.nsv_multiple_material)
    private var tvMaterial = itemView.findViewById<TextView>(R.id.tv_multiple_material)
    private var rvMaterialImgs = itemView.findViewById<RecyclerView>(R.id.rv_multiple_material_imgs)
    /**
     * The height of llContent is overwritten by setLlContentHeight.
     */
    private var llContent=itemView.findViewById<LinearLayout>(R.id.ll_multiple_content)
    private var llDrag=itemView.findViewById<LinearLayout>(R.id.ll_multiple_drag)
    /**
     * setTextSizes resizes the direct TextView children of frtTitle, and child views of other
     * types keep their size.
     */
    private var frtTitle = itemView.findViewById<FlexibleRichTextView>(R.id.frt_multiple_title)
    private var tvTitle = itemView.findViewById<TextView>(R.id.tv_multiple_title)
    private var rvTitleImgs = itemView.findViewById<RecyclerView>(R.id.rv_multiple_title_imgs)
    /**
     * For each letter, the ll row is toggled by showAnswerFeedback and enableOptions, and the cb
     * box holds the selection that saveUserAnswer reads. The iv image is only reachable through
     * its getter and setter.
     */
    private var llA = itemView.findViewById<LinearLayout>(R.id.ll_multiple_A)
    private var cbA = itemView.findViewById<CheckBox>(R.id.cb_multiple_A)
    private var tvA = itemView.findViewById<TextView>(R.id.tv_multiple_A)
    private var ivA = itemView.findViewById<ImageView>(R.id.iv_multiple_A)
    private var llB = itemView.findViewById<LinearLayout>(R.id.ll_multiple_B)
    private var cbB = itemView.findViewById<CheckBox>(R.id.cb_multiple_B)
    private var tvB = itemView.findViewById<TextView>(R.id.tv_multiple_B)
    private var ivB = itemView.findViewById<ImageView>(R.id.iv_multiple_B)
    private var llC = itemView.findViewById<LinearLayout>(R.id.ll_multiple_C)
    private var cbC = itemView.findViewById<CheckBox>(R.id.cb_multiple_C)
    private var tvC = itemView.findViewById<TextView>(R.id.tv_multiple_C)
    private var ivC = itemView.findViewById<ImageView>(R.id.iv_multiple_C)
    private var llD = itemView.findViewById<LinearLayout>(R.id.ll_multiple_D)
    private var cbD = itemView.findViewById<CheckBox>(R.id.cb_multiple_D)
    private var tvD = itemView.findViewById<TextView>(R.id.tv_multiple_D)
    private var ivD = itemView.findViewById<ImageView>(R.id.iv_multiple_D)
    private var llE = itemView.findViewById<LinearLayout>(R.id.ll_multiple_E)
    private var cbE = itemView.findViewById<CheckBox>(R.id.cb_multiple_E)
    private var tvE = itemView.findViewById<TextView>(R.id.tv_multiple_E)
    private var ivE = itemView.findViewById<ImageView>(R.id.iv_multiple_E)
    private var llF = itemView.findViewById<LinearLayout>(R.id.ll_multiple_F)
    private var cbF = itemView.findViewById<CheckBox>(R.id.cb_multiple_F)
    private var tvF = itemView.findViewById<TextView>(R.id.tv_multiple_F)
    private var ivF = itemView.findViewById<ImageView>(R.id.iv_multiple_F)
    /**
     * tvRightAnswer, tvYourAnswer and tvRightPercent are resized together by setTextSizes, and
     * showAnswerFeedback also sets the text colour of tvYourAnswer.
     */
    private var llAnswer = itemView.findViewById<LinearLayout>(R.id.ll_multiple_answer)
    private var tvRightAnswer = itemView.findViewById<TextView>(R.id.tv_multiple_right_answer)
    private var tvYourAnswer = itemView.findViewById<TextView>(R.id.tv_multiple_your_answer)
    private var tvRightPercent = itemView.findViewById<TextView>(R.id.tv_multiple_right_percent)
    private var tvErrorCorrection = itemView.findViewById<TextView>(R.id.tv_error_correction)
    /**
     * setTextSizes resizes tvAnalysis but not webAnalysis, which this class only exposes through
     * its getter and setter.
     */
    private var webAnalysis = itemView.findViewById<MyWebView>(R.id.web_multiple_analysis)
    private var tvAnalysis = itemView.findViewById<TextView>(R.id.tv_multiple_analysis)
    private var tvExamPoint = itemView.findViewById<TextView>(R.id.tv_multiple_exam_point)
    private var tvExamFrom = itemView.findViewById<TextView>(R.id.tv_multiple_exam_from)
    private var tvAddNote = itemView.findViewById<TextView>(R.id.tv_multiple_add_note)
    private var rvNotes = itemView.findViewById<RecyclerView>(R.id.rv_multiple_notes)
    /**
     * Of the three navigation texts, only tvExamNext has its label rewritten by this class to
     * match the answer state.
     */
    private var tvExamLast = itemView.findViewById<TextView>(R.id.tv_exam_last)
    private var tvExamCard = itemView.findViewById<TextView>(R.id.tv_exam_card)
    private var tvExamNext = itemView.findViewById<TextView>(R.id.tv_exam_next)

    /**
     * The plain accessors below are interleaved with the behaviour methods. Each getter returns
     * the field's current value, so it reflects any earlier setter call.
     */
    fun getRvNotes(): RecyclerView {
        return rvNotes
    }

    fun setTvExamCard(tvExamCard: TextView?) {
        this.tvExamCard = tvExamCard
    }

    fun getRvTitleImgs(): RecyclerView {
        return rvTitleImgs
    }

    fun setTvExamLast(tvExamLast: TextView?) {
        this.tvExamLast = tvExamLast
    }

    fun getTvErrorCorrection(): TextView {
        return tvErrorCorrection
    }

    fun setTvExamNext(tvExamNext: TextView?) {
        this.tvExamNext = tvExamNext
    }

    fun getTvExamCard(): TextView {
        return tvExamCard
    }

    /**
     * Replacing an option text also changes which view setTextSizes resizes.
     */
    fun setTvA(tvA: TextView?) {
        this.tvA = tvA
    }

    fun getTvExamLast(): TextView {
        return tvExamLast
    }

    fun setTvB(tvB: TextView?) {
        this.tvB = tvB
    }

    fun getTvExamNext(): TextView {
        return tvExamNext
    }

    fun setTvC(tvC: TextView?) {
        this.tvC = tvC
    }

    fun getTvA(): TextView {
        return tvA
    }

    fun setTvD(tvD: TextView?) {
        this.tvD = tvD
    }

    fun getTvB(): TextView {
        return tvB
    }

    fun setTvE(tvE: TextView?) {
        this.tvE = tvE
    }

    fun getTvC(): TextView {
        return tvC
    }

    fun setTvF(tvF: TextView?) {
        this.tvF = tvF
    }

    fun getTvD(): TextView {
        return tvD
    }

    fun setTvAddNote(tvAddNote: TextView?) {
        this.tvAddNote = tvAddNote
    }

    fun getTvE(): TextView {
        return tvE
    }

    fun setTvAnalysis(tvAnalysis: TextView?) {
        this.tvAnalysis = tvAnalysis
    }

    fun getTvF(): TextView {
        return tvF
    }

    fun setTvExamFrom(tvExamFrom: TextView?) {
        this.tvExamFrom = tvExamFrom
    }

    fun getTvAddNote(): TextView {
        return tvAddNote
    }

    fun setTvExamPoint(tvExamPoint: TextView?) {
        this.tvExamPoint = tvExamPoint
    }

    fun getTvAnalysis(): TextView {
        return tvAnalysis
    }

    fun setTvMaterial(tvMaterial: TextView?) {
        this.tvMaterial = tvMaterial
    }

    fun getTvExamFrom(): TextView {
        return tvExamFrom
    }

    fun setTvRightAnswer(tvRightAnswer: TextView?) {
        this.tvRightAnswer = tvRightAnswer
    }

    fun getTvExamPoint(): TextView {
        return tvExamPoint
    }

    fun setTvRightPercent(tvRightPercent: TextView?) {
        this.tvRightPercent = tvRightPercent
    }

    fun getTvMaterial(): TextView {
        return tvMaterial
    }

    fun setTvTitle(tvTitle: TextView?) {
        this.tvTitle = tvTitle
    }

    fun getTvRightAnswer(): TextView {
        return tvRightAnswer
    }

    fun setTvYourAnswer(tvYourAnswer: TextView?) {
        this.tvYourAnswer = tvYourAnswer
    }

    fun getTvRightPercent(): TextView {
        return tvRightPercent
    }

    fun setWebAnalysis(webAnalysis: MyWebView?) {
        this.webAnalysis = webAnalysis
    }

    fun getTvTitle(): TextView {
        return tvTitle
    }

    /**
     * Applies one size in sp to the material text, the title texts, all six option texts, the
     * three answer texts and the analysis text. tvExamPoint, tvExamFrom, tvAddNote and the
     * navigation texts keep their own sizes.
     */
    fun setTextSizes(textSize: Float) {
        tvMaterial.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        // Children are read through the androidx.core get operator. Only direct children are
        // visited, so a TextView nested inside a child layout is not resized.
        for (i in 0 until frtTitle.childCount) {
            // Each matching child also gets 5 dp of extra line spacing, converted to pixels with
            // the system density. For example, density 2.0 gives 10 px extra, and the multiplier
            // of 1 keeps normal spacing on top of that.
            if (frtTitle[i] is TextView) {
                (frtTitle[i] as TextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
                (frtTitle[i] as TextView).setLineSpacing(5f * Resources.getSystem().displayMetrics.density, 1f)
            }
        }
        // Options A to F are resized here.
        tvA.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        tvB.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        tvC.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        tvD.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        tvE.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        tvF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        // The answer texts and the analysis text follow the same size as the question.
        tvRightAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        tvYourAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        tvRightPercent.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        tvAnalysis.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
    }

    fun getTvYourAnswer(): TextView {
        return tvYourAnswer
    }

    //用户选择结果 展示
    fun showUserChoices(userAnswer: SpecialExamAnswerReq) {
        // Splitting a string that has no commas gives one element, so an empty user_answer yields
        // [""] rather than an empty list. That is why the check tests whether every token is
        // empty.
        val data = userAnswer.user_answer.split(",")
        // When nothing was chosen, is_right becomes 3 and the button offers the analysis. The
        // checkboxes are not touched in this branch, so a reused holder keeps its earlier box
        // state unless clearChecked ran first.
        if (data.all { it.isEmpty() } || data.isEmpty()) {
            userAnswer.is_right = 3
            tvExamNext.text = "看解析"
        } else {
            tvExamNext.text = "确定"
            // Correctness is exact string equality with answer, so order and spacing count. "A,B"
            // matches "A,B" but compares as wrong (2) against "B,A" or "A, B". saveUserAnswer
            // always writes letters in A to F order.
            userAnswer.is_right = if (userAnswer.answer == userAnswer.user_answer) 1 else 2
            //展示用户选择 上色
            cbA.isChecked = data.contains("A")
            cbA.setBackgroundResource(if (data.contains("A")) R.drawable.bg_3c7bfc_r25 else R.drawable.bg_fff_c6c8ce_r25)
            cbB.isChecked = data.contains("B")
            cbB.setBackgroundResource(if (data.contains("B")) R.drawable.bg_3c7bfc_r25 else R.drawable.bg_fff_c6c8ce_r25)
            cbC.isChecked = data.contains("C")
            cbC.setBackgroundResource(if (data.contains("C")) R.drawable.bg_3c7bfc_r25 else R.drawable.bg_fff_c6c8ce_r25)
            cbD.isChecked = data.contains("D")
            cbD.setBackgroundResource(if (data.contains("D")) R.drawable.bg_3c7bfc_r25 else R.drawable.bg_fff_c6c8ce_r25)
            cbE.isChecked = data.contains("E")
            cbE.setBackgroundResource(if (data.contains("E")) R.drawable.bg_3c7bfc_r25 else R.drawable.bg_fff_c6c8ce_r25)
            cbF.isChecked = data.contains("F")
            cbF.setBackgroundResource(if (data.contains("F")) R.drawable.bg_3c7bfc_r25 else R.drawable.bg_fff_c6c8ce_r25)
        }
    }

    fun getItemView(): View {
        return itemView
    }

    /**
     * Disables all six option rows; enableOptions reverses this.
     */
    fun showAnswerFeedback(userAnswerData: SpecialExamAnswerReq) {
        llA.isEnabled = false
        llB.isEnabled = false
        llC.isEnabled = false
        llD.isEnabled = false
        llE.isEnabled = false
        llF.isEnabled = false
        // Both strings are split on commas, and each checkbox receives the user's list and the
        // correct list through signAnswer.
        val rightAnswer = userAnswerData.answer.split(",")
        val userAnswer = userAnswerData.user_answer.split(",")
        cbA.signAnswer(userAnswer, rightAnswer)
        cbB.signAnswer(userAnswer, rightAnswer)
        cbC.signAnswer(userAnswer, rightAnswer)
        cbD.signAnswer(userAnswer, rightAnswer)
        cbE.signAnswer(userAnswer, rightAnswer)
        cbF.signAnswer(userAnswer, rightAnswer)
        // Uses the same exact string comparison as showUserChoices: one colour when the strings
        // are equal, the other when they differ.
        tvYourAnswer.setTextColor(ContextCompat.getColor(itemView.context, if (userAnswerData.answer == userAnswerData.user_answer) R.color.color_3c7bfc else R.color.color_ff4e4e))
        // After feedback, the button label replaces whatever showUserChoices or saveUserAnswer set
        // earlier.
        tvExamNext.text = "下一题"
    }

    fun getWebAnalysis(): MyWebView {
        return webAnalysis
    }

    /**
     * Re-enables the six rows. Checked states, backgrounds and the button label are not reset
     * here; clearChecked handles the boxes.
     */
    fun enableOptions() {
        llA.isEnabled = true
        llB.isEnabled = true
        llC.isEnabled = true
        llD.isEnabled = true
        llE.isEnabled = true
        llF.isEnabled = true
    }

    /**
     * Replacing a checkbox changes which view saveUserAnswer, showUserChoices, showAnswerFeedback
     * and clearChecked act on.
     */
    fun setCbA(cbA: CheckBox?) {
        this.cbA = cbA
    }

    fun setCbB(cbB: CheckBox?) {
        this.cbB = cbB
    }

    /**
     * Builds user_answer from the boxes in fixed A to F order, joined by commas. For example, A
     * and C checked gives "A,C", and nothing checked gives an empty string.
     */
    fun saveUserAnswer(userAnswerData: SpecialExamAnswerReq) {
        var str = ""
        val list = arrayListOf<String>()
        if (cbA.isChecked) list.add("A")
        if (cbB.isChecked) list.add("B")
        if (cbC.isChecked) list.add("C")
        if (cbD.isChecked) list.add("D")
        if (cbE.isChecked) list.add("E")
        if (cbF.isChecked) list.add("F")
        // The first letter is added bare and each later one with a leading comma, so the result
        // has no leading or trailing separator.
        list.forEachIndexed { index, s ->
            str += (if (index != 0) ",$s" else s)
        }
        userAnswerData.user_answer = str
        // The label depends only on whether anything is selected. is_right is not updated here,
        // only in showUserChoices.
        tvExamNext.text = if (str.length > 0) "确定" else "看解析"
    }

    fun setCbC(cbC: CheckBox?) {
        this.cbC = cbC
    }

    /**
     * Unchecks all six boxes and restores the plain background. Row enabled state and the
     * tvExamNext label are left unchanged.
     */
    fun clearChecked() {
        cbA.isChecked = false
        cbB.isChecked = false
        cbC.isChecked = false
        cbD.isChecked = false
        cbE.isChecked = false
        cbF.isChecked = false
        cbA.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
        cbB.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
        cbC.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
        cbD.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
        cbE.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
        cbF.setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
    }

    fun setCbD(cbD: CheckBox?) {
        this.cbD = cbD
    }

    fun getCbA(): CheckBox {
        return cbA
    }

    fun setCbE(cbE: CheckBox?) {
        this.cbE = cbE
    }

    fun getCbB(): CheckBox {
        return cbB
    }

    fun setCbF(cbF: CheckBox?) {
        this.cbF = cbF
    }

    fun getCbC(): CheckBox {
        return cbC
    }

    /**
     * toInt truncates toward zero, so 480.9 becomes a height of 480 px. The params are assigned
     * back so the view applies the new height.
     */
    fun setLlContentHeight(height: Float) {
        val lp = llContent.layoutParams
        lp.height = height.toInt()
        llContent.layoutParams = lp
    }

    fun getCbD(): CheckBox {
        return cbD
    }

    fun setFrtTitle(frtTitle: FlexibleRichTextView?) {
        this.frtTitle = frtTitle
    }

    fun getCbE(): CheckBox {
        return cbE
    }

    fun setIvA(ivA: ImageView?) {
        this.ivA = ivA
    }

    fun getCbF(): CheckBox {
        return cbF
    }

    fun setIvB(ivB: ImageView?) {
        this.ivB = ivB
    }

    fun getFrtTitle(): FlexibleRichTextView {
        return frtTitle
    }

    fun setIvC(ivC: ImageView?) {
        this.ivC = ivC
    }

    fun getIvA(): ImageView {
        return ivA
    }

    fun setIvD(ivD: ImageView?) {
        this.ivD = ivD
    }

    fun getIvB(): ImageView {
        return ivB
    }

    fun setIvE(ivE: ImageView?) {
        this.ivE = ivE
    }

    fun getIvC(): ImageView {
        return ivC
    }

    fun setIvF(ivF: ImageView?) {
        this.ivF = ivF
    }

    fun getIvD(): ImageView {
        return ivD
    }

    fun setLlA(llA: LinearLayout?) {
        this.llA = llA
    }

    fun getIvE(): ImageView {
        return ivE
    }

    fun setLlB(llB: LinearLayout?) {
        this.llB = llB
    }

    fun getIvF(): ImageView {
        return ivF
    }

    fun setLlC(llC: LinearLayout?) {
        this.llC = llC
    }

    fun getLlA(): LinearLayout {
        return llA
    }

    fun setLlD(llD: LinearLayout?) {
        this.llD = llD
    }

    fun getLlB(): LinearLayout {
        return llB
    }

    fun setLlE(llE: LinearLayout?) {
        this.llE = llE
    }

    fun getLlC(): LinearLayout {
        return llC
    }

    fun setLlF(llF: LinearLayout?) {
        this.llF = llF
    }

    fun getLlD(): LinearLayout {
        return llD
    }

    fun setLlAnswer(llAnswer: LinearLayout?) {
        this.llAnswer = llAnswer
    }

    fun getLlE(): LinearLayout {
        return llE
    }

    fun setLlContent(llContent: LinearLayout?) {
        this.llContent = llContent
    }

    fun getLlF(): LinearLayout {
        return llF
    }

    fun setLlDrag(llDrag: LinearLayout?) {
        this.llDrag = llDrag
    }

    fun getLlAnswer(): LinearLayout {
        return llAnswer
    }

    /**
     * Assigns the field as the other setters do, despite the parameter prefix.
     */
    fun setNsvMaterial(mNsvMaterial: NestedScrollView?) {
        this.nsvMaterial = mNsvMaterial
    }

    fun getLlContent(): LinearLayout {
        return llContent
    }

    fun setRvMaterialImgs(mRvMaterialImgs: RecyclerView?) {
        this.rvMaterialImgs = mRvMaterialImgs
    }

    fun getLlDrag(): LinearLayout {
        return llDrag
    }

    fun setRvNotes(rvNotes: RecyclerView?) {
        this.rvNotes = rvNotes
    }

    /**
     * This class's own logic never reads nsvMaterial, rvMaterialImgs, rvTitleImgs, rvNotes, llDrag
     * or llAnswer; callers configure them through these getters.
     */
    fun getNsvMaterial(): NestedScrollView {
        return nsvMaterial
    }

    fun setRvTitleImgs(rvTitleImgs: RecyclerView?) {
        this.rvTitleImgs = rvTitleImgs
    }

    fun getRvMaterialImgs(): RecyclerView {
        return rvMaterialImgs
    }

    /**
     * Replacing tvErrorCorrection only changes what getTvErrorCorrection returns, because no other
     * method here reads that field.
     */
    fun setTvErrorCorrection(tvErrorCorrection: TextView?) {
        this.tvErrorCorrection = tvErrorCorrection
    }

}
