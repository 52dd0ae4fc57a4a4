/*
 * Shows a local PDF, taken from the "pdf_uri" extra, in a PDF view and lets the user send it to
 * WeChat through a chooser. Before building the send intent, the share click checks that the
 * "file_path" extra names an existing file and that WeChat is installed.
 */
package solleto.com.shenzhi.solleto.content

import android.content.Intent
import android.net.Uri
import com.telnovel.ktwing.ext.ToastUtil
import kotlinx.android.synthetic.main.activity_pdf_local.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.utils.WeChatUtils
import solleto.com.shenzhi.solleto.utils.setOnClick
import java.io.File

class PdfLocalActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_pdf_local

    override fun initData() {
        val uri = intent.getStringExtra("pdf_uri")
        pdf_view.fromUri(Uri.parse(uri)).load()
        val filePath = intent.getStringExtra("file_path")
        tv_share_pdf.setOnClick {
            // An empty path or a missing file ends the click silently; only the WeChat check shows
            // the user a message.
            if (filePath.isNullOrEmpty()) {
                return@setOnClick
            }
            val file = File(filePath)
            if (!file.exists()) {
                return@setOnClick
            }
            if (!WeChatUtils.isWeChatInstalled()) {
                // 未安装微信时提示
                ToastUtil.toastRes(this@PdfLocalActivity, R.string.wechat_uninstall_tip)
                return@setOnClick
            }
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "*/*"
            // The shared stream is the same uri loaded for display; the file only supplies the
            // name sent as text.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri))
            intent.putExtra(Intent.EXTRA_TEXT, file.name)
            intent.setPackage("com.tencent.mm")
            // The read grant lets the receiving app open the uri when it is a content uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(intent, "文件分享"))
        }
    }
}
