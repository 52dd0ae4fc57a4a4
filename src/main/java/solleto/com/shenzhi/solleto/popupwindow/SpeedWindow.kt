/*
 * Small wrap-content list of five fixed speeds from 0.75 to 2.0. Labels come from Float's toString
 * plus "X", so 1.0f shows as "1.0X". The two-argument constructor serves callers that only need
 * the speed.
 */
package solleto.com.shenzhi.solleto.popupwindow

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R

/**
 * Playback speed list shown above the speed button; a pick hands the speed and its label
 * ("1.5X") to [callBack] and closes the list.
 */
class SpeedWindow(context: Context, val callBack: (speed: Float, speedStr: String) -> Unit) : PopupWindow(context) {
    constructor(context: Context, callBack: (Float) -> Unit) : this(context, { speed, _ -> callBack(speed) })

    init {
        val speeds = listOf(0.75f, 1.0f, 1.25f, 1.5f, 2.0f)
        val view = LayoutInflater.from(context).inflate(R.layout.simple_recyclerview, null)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        val rv = view.findViewById<RecyclerView>(R.id.rv_simple)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = SimpleAdapter(context, speeds.map { "${it}X" }) {
            dismiss()
            // The tapped label is mapped back to its speed by index in a rebuilt label list. For
            // example, "1.25X" is at index 2, so 1.25f and "1.25X" are passed on.
            callBack(speeds[speeds.map { s -> "${s}X" }.indexOf(it)], it)
        }
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(0))
        contentView = view
    }
}
