/*
 * Full-screen popup offering three text sizes in a radio group. Picking one passes the size to
 * callBack and closes the window; tapping the root area closes it with no callback.
 */
package solleto.com.shenzhi.solleto.popupwindow

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.RelativeLayout
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.utils.setOnClick

class SettingTextSizeWindow(context: Context, callBack: (size: Float) -> Unit) : PopupWindow(context) {
    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.window_setting_textsize, null)
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        this.setBackgroundDrawable(ColorDrawable(0))
        contentView.findViewById<RelativeLayout>(R.id.rl_root).setOnClick {
            dismiss()
        }
        // Maps the checked button by its position among the group's children, not by its id. For
        // example, the second child gives index 1, which sends 16f.
        contentView.findViewById<RadioGroup>(R.id.rg_text_size).setOnCheckedChangeListener { group, checkId ->
            when (group.indexOfChild(group.findViewById(checkId))) {
                0 -> callBack(14f)
                1 -> callBack(16f)
                2 -> callBack(18f)
            }
            // Runs for any index, so the window closes even when no size was sent.
            dismiss()
        }
        this.contentView = contentView
    }
}
