/*
 * Shows a full-screen answer-sheet popup for a paper. It displays the time spent, lists `quesList`
 * in a vertical list through `LastPaperCardItemAdapter`, and has close and submit controls. All
 * wiring happens once in `init`, and the inflated view is set as `contentView` last. A tap on a
 * list item passes both of the adapter's values to `itemClick` and then closes the popup. Submit
 * only calls `submitClick` and leaves the popup open.
 */
package solleto.com.shenzhi.solleto.popupwindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.exam.adapter.LastPaperCardItemAdapter
import solleto.com.shenzhi.solleto.response.LastPaperExamRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

class LastPaperAnswerSheetWindow(
    val context: Context,
    val suspendTime: Long,
    val quesList: List<LastPaperExamRsp.Content>,
    val itemClick: (p1: Int, p2: Int) -> Unit,
    val submitClick: () -> Unit) : PopupWindow(context) {
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.window_last_paper_answer_sheet, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT

        view.findViewById<ImageView>(R.id.iv_close_card).setOnClick { dismiss() }
        // `suspendTime` is split into whole minutes and leftover seconds for the label, so 135
        // shows as 2分15秒.
        val minute = suspendTime / 60
        val second = suspendTime % 60
        view.findViewById<TextView>(R.id.tv_spending_time).text = "用时：${minute}分${second}秒"//设置作答所用时间
        // `itemClick` runs before `dismiss()`, so the caller reacts while the popup is still
        // showing.
        view.findViewById<RecyclerView>(R.id.rv_paper_items).adapter = LastPaperCardItemAdapter(context, quesList){p1, p2 ->
            itemClick(p1, p2)
            dismiss()
        }
        view.findViewById<RecyclerView>(R.id.rv_paper_items).layoutManager = LinearLayoutManager(context)
        view.findViewById<TextView>(R.id.tv_submit).setOnClick { submitClick() }//交卷

        animationStyle = R.style.bottom_in_animation
        // The background is transparent, so only the inflated layout's own colours are visible
        // across the full-screen window.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentView = view
    }
}
