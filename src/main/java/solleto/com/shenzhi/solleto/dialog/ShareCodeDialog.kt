package solleto.com.shenzhi.solleto.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import solleto.com.shenzhi.solleto.R

/** Shows the recommend QR code large; "save" hands it to [save] (which stores the image). */
class ShareCodeDialog(context: Context, private val qrBitmap: Bitmap?, private val save: () -> Unit) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share_code)
        findViewById<ImageView>(R.id.iv_share_code).setImageBitmap(qrBitmap)
        findViewById<TextView>(R.id.tv_save_code).setOnClickListener { save() }
    }
}
