/*
 * Downloads remote files into the app's external cache directory with progress callbacks, opens
 * PDFs, and adds small helpers for labels, answer marking and HTML rendering. For documents,
 * checkAndLoadFile makes sure storage permission is granted and then hands off to loadFile.
 * loadFile, loadApk and loadVideo share one flow: build a path, reject names that resolve outside
 * the target directory, reuse an existing file, and otherwise stream an OkHttp response to disk.
 * Their begin, progress and end callbacks are posted back to the UI thread. Finished document and
 * video downloads are recorded in UserCache.loadFileNames under a shared lock, and documents are
 * then opened through openPdf, which uses getFileUri. The remaining functions map codes to labels,
 * style answer check boxes, extract image sources and render HTML into a TextView or WebView.
 */
package solleto.com.shenzhi.solleto.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.style.ImageSpan
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.helper.IntentHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.PdfLocalActivity
import solleto.com.shenzhi.solleto.dialog.PermissionDialog
import solleto.com.shenzhi.solleto.dialog.TipDialog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import java.util.regex.Pattern

/**
 * 加载并且打开文件
 *
 * @param activity Activity
 * @param loadUrl String
 * @param loadName String
 */
fun checkAndLoadFile(
    activity: Activity,
    loadUrl: String,
    loadName: String,
    beginBlock: () -> Unit,
    doingBlock: (progress: Int) -> Unit,
    endBlock: () -> Unit
) {
    // loadFile runs at once only when both storage permissions are already granted. Otherwise a
    // request is made for the storage permission group, and the download starts from onGranted.
    if (PermissionUtils.isGranted(
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        )
    ) {
        loadFile(activity, loadUrl, loadName, beginBlock, doingBlock, endBlock)
    } else {
        //荣耀、华为机型先弹出自定义权限说明弹窗，再申请权限
        if (UserCache.brandName.toLowerCase() == "honor" || UserCache.brandName
                .toLowerCase() == "huawei"
        ) {
            // For the two brand names checked above, the permission request starts only after the
            // user confirms the explanation dialog. Closing the dialog without confirming starts
            // neither the request nor the download.
            PermissionDialog(activity).setContent("需要申请存储权限用于下载电子资料").setOnConfirmListener {
                // The request uses the storage group name, while the check above tests the two
                // individual permission names.
                val utils = PermissionUtils.permission("android.permission-group.STORAGE")
                utils.callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(permissionsGranted: MutableList<String>) {
                        loadFile(
                            activity,
                            loadUrl,
                            loadName,
                            beginBlock,
                            doingBlock,
                            endBlock
                        )
                    }

                    override fun onDenied(
                        permissionsDeniedForever: MutableList<String>,
                        permissionsDenied: MutableList<String>
                    ) {
                        // Both permanently denied and simply denied permissions end here, so
                        // nothing is downloaded and only a toast is shown.
                        ToastUtil.showToast(activity, "请前往系统设置中打开存储权限")
                    }
                })
                utils.request()
            }.show()
        } else {
            // Other brands request immediately, with the same grant and deny handling as the
            // dialog branch.
            val utils = PermissionUtils.permission("android.permission-group.STORAGE")
            utils.callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: MutableList<String>) {
                    loadFile(activity, loadUrl, loadName, beginBlock, doingBlock, endBlock)
                }

                override fun onDenied(
                    permissionsDeniedForever: MutableList<String>,
                    permissionsDenied: MutableList<String>
                ) {
                    ToastUtil.showToast(activity, "请前往系统设置中打开存储权限")
                }
            })
            utils.request()
        }
    }
}

/**
 * 加载apk
 *
 * @param activity Activity
 * @param loadUrl String
 * @param loadName String
 */
fun loadApk(
    activity: Activity,
    loadUrl: String,
    loadName: String,
    hasLoadBlock: (File) -> Unit,
    beginBlock: () -> Unit,
    doingBlock: (progress: Int) -> Unit,
    endBlock: (File) -> Unit
) {
    // This try covers only building the path and enqueueing the call. The response callbacks run
    // later on an OkHttp thread and have their own try.
    try {
        // APKs go to an "apk" subfolder of the external cache. mkdir creates only this last level.
        val path = "${activity.externalCacheDir?.absolutePath}/apk"
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdir()
        }
        val filePath = "$path/$loadName"
        MyLog.logI("load_path->$filePath")
        val file = File(filePath)
        // A name such as "../x.apk" resolves to the cache root, fails the prefix check and returns
        // here, without calling any callback.
        if (!isInsideDir(dir, file)) {
            MyLog.logE("load path invalid：$filePath")
            return
        }
        // Only existence is checked, with no size or content comparison. Partial files are deleted
        // on failure below, so an existing file comes from a completed copy.
        if (file.exists()) {
            hasLoadBlock.invoke(file)
        } else {
            val request = Request.Builder().url(loadUrl).build()
            // enqueue runs its callbacks off the main thread. This is why every caller block below
            // is posted with runOnUiThread.
            OkHttpClient().newCall(request).enqueue(object : Callback {
                // A network failure is only logged, and none of the caller's blocks are invoked.
                override fun onFailure(call: Call, e: IOException) {
                    MyLog.logE("load e：${e.message}")
                }

                override fun onResponse(call: Call, response: Response) {
                    // A non-2xx response is closed before any callback, so beginBlock runs only
                    // when a body is about to be copied.
                    if (!response.isSuccessful) {
                        MyLog.logE("load code：${response.code}")
                        response.close()
                        return
                    }
                    activity.runOnUiThread {
                        beginBlock.invoke()
                    }
                    val buffer = ByteArray(1024)
                    var iStream: InputStream? = null
                    var oStream: FileOutputStream? = null
                    // The finally block reads failed to choose between reporting completion and
                    // deleting the partly written file.
                    var failed = false

                    fun handleFinish(){
                        activity.runOnUiThread {
                            endBlock.invoke(file)
                        }
                    }
                    fun handleCloseStream(){
                        try {
                            iStream?.close()
                            oStream?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }

                    try {
                        iStream = response.body?.byteStream()
                        var sum = 0L
                        // contentLength is -1 when the server sends no length. The check at 192
                        // then keeps progress at 0.
                        val total = response.body!!.contentLength()
                        oStream = FileOutputStream(file)
                        while (true) {
                            val i = iStream!!.read(buffer)
                            if (i == -1) {
                                oStream!!.flush()
                                break
                            }
                            oStream!!.write(buffer, 0, i)
                            sum += i.toLong()

                            // Worked example: after 512 of 2048 bytes, 512 / 2048 × 100 gives 25.
                            // A progress update is posted for every buffer read, so one is posted
                            // for each chunk of up to 1 KB.
                            val progress = if (total > 0) (sum * 1.0f / total * 100).toInt() else 0
                            activity.runOnUiThread {
                                doingBlock.invoke(progress)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        failed = true
                    } finally {
                        // On success the file goes to endBlock. On failure the streams are closed
                        // first, then the partial file is removed, and endBlock is not invoked in
                        // this function.
                        if (!failed) handleFinish()
                        handleCloseStream()
                        if (failed) file.delete()
                    }
                }
            })
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}


/**
 * Follows the same download flow as loadApk, but saves into szDownload and ends by offering to
 * open the file as a PDF. It is only reached from checkAndLoadFile after permission is granted.
 */
private fun loadFile(
    activity: Activity,
    loadUrl: String,
    loadName: String,
    beginBlock: () -> Unit,
    doingBlock: (progress: Int) -> Unit,
    endBlock: () -> Unit
) {
    try {
        val path = "${activity.externalCacheDir?.absolutePath}/szDownload"
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdir()
        }
        val filePath = "$path/$loadName"
        MyLog.logI("load_path->$filePath")
        val file = File(filePath)
        if (!isInsideDir(dir, file)) {
            MyLog.logE("load path invalid：$filePath")
            return
        }
        // A file that already exists is opened at once, with no network call.
        if (file.exists()) {
            openPdf(activity, file, filePath)
        } else {
            val request = Request.Builder().url(loadUrl).build()
            OkHttpClient().newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    MyLog.logE("load e：${e.message}")
                }

                override fun onResponse(call: Call, response: Response) {
                    if (!response.isSuccessful) {
                        MyLog.logE("load code：${response.code}")
                        response.close()
                        return
                    }
                    // Here beginBlock runs directly on the OkHttp callback thread, not posted to
                    // the UI thread as in loadApk and loadVideo.
                    beginBlock.invoke()

                    fun handleFinish(){
                        // The name is recorded in the finally path, but only when the copy
                        // finished.
                        addLoadFileName(loadName)
                        activity.runOnUiThread {
                            endBlock.invoke()
                            // The dialog is built inside the UI-thread block. Confirming it opens
                            // the file that was just written.
                            TipDialog(activity).setContent("下载完成，是否立即打开？").setOnConfirmListener {
                                openPdf(activity, file, filePath)
                            }.show()
                        }
                    }
                    val buffer = ByteArray(1024)
                    var iStream: InputStream? = null
                    var oStream: FileOutputStream? = null
                    var failed = false
                    fun handleCloseStream(){
                        try {
                            iStream?.close()
                            oStream?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                    try {
                        iStream = response.body?.byteStream()
                        var sum = 0L
                        val total = response.body!!.contentLength()
                        oStream = FileOutputStream(file)
                        while (true) {
                            val i = iStream!!.read(buffer)
                            if (i == -1) {
                                oStream!!.flush()
                                break
                            }
                            oStream!!.write(buffer, 0, i)
                            sum += i.toLong()

                            val progress = if (total > 0) (sum * 1.0f / total * 100).toInt() else 0
                            activity.runOnUiThread {
                                doingBlock.invoke(progress)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        failed = true
                    } finally {
                        // Unlike loadApk and loadVideo, a failed copy still posts endBlock, so the
                        // caller can leave its progress state.
                        if (!failed) handleFinish() else activity.runOnUiThread { endBlock.invoke() }
                        handleCloseStream()
                        if (failed) file.delete()
                    }
                }
            })
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * loadFile and loadVideo share this lock because their completions run on OkHttp threads and may
 * finish together.
 */
private val loadFileNamesLock = Any()

/**
 * Adds a finished download's name to UserCache; the lock keeps two downloads that end together
 * from losing one.
 */
private fun addLoadFileName(loadName: String) = synchronized(loadFileNamesLock) {
    // The list is read, extended and assigned back as one step under the lock. add does not check
    // for an existing entry with the same name.
    val fileNames = UserCache.loadFileNames
    fileNames.add(loadName)
    UserCache.loadFileNames = fileNames
}

/**
 * Canonical paths resolve ".." and links before comparing. Adding the separator keeps a sibling
 * such as "szDownloadX" from matching the prefix "szDownload", and it rejects the directory
 * itself.
 */
private fun isInsideDir(dir: File, file: File): Boolean {
    return file.canonicalPath.startsWith(dir.canonicalPath + File.separator)
}

private fun getFileUri(context: Context, file: File): Uri {
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        Uri.fromFile(file)
    } else {
        FileProvider.getUriForFile(
            context,
            "solleto.com.shenzhi.solleto.fileprovider",
            file
        )
    }
}

/**
 * 获取题目类型（按个位数区分）
 *
 * @param type Int
 * @return String
 */
fun getQuestionType(type: Int): String {
    // Only the last digit decides the type: 23 gives 3, and 10, 20 or 0 fall to the else branch. A
    // negative code such as -3 keeps its sign under %, so it also falls to else.
    return when (type % 10) {
        1 -> "单选题"
        2 -> "多选题"
        3 -> "判断题"
        4 -> "简答题"
        5 -> "名词解释题"
        6 -> "填空题"
        7 -> "写作题"
        8 -> "论述题"
        9 -> "辨析题"
        else -> "案例分析题"
    }
}

/**
 * path is used only by the built-in viewer fallback. The external viewer gets the Uri instead.
 */
fun openPdf(activity: Activity, curFile: File, path: String) {
    val uri = getFileUri(activity, curFile)
    val intent = Intent(Intent.ACTION_VIEW)
    intent.setDataAndType(uri, "application/pdf")
    // Assigning flags replaces any earlier ones. addFlags then adds the read grant, without which
    // the viewer could not open a content Uri.
    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

    ToastUtil.showToast(activity, "文件打开中，请稍后...")
    try {
        activity.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        //没有可打开pdf的应用时，使用内置页面打开
        val pdfIntent = Intent(activity, PdfLocalActivity::class.java)
        // The fallback activity receives both the Uri string and the raw file path as extras,
        // under the keys "pdf_uri" and "file_path".
        IntentHelper.fillIntentArguments(
            pdfIntent,
            arrayOf("pdf_uri" to uri.toString(), "file_path" to path)
        )
        activity.startActivity(pdfIntent)
    }
}

/**
 * 加载视频
 *
 * @param activity Activity
 * @param loadUrl String
 * @param loadName String
 */
fun loadVideo(
    activity: Activity,
    loadUrl: String,
    loadName: String,
    hasLoadBlock: () -> Unit,
    beginBlock: () -> Unit,
    doingBlock: (progress: Int) -> Unit,
    endBlock: () -> Unit
) {
    // Follows the same download flow as loadApk, but saves into szDownload like documents and
    // records the name in UserCache once the copy completes.
    try {
        val path = "${activity.externalCacheDir?.absolutePath}/szDownload"
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdir()
        }
        val filePath = "$path/$loadName"
        MyLog.logI("load_path->$filePath")
        val file = File(filePath)
        if (!isInsideDir(dir, file)) {
            MyLog.logE("load path invalid：$filePath")
            return
        }
        // A file with this name counts as downloaded video, so the caller gets hasLoadBlock and a
        // toast instead of a new request.
        if (file.exists()) {
            ToastUtil.showToast(activity, "此视频已下载~")
            hasLoadBlock.invoke()
        } else {
            val request = Request.Builder().url(loadUrl).build()
            OkHttpClient().newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    MyLog.logE("load e：${e.message}")
                }

                override fun onResponse(call: Call, response: Response) {
                    if (!response.isSuccessful) {
                        MyLog.logE("load code：${response.code}")
                        response.close()
                        return
                    }
                    // beginBlock is posted, so it may run after the first progress posts are
                    // queued, but it stays ahead of them on the UI thread queue.
                    activity.runOnUiThread {
                        beginBlock.invoke()
                    }
                    val buffer = ByteArray(1024)
                    var iStream: InputStream? = null
                    var oStream: FileOutputStream? = null
                    var failed = false
                    // The name is saved and the "我的下载" toast shown only after a completed
                    // copy.
                    fun handleFinish(){
                        addLoadFileName(loadName)
                        activity.runOnUiThread {
                            ToastUtil.showToast(
                                activity,
                                "下载完成,请到'我的下载'中查看~"
                            )
                            endBlock.invoke()
                        }
                    }
                    fun handleCloseStream(){
                        try {
                            iStream?.close()
                            oStream?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                    try {
                        iStream = response.body?.byteStream()
                        var sum = 0L
                        val total = response.body!!.contentLength()
                        oStream = FileOutputStream(file)
                        while (true) {
                            val i = iStream!!.read(buffer)
                            if (i == -1) {
                                oStream!!.flush()
                                break
                            }
                            oStream!!.write(buffer, 0, i)
                            sum += i.toLong()

                            val progress = if (total > 0) (sum * 1.0f / total * 100).toInt() else 0
                            activity.runOnUiThread {
                                doingBlock.invoke(progress)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        failed = true
                    } finally {
                        // On failure only the partial file is deleted. Neither the name nor
                        // endBlock is recorded or called.
                        if (!failed) handleFinish()
                        handleCloseStream()
                        if (failed) file.delete()
                    }
                }
            })
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 生成文件名称
 *
 * @param name String
 * @param url String?
 * @return String
 */
fun createFileName(name: String, url: String?): String {
    // The five extensions are compared case-insensitively, and a match keeps the name unchanged:
    // "Notes.PDF" is returned as it is.
    if (name.toLowerCase().endsWith(".pdf") || name.toLowerCase()
            .endsWith(".doc") || name.toLowerCase().endsWith(".docx") || name.toLowerCase()
            .endsWith(".xls") || name.toLowerCase()
            .endsWith(".xlsx")
    )
        return name
    else {
        return if (url.isNullOrEmpty()) {
            "url is null"
        } else {
            val split = url.split(".")
            val type = split[split.size - 1]
            "$name.$type"
        }
    }
}

/**
 * 自定义勾选框背景
 *
 * @param choices List<String> 已选答案列表
 * @param answers List<String> 正确答案列表
 */
fun CheckBox.signAnswer(choices: List<String>, answers: List<String>) {
    // The check box's own label is looked up in both lists, and each of the four combinations gets
    // its own background. For example, label "B" with choices [B] and answers [A] is checked and
    // gets bg_ff4e4e_r25.
    val label = text.toString()
    if (choices.contains(label)) {
        isChecked = true
        if (answers.contains(label)) {
            setBackgroundResource(R.drawable.bg_3c7bfc_r25)
        } else {
            setBackgroundResource(R.drawable.bg_ff4e4e_r25)
        }
    } else {
        isChecked = false
        if (answers.contains(label)) {
            setBackgroundResource(R.drawable.bg_fff_3c7bfc_r25)
        } else {
            setBackgroundResource(R.drawable.bg_fff_c6c8ce_r25)
        }
    }
}

fun getImgFromHtml(htmlStr: String): ArrayList<String> {
    val imgList = ArrayList<String>()
    if (htmlStr.isNotEmpty()) {
        // Only quoted src values are captured, in single or double quotes, with any attributes
        // before and after. For example, <IMG class="x" src='a.png'> yields "a.png".
        val pattern = Pattern.compile("""<img[^>]+src\s*=\s*['"]([^'"]+)['"][^>]*>""", Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(htmlStr)
        while (matcher.find()) {
            val src = matcher.group(1)
            src?.let { imgList.add(it) }
        }
    }
    return imgList
}

fun TextView.dealHtml(source: String, hasClick:Boolean = false) {
    // Html.fromHtml calls this once per image and needs a Drawable back at once. A
    // LevelListDrawable placeholder is returned, and Glide swaps the real image in later.
    val imageGetter = Html.ImageGetter {
        MyLog.logI("imageGetter->$it")
        val levelDrawable = LevelListDrawable()

        val emptyDrawable: Drawable =
            ContextCompat.getDrawable(context, R.mipmap.img_default)!!
        // The size comes from "w=…&h=…" inside the image source. The numbers are treated as dp and
        // converted to px.
        val formatStr = "w=(\\d+)&h=(\\d+)"

        val pattern = Pattern.compile(formatStr)
        val matcher = pattern.matcher(it)
        var w = 0
        var h = 0
        // Images may be at most the screen width minus 40dp wide.
        val maxWidth = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(40F)
        if (matcher.find()) {
            MyLog.logI("width->" + matcher.group(1) + ",height->" + matcher.group(2))

            w = SizeUtils.dp2px((matcher.group(1) ?: "0").toFloat())
            h = SizeUtils.dp2px((matcher.group(2) ?: "0").toFloat())

            if (w > maxWidth) {
                // Worked example: with maxWidth 1000 and a parsed 1500 × 600, the bounds become
                // 1000 × 400, keeping the aspect ratio.
                levelDrawable.setBounds(0, 0, maxWidth, (h * maxWidth * 1.0 / w).toInt())
            } else {
                levelDrawable.setBounds(0, 0, w, h)
            }
        } else {
            // Without size data the image takes the full maxWidth and 70% of it as height, so 1000
            // gives 700.
            w = maxWidth
            h = (w * 0.7F).toInt()
            levelDrawable.setBounds(0, 0, w, h)
        }
        // Level 0 shows the default image until Glide delivers the real one.
        levelDrawable.addLevel(0, 0, emptyDrawable)
        Glide.with(context)
            .asDrawable()
            .load(it)
            .into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    levelDrawable.addLevel(1, 1, resource)
                    // The loaded image is scaled to the placeholder's width with its own aspect
                    // ratio. invalidate makes the TextView redraw, since the span does not refresh
                    // itself.
                    resource.setBounds(
                        0,
                        0,
                        levelDrawable.bounds.right,
                        (levelDrawable.bounds.right * resource.intrinsicHeight * 1.0 / resource.intrinsicWidth).toInt()
                    )
                    levelDrawable.level = 1
                    invalidate()
                }
            })
        levelDrawable
    }

    val imgList = arrayListOf<String>()
    val span = Html.fromHtml(source, imageGetter, Html.TagHandler { _, tag,
                                                                    output, _ ->
        if (tag.lowercase(Locale.getDefault()) == "img") {
            val index = output.length
            val src = output.getSpans(index - 1, index, ImageSpan::class.java)[0].source

            imgList.add(src ?: "")
        }
    })

    // The regex pass collects each quoted img src in document order. This list is what a click
    // shows.
    imgList.addAll(getImgFromHtml(source))
    text = span
    // A click handler is set only when the caller did not ask to handle clicks and at least one
    // image was found. A tap anywhere on the text calls showBigImages with the list, starting at
    // index 0.
    if(!hasClick && imgList.isNotEmpty()){
        setOnClick {
            context.showBigImages(imgList, 0)
        }
    }
}

/**
 * 处理订单状态
 *
 * @param status Int
 * @return String
 */
fun getOrderStatusText(status: Int): String {
    // Codes 1 to 13 and 60 have labels, and any other code, such as 14, gives an empty string.
    return when(status){
        1 -> "待支付"
        2 -> "待发货"
        3 -> "待收货"
        4 -> "待评价"
        5 -> "已完成"
        6 -> "退货中"
        7 -> "退款中"
        8 -> "退款/退货审核中"
        9 -> "拼单中"
        10 -> "已关闭"
        11 -> "退款失败"
        12 -> "退款成功"
        13 -> "已取消"
        60 -> "售后"
        else -> ""
    }
}

fun WebView.loadHtmlData(bodyString: String) {
    // The viewport meta fits the page to the device width, and the img rule caps images at the
    // WebView width while keeping their proportions.
    val head =
        "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"> <style>img{width:auto;max-width:100%;height:auto}</style></head>"
    val html = "<html>$head<body>$bodyString</body></html>"
    // With a null base URL the page loads as about:blank, so relative links and image paths in
    // bodyString have nothing to resolve against.
    loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
}
