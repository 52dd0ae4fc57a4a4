/*
 * Shows a full-screen exam answer sheet with the elapsed time and a six-column grid of list
 * entries drawn by CardItemAdapter. Tapping an entry sends its position to itemClick and then
 * closes the sheet. Submit calls submitClick but leaves the sheet open, so closing it is left to
 * the caller.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.exam.adapter.CardItemAdapter
import solleto.com.shenzhi.solleto.request.SpecialExamAnswerReq
import solleto.com.shenzhi.solleto.utils.setOnClick

class SpecialExamAnswerSheetWindow(val context: Context,
                                   val suspendTime:Long,
                                   val list: List<SpecialExamAnswerReq>,
                                   val itemClick: (position:Int) -> Unit,
                                   val submitClick:() ->Unit): PopupWindow(context) {

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.window_specail_exam_answer_sheet, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT

        contentView.findViewById<ImageView>(R.id.iv_close_card).setOnClick { dismiss() }
        // suspendTime is split as seconds into whole minutes and the remainder, using integer
        // division. For example, 125 gives 125/60 = 2 and 125%60 = 5, shown as "用时：2分5秒".
        contentView.findViewById<TextView>(R.id.tv_spending_time).text  =
            "用时：${suspendTime/60}分${suspendTime%60}秒"

        contentView.findViewById<RecyclerView>(R.id.rv_items).adapter = CardItemAdapter(context,list) {
            // itemClick runs before dismiss, so the caller handles the position while the sheet is
            // still showing.
            itemClick(it)
            dismiss()
        }
        // Six items per row, so for example 20 items fill three full rows and a fourth row with 2.
        contentView.findViewById<RecyclerView>(R.id.rv_items).layoutManager = GridLayoutManager(context,6)
        contentView.findViewById<TextView>(R.id.tv_submit).setOnClick {
            submitClick()
        }

        animationStyle = R.style.bottom_in_animation
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(contentView)
    }
}
