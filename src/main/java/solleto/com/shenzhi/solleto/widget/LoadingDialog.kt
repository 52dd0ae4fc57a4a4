package solleto.com.shenzhi.solleto.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/**
 * A spinner over the screen while a request runs. Each screen gets its own, tied to its context.
 */
class LoadingDialog private constructor(context: Context) : Dialog(context) {

    init {
        setContentView(ProgressBar(context))
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun show() {
        if (!isShowing) super.show()
    }

    override fun dismiss() {
        if (isShowing) super.dismiss()
    }

    companion object {
        fun getInstance(context: Context) = LoadingDialog(context)
    }
}
