/*
 * Full-screen popup listing open group buys. OrderPinAdapter draws a row for each given pin, and a
 * row's join action closes the popup before it passes that pin on. The invite button is shown only
 * when an invite callback exists. The secondary constructors read orderPing from a book or course
 * detail, and the book form passes null, so it never offers invite. refresh and refreshTime both
 * rebind every row, which redraws the countdowns.
 */
package solleto.com.shenzhi.solleto.popupwindow

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.book.OrderPinAdapter
import solleto.com.shenzhi.solleto.response.BookDetailRsp
import solleto.com.shenzhi.solleto.response.ClassesDetailRsp
import solleto.com.shenzhi.solleto.response.OrderPin

/**
 * 正在拼团: every open group buy of a book or course with its countdown; 参团 on a row hands that
 * pin to [join]. With [invite] given, 邀请好友 is offered too.
 */
class AllPinGroupWindow(context: Activity, pins: List<OrderPin>, val invite: (() -> Unit)?, val join: (OrderPin) -> Unit) :
    PopupWindow(context) {
    constructor(context: Activity, detail: BookDetailRsp, join: (OrderPin) -> Unit) : this(context, detail.orderPing, null, join)
    constructor(context: Activity, detail: ClassesDetailRsp, invite: () -> Unit, join: (OrderPin) -> Unit) :
            this(context, detail.orderPing, invite, join)

    /**
     * Initialized before init runs, because init attaches it to the RecyclerView. Dismissing
     * before join means the popup is already closed when join's work starts.
     */
    private val adapter = OrderPinAdapter(context, pins) {
        dismiss()
        join(it)
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.window_all_pin_group, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        view.findViewById<RecyclerView>(R.id.rv_all_pins).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rv_all_pins).adapter = adapter
        // GONE rather than INVISIBLE, so the hidden button takes up no space.
        view.findViewById<TextView>(R.id.tv_pin_invite).visibility = if (invite == null) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.tv_pin_invite).setOnClickListener { invite?.invoke() }
        view.findViewById<View>(R.id.iv_close_window).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.view_trans).setOnClickListener { dismiss() }
        setBackgroundDrawable(ColorDrawable(0))
        contentView = view
    }

    /** Redraws the countdowns (called each second by the detail screen). */
    fun refresh() = adapter.notifyDataSetChanged()

    /**
     * Another name for refresh; both redraw all rows.
     */
    fun refreshTime() = refresh()
}
