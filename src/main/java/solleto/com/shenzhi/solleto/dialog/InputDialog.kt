package solleto.com.shenzhi.solleto.dialog

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.telnovel.ktwing.ext.ToastUtil
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * Asks for one line of text under a title. Confirming blank text is refused with a toast;
 * otherwise the trimmed text goes to the input listener and the dialog closes, unless [keepOpen]
 * leaves closing to the host (CreateOrderAty closes it once the server accepts the code).
 */
class InputDialog(context: Context, private val keepOpen: Boolean = false) : Dialog(context) {

    private val tvTitle: TextView
    private val etInput: EditText
    private var onInput: ((String) -> Unit)? = null

    init {
        setContentView(R.layout.dialog_input)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tvTitle = findViewById(R.id.tv_title)
        etInput = findViewById(R.id.et_input)
        findViewById<TextView>(R.id.tv_cancel).setOnClick { dismiss() }
        findViewById<TextView>(R.id.tv_sure).setOnClick {
            val text = etInput.text.toString().trim()
            if (text.isEmpty()) {
                ToastUtil.toast(context, "请输入${tvTitle.text}")
                return@setOnClick
            }
            onInput?.invoke(text)
            if (!keepOpen) dismiss()
        }
    }

    fun setTitleText(title: String): InputDialog {
        tvTitle.text = title
        etInput.hint = "请输入$title"
        return this
    }

    fun setOnInputListener(listener: (String) -> Unit): InputDialog {
        onInput = listener
        return this
    }

    fun title(title: String) = setTitleText(title)

    fun onConfirm(listener: (String) -> Unit) = setOnInputListener(listener)
}
