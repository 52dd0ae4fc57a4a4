/*
 * Bottom-anchored dialog for picking how many questions a mock exam has (15, 30, 45 or 60) and
 * which of two modes it uses. Both choices start from UserCache but are edited in private copies,
 * and only the confirm button writes them back, so closing the dialog or tapping outside it
 * discards changes. Each tap on a count updates examQuesNum and calls refreshModeViews, which
 * repaints the four-step selector from scratch. The radio group's listener keeps examMode in step
 * with the checked button.
 */
package solleto.com.shenzhi.solleto.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.telnovel.ktwing.ext.ToastUtil
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.utils.setOnClick

class ExerciseModeDialog(val mContext: Context) : Dialog(mContext,R.style.bottom_in_dialog) {

    /**
     * Working copies of the cached settings; they reach UserCache only when bt_sure is pressed.
     */
    private var examQuesNum = UserCache.examQuesNum
    private var examMode = UserCache.examMode

    init {
        setContentView(R.layout.window_exercise_mock)
        window?.attributes?.gravity = Gravity.BOTTOM
        window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Handing the modified attributes back to the window is what makes the bottom gravity and
        // full width take effect.
        window?.setAttributes( window?.attributes)
        window?.setBackgroundDrawableResource(R.drawable.bg_fff_rt15)
        setCanceledOnTouchOutside(true)//触摸外部时取消弹窗
        findViewById<ImageView>(R.id.iv_close_window).setOnClick {
            dismiss()
        }
        // Paints the cached count once before any tap, so the selector opens showing the saved
        // value.
        refreshModeViews()
        findViewById<TextView>(R.id.tv_15).setOnClick {
            examQuesNum = 15
            refreshModeViews()
        }
        findViewById<TextView>(R.id.tv_30).setOnClick {
            examQuesNum = 30
            refreshModeViews()
        }
        findViewById<TextView>(R.id.tv_45).setOnClick {
            examQuesNum = 45
            refreshModeViews()
        }
        findViewById<TextView>(R.id.tv_60).setOnClick {
            examQuesNum = 60
            refreshModeViews()
        }
        // The initial button is checked before the listener is attached, so this doesn't trigger
        // it; any mode other than 0 shows as rb_beiti.
        if(examMode == 0) findViewById<RadioButton>(R.id.rb_shuati).isChecked = true
        else findViewById<RadioButton>(R.id.rb_beiti).isChecked = true
        findViewById<RadioGroup>(R.id.rg_check_mode).setOnCheckedChangeListener { group, i ->
            examMode = group.indexOfChild(group.findViewById(i))
        }
        // Saves both choices together and closes; this is the only path that changes UserCache.
        findViewById<Button>(R.id.bt_sure).setOnClick {
            UserCache.examQuesNum = examQuesNum
            UserCache.examMode = examMode
            ToastUtil.toast(context,"设置成功")
            dismiss()
        }

    }

    /**
     * Resets all four steps to gray with no background, then highlights only the selected one;
     * resetting first means a previous selection never stays lit.
     */
    private fun refreshModeViews(){
        findViewById<TextView>(R.id.tv_15).setTextColor(ContextCompat.getColor(context, R.color.color_999999))
        findViewById<TextView>(R.id.tv_15).setBackgroundResource(0)
        findViewById<ImageView>(R.id.iv_15).setImageResource(R.mipmap.ic_small_gray_circle)
        findViewById<TextView>(R.id.tv_30).setTextColor(ContextCompat.getColor(context, R.color.color_999999))
        findViewById<TextView>(R.id.tv_30).setBackgroundResource(0)
        findViewById<ImageView>(R.id.iv_30).setImageResource(R.mipmap.ic_small_gray_circle)
        findViewById<TextView>(R.id.tv_45).setTextColor(ContextCompat.getColor(context, R.color.color_999999))
        findViewById<TextView>(R.id.tv_45).setBackgroundResource(0)
        findViewById<ImageView>(R.id.iv_45).setImageResource(R.mipmap.ic_small_gray_circle)
        findViewById<TextView>(R.id.tv_60).setTextColor(ContextCompat.getColor(context, R.color.color_999999))
        findViewById<TextView>(R.id.tv_60).setBackgroundResource(0)
        findViewById<ImageView>(R.id.iv_60).setImageResource(R.mipmap.ic_small_gray_circle)
        // For example, 45 sets the bar to 66, turns the 15 and 30 dots small blue, highlights 45
        // and leaves 60 gray; a count outside these four leaves every step gray and the bar
        // unchanged.
        when (examQuesNum) {
            15 -> {
                findViewById<ProgressBar>(R.id.v_bg).progress = 0
                findViewById<TextView>(R.id.tv_15).setTextColor(ContextCompat.getColor(context, R.color.color_white))
                findViewById<TextView>(R.id.tv_15).setBackgroundResource(R.mipmap.bg_exercise_text)
                findViewById<ImageView>(R.id.iv_15).setImageResource(R.mipmap.ic_white_blue_circle)
            }
            30 -> {
                findViewById<ProgressBar>(R.id.v_bg).progress = 33
                findViewById<ImageView>(R.id.iv_15).setImageResource(R.mipmap.ic_small_blue_circle)
                findViewById<TextView>(R.id.tv_30).setTextColor(ContextCompat.getColor(context, R.color.color_white))
                findViewById<TextView>(R.id.tv_30).setBackgroundResource(R.mipmap.bg_exercise_text)
                findViewById<ImageView>(R.id.iv_30).setImageResource(R.mipmap.ic_white_blue_circle)
            }
            45 -> {
                findViewById<ProgressBar>(R.id.v_bg).progress = 66
                findViewById<ImageView>(R.id.iv_15).setImageResource(R.mipmap.ic_small_blue_circle)
                findViewById<ImageView>(R.id.iv_30).setImageResource(R.mipmap.ic_small_blue_circle)
                findViewById<TextView>(R.id.tv_45).setTextColor(ContextCompat.getColor(context, R.color.color_white))
                findViewById<TextView>(R.id.tv_45).setBackgroundResource(R.mipmap.bg_exercise_text)
                findViewById<ImageView>(R.id.iv_45).setImageResource(R.mipmap.ic_white_blue_circle)
            }
            60 -> {
                findViewById<ProgressBar>(R.id.v_bg).progress = 99
                findViewById<ImageView>(R.id.iv_15).setImageResource(R.mipmap.ic_small_blue_circle)
                findViewById<ImageView>(R.id.iv_30).setImageResource(R.mipmap.ic_small_blue_circle)
                findViewById<ImageView>(R.id.iv_45).setImageResource(R.mipmap.ic_small_blue_circle)
                findViewById<TextView>(R.id.tv_60).setTextColor(ContextCompat.getColor(context, R.color.color_white))
                findViewById<TextView>(R.id.tv_60).setBackgroundResource(R.mipmap.bg_exercise_text)
                findViewById<ImageView>(R.id.iv_60).setImageResource(R.mipmap.ic_white_blue_circle)
            }
        }


    }

}
