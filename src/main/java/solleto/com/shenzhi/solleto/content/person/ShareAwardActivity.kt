/*
 * Builds a referral screen. The current user id is turned into a share address, which is shown as
 * text and rendered into a QR bitmap through ZXing's QRCodeWriter and toBitmap. Three click
 * handlers capture that address and bitmap: one opens a share dialog whose callbacks share or copy
 * the address, one copies it directly, and one shows a dialog that can save the bitmap as a JPEG
 * in the public DCIM folder. Every handler reads locals created earlier in initView.
 */
package solleto.com.shenzhi.solleto.content.person

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.umeng.socialize.bean.SHARE_MEDIA
import com.telnovel.ktwing.ext.ToastUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.dialog.ShareCodeDialog
import solleto.com.shenzhi.solleto.dialog.ShareFriendDialog
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.utils.MyLog
import solleto.com.shenzhi.solleto.utils.ShareUtils
import solleto.com.shenzhi.solleto.utils.setOnClick

/** 推荐有奖*/
class ShareAwardActivity : BaseActivity() {
    override var barColor: Int = R.color.transparent
    /**
     * Created on the first QR click and reused afterwards, so it keeps the bitmap that was passed
     * at that moment.
     */
    private var shareCodeDialog: ShareCodeDialog? = null
    override var isDarkFont: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_share_award
    }

    /**
     * Sets each pixel from the matching matrix bit, black where the bit is set and white
     * otherwise, so the bitmap has exactly the matrix's width and height.
     */
    private fun toBitmap(matrix: BitMatrix): Bitmap {
        val w = matrix.width
        val h = matrix.height
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        for (x in 0 until w) {
            for (y in 0 until h) {
                bmp.setPixel(x, y, if (matrix.get(x, y)) Color.BLACK else Color.WHITE)
            }
        }
        return bmp
    }

    override fun initView() {
        // Each decimal digit of the user id indexes this table, and the picked entries are joined
        // with underscores; for id 120 the suffix is ON_TW_ZE.
        val nums = arrayOf("ZE", "ON", "TW", "TH", "FO", "FI", "SI", "SE", "ET", "NI")
        val id = UserCache.getUserId().toString()
        var url = "https://m.share.example/recommend/newApp?id="
        for (i in 0 until id.length) {
            // The first digit gets no separator, and every later digit is prefixed with an
            // underscore.
            if (i == 0) url += nums[id[i].toString().toInt()] else url += "_" + nums[id[i].toString().toInt()]
        }
        MyLog.logI("share url->$url")
        findViewById<TextView>(R.id.tv_show_net).text = url
        //生成二维码
        var qrBitmap: Bitmap? = null
        val matrixToImageWriter = QRCodeWriter()
        try {
            // The requested size is 170dp converted to pixels, so the code takes the same physical
            // size at any screen density.
            val qrSize = SizeUtils.dp2px(170f)//二维码宽
            val bitMatrix = matrixToImageWriter.encode(url, BarcodeFormat.QR_CODE, qrSize, qrSize)//生成二维矩阵
            qrBitmap = toBitmap(bitMatrix)
            findViewById<ImageView>(R.id.iv_create_qr)
                    .setImageBitmap(qrBitmap)//显示二维码
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        findViewById<TextView>(R.id.tv_share_qr).setOnClick {
            val listener = object : ShareFriendDialog.ShareClick {
                override fun share(dialog: ShareFriendDialog, type: SHARE_MEDIA) {
                    ShareUtils(this@ShareAwardActivity)
                            .setShareContent(url,
                                    "星辰学堂app,点击下载",
                                    "星辰学堂app,点击下载")
                            .shareTo(type)
                    // The dialog is dismissed right after shareTo is called.
                    dialog.dismiss()
                }

                override fun copyLink(dialog: ShareFriendDialog) {
                    val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    cmb.setPrimaryClip(ClipData.newPlainText("label", url))// 将文本内容放到系统剪贴板里。
                    ToastUtil.toast(this@ShareAwardActivity, "链接已复制~")
                    dialog.dismiss()
                }
            }
            ShareFriendDialog(this, listener).show()
        }
        findViewById<ImageView>(R.id.iv_copy_net).setOnClick {
            val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            cmb.setPrimaryClip(ClipData.newPlainText("label", url))// 将文本内容放到系统剪贴板里。
            ToastUtil.toast(this, "链接已复制~")
        }
        findViewById<ImageView>(R.id.iv_click_qr).setOnClick {
            if (shareCodeDialog == null)
                // The save callback writes share_code.jpg at JPEG quality 100, replacing any
                // earlier file of that name. An IOException, for example from missing storage
                // permission, is reported in a failure toast, and the dialog is dismissed in
                // either case.
                shareCodeDialog = ShareCodeDialog(this, qrBitmap) {
                    val dirPic =
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    val file = File(dirPic, "share_code.jpg")
                    try {
                        val fos = FileOutputStream(file)
                        qrBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        fos.flush()
                        fos.close()
                        ToastUtil.toast(this@ShareAwardActivity, "保存成功~")
                    } catch (e: IOException) {
                        ToastUtil.toast(this@ShareAwardActivity, "保存失败，请检查应用权限")
                    }
                    shareCodeDialog?.dismiss()
                }
            // The dialog is shown only when a QR bitmap was produced.
            if (qrBitmap != null) {
                shareCodeDialog?.show()
            }
        }
    }
}
