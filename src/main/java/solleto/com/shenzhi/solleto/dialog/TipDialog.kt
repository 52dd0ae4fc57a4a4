package solleto.com.shenzhi.solleto.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.dialog_tip.*
import solleto.com.shenzhi.solleto.R

/**
 * A question with Cancel and OK. OK runs the confirm listener, then closes the dialog.
 * [setContent] and [setOnConfirmListener] are the names; the others below are the forms callers
 * use for the same two.
 */
open class TipDialog(context: Context) : Dialog(context) {

    private var title: String? = null
    private var content: String? = null
    private var onConfirm: ((View) -> Unit)? = null
    private var onCancel: ((View) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tip)
        title?.let { tv_tip_title.text = it }
        tv_tip_cancel.setOnClickListener {
            onCancel?.invoke(it)
            dismiss()
        }
        tv_tip_confirm.setOnClickListener {
            onConfirm?.invoke(it)
            dismiss()
        }
    }

    /** The content is set on every show, so a dialog shown again reads its latest content. */
    override fun onStart() {
        super.onStart()
        tv_tip_content.text = content
    }

    /** The title (default "提示"). */
    fun setTipTitle(title: String?) = apply { this.title = title }

    fun setContent(content: String?) = apply { this.content = content }

    fun setOnConfirmListener(listener: (View) -> Unit) = apply { onConfirm = listener }

    /** What Cancel does before the dialog closes. */
    fun setOnCancel(listener: (View) -> Unit) = apply { onCancel = listener }

    fun setMessage(content: String?) = setContent(content)
    fun setOnConfirm(listener: (View) -> Unit) = setOnConfirmListener(listener)
    fun setOnConfirmClick(listener: (View) -> Unit) = setOnConfirmListener(listener)
    fun setConfirmListener(listener: (View) -> Unit) = setOnConfirmListener(listener)
}
