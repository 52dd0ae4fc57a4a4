/*
 * Extension and top-level helpers for loading and sizing images, showing a full-screen gallery,
 * putting drawables into text, formatting dates, times, percentages and phone numbers, and
 * converting objects through Gson. Image tags built by stringMixWithImage carry a drawable
 * resource id as their src, which the ImageGetter from getImage parses back with toInt. In the
 * same way, addImg prepends two spaces per drawable so that displayEmoji can put image spans at
 * even positions. The Number isEmpty extension decides several null-or-non-positive checks in the
 * file, and weekdays is shared by both weekday functions.
 */
package solleto.com.shenzhi.solleto.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.google.gson.JsonParser
import com.luck.picture.lib.thread.PictureThreadUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import solleto.com.shenzhi.solleto.BaseApplication
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.home.ChooseCityActivity
import solleto.com.shenzhi.solleto.widget.BaselineImageSpan
import solleto.com.shenzhi.solleto.widget.viewer.ImageViewer

fun ImageView.load(url: Any?, radius: Int = 0, @DrawableRes placeHolder: Int = R.drawable.img_placeholder) {
    // isEmpty is true for a null or non-positive number, so a radius of 0 or below loads without
    // RoundedCorners; otherwise the radius is treated as dp and converted to pixels.
    if (radius.isEmpty()) {
        Glide.with(context)
                .load(url)
                .placeholder(placeHolder)
                .error(placeHolder)
                .into(this)
    } else {
        Glide.with(context)
                .load(url)
                .apply(bitmapTransform(RoundedCorners(SizeUtils.dp2px(radius.toFloat()))))
                .placeholder(placeHolder)
                .error(placeHolder)
                .into(this)
    }
}

/**
 * 自适应图片大小
 */
fun ImageView.loadForChoice(url: Any?, @DrawableRes placeHolder: Int = R.drawable.img_placeholder) {
    Glide.with(context)
            .asBitmap()
            .load(url)
            .placeholder(placeHolder)
            .error(placeHolder)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val layoutParams = layoutParams
                    // Available width is the screen width minus SizeUtils.dp2px(87f); wider bitmaps
                    // are scaled down to it and narrower ones may be enlarged.
                    val maxWidth = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(68f + 19f)
                    // Example with maxWidth 800: a 1000 px bitmap becomes 800 wide with height
                    // scaled by the same ratio; 600 px stays native because 900 exceeds 800; 500
                    // px becomes 750 (×1.5); 300 px becomes 600 (×2).
                    layoutParams?.let {
                        if (resource.width > maxWidth) {
                            it.width = maxWidth
                            it.height = maxWidth * resource.height / resource.width
                        } else if (resource.width * 2 > maxWidth) {
                            if (resource.width * 1.5 > maxWidth) {
                                it.width = resource.width
                                it.height = resource.height
                            } else {
                                it.width = (resource.width * 1.5).toInt()
                                it.height = (resource.height * 1.5).toInt()
                            }
                        } else {
                            it.width = resource.width * 2
                            it.height = resource.height * 2
                        }
                        // The params object is assigned back so the view is laid out again with
                        // the new size; with null params only the bitmap is set.
                        this@loadForChoice.layoutParams = it
                    }
                    setImageBitmap(resource)
                }
            })
}

fun Context.showBigImages(images: List<String>, index: Int) {
    // Inflating views and showing the viewer must happen on the main thread, so the whole build is
    // posted there, which lets callers use this from a background thread.
    PictureThreadUtils.runOnUiThread {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_for_indicator, null)
        val layout = view as RelativeLayout
        val tvCurr = layout.findViewById<TextView>(R.id.tv_curr)
        val tvTotal = layout.findViewById<TextView>(R.id.tv_total)
        // A single-frame animation that is not one-shot loops the loading drawable as the progress
        // image while each picture loads.
        val animationDrawable = AnimationDrawable()
        animationDrawable.addFrame(resources.getDrawable(R.drawable.loading_imageview), 200)
        animationDrawable.isOneShot = false
        val hierarchy = GenericDraweeHierarchyBuilder(resources)
                .setProgressBarImage(animationDrawable)
                .setProgressBarImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                .setFailureImage(R.mipmap.img_default)
        val viewer = ImageViewer.Builder(this, images)
                .setFormatter { it }
                .setStartPosition(index)
                .hideStatusBar(true)
                .setBackgroundColor(Color.parseColor("#af000000"))
                .setImageChangeListener { pos ->
                    tvCurr.text = "${(pos+1)}/"
                    tvTotal.text = "${images.size}"
                }
                .allowZooming(true)
                .setOverlayView(layout)
                .setCustomDraweeHierarchyBuilder(hierarchy)
                .setOnDismissListener {

                }
                .build()
        viewer.show()
    }
}

/**
 * 在文字前拼接图片标签
 */
fun stringMixWithImage(string: String, vararg resId: Int): String {
    // Each id becomes an img tag whose src is the raw resource id, meant to be resolved by the
    // ImageGetter from getImage when the text is parsed with Html.
    var ret = ""
    for (imgId in resId) {
        ret += "<img src='$imgId'/> "
    }
    return ret + string
}

fun String.isJson(): Boolean {
    var ret = false
    try {
        val element = JsonParser.parseReader(StringReader(this))
        // A parse that yields no element or a JSON null counts as not JSON, and any parse
        // exception also gives false.
        if (element != null && !element.isJsonNull) {
            ret = true
        }
    } catch (e: Exception) {
        ret = false
    }
    return ret
}

/**
 * 电话拨号
 */
fun Context.callPhone(phoneNum: String) {
    // 跳转到拨号界面 ，同时传递电话号码
    val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNum"))
    // ACTION_DIAL only pre-fills the dialer with the number; the user still places the call.
    startActivity(dialIntent)
}

/**
 * 将View绘制保存为图片文件
 */
fun View.createFileFromView(): File? {
    // The view must already be measured; a zero width or height makes Bitmap.createBitmap throw.
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    draw(canvas)

    // 保存文件
    val file = File(context.getExternalFilesDir(null), "my_sign.png")
    return try {
        FileOutputStream(file).use { out ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
        }
        file
    } catch (e: IOException) {
        e.printStackTrace()
        null
    }
}

/**
 * 替换emoji表情
 */
fun displayEmoji(drawables: List<Drawable?>, s: CharSequence): Spannable {
    // An input that is already Spannable gets its spans set in place; any other CharSequence is
    // copied first.
    val spannable = if (s is Spannable) s else SpannableString(s)
    for ((i, it) in drawables.withIndex()) {
        // A null drawable adds no span, but its slot still counts, so later drawables keep their
        // positions at i * 2.
        it?.apply {
            this.setBounds(0, 0, this.minimumWidth, this.minimumHeight)
            val imageSpan = BaselineImageSpan(it, ImageSpan.ALIGN_BOTTOM)
            //  第 i 个表情替换 i * 2 位置上的字符
            spannable.setSpan(imageSpan, i * 2, i * 2 + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }
    return spannable
}

/**
 * 替换Emoji
 */
fun TextView.addImg(vararg resIds: Int) {
    val drawables = mutableListOf<Drawable?>()
    // Two spaces per resource id give each drawable its own slot; the first space of each pair is
    // the one displayEmoji covers, so three ids use positions 0, 2 and 4.
    var xx = ""
    for (resId in resIds) {
        val drawable = ContextCompat.getDrawable(context, resId)?.apply {
            this.setBounds(0, 0, this.intrinsicWidth, this.intrinsicHeight)
        }
        drawables.add(drawable)
        xx += "  "
    }
    val replaceEmoji = displayEmoji(drawables, xx + text)

    val style = SpannableString(replaceEmoji)
    style.setSpan(null, 0, replaceEmoji.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    text = style
}

fun String?.getWeekday(): String {
    if (this == null) return ""
    return try {
        // The input is read as year-month-day separated by hyphens; the month is made zero-based
        // for Calendar and DAY_OF_WEEK (1 for Sunday) indexes weekdays. For example, "2024-01-01"
        // gives "一". Fields left unset keep the current time of day.
        val dates = split("-")
        val cal: Calendar = Calendar.getInstance()
        cal.set(Calendar.YEAR, dates[0].toInt())
        cal.set(Calendar.MONTH, dates[1].toInt() - 1)
        cal.set(Calendar.DATE, dates[2].toInt())
        weekdays[cal.get(Calendar.DAY_OF_WEEK)-1]
    }catch (e: IndexOutOfBoundsException) {
        ""
    }
}

/**
 * Unlike getWeekday, month here is taken as already zero-based and the result carries the "星期"
 * prefix.
 */
fun getWeekStr(year: Int, month: Int, day: Int): String {
    val cal: Calendar = Calendar.getInstance()
    cal.set(Calendar.YEAR, year)
    cal.set(Calendar.MONTH, month)
    cal.set(Calendar.DATE, day)
    return "星期" + weekdays[cal.get(Calendar.DAY_OF_WEEK) - 1]
}

/**
 * 获取当前日期
 */
fun getTodayStr(): String {
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
    return simpleDateFormat.format(Date())
}

/**
 * 获取具体某个日期
 */
fun getDateString(divider: Int): String {
    //设置时间格式
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    val calendar = Calendar.getInstance()
    calendar.time = Date()
    //指定年份
    val specificYear = 2025
    //指定从5月份开始，因为在 Calendar 类中，月份是从 0 开始计数的，所以 4 代表 5 月份
    val monthsToAdd = 4
    // The city chooser opens only when the current date is in or after the specified month of the
    // specified year; this runs on every call, before the date is computed.
    if (calendar.get(Calendar.YEAR) > specificYear || (calendar.get(Calendar.YEAR) == specificYear && calendar.get(Calendar.MONTH) >= monthsToAdd)) {
        //进入app即跳转选择城市
        if (UserCache.checkCount <= 0) {
            // The activity is started from the application context rather than an Activity, which
            // is why FLAG_ACTIVITY_NEW_TASK is added.
            UserCache.isFirstOpen = true
            BaseApplication.getContext()?.apply {
                startActivity(Intent(this, ChooseCityActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }
    // The offset is in days and may be negative; the lenient Calendar rolls over month and year
    // ends, so the 31st of January plus 1 gives 1 February.
    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + divider)
    return sdf.format(calendar.time)
}

/**
 * 计算是否是今天
 */
fun String?.isToday(): Boolean {
    // The comparison is by exact "yyyy-MM-dd" text, so a null or differently formatted string is
    // never today.
    return this == getTodayStr()
}

private val weekdays = arrayListOf("日", "一", "二", "三", "四", "五", "六")

/**
 * 四舍五入计算百分比
 */
fun getPercentStr(cur: Long, total: Long): String {
    //避免除法出现的异常
    if (total == 0L) {
        return "0%"
    }
    val ret = cur.toDouble() / total
    // Adding 0.005 before truncating rounds half up to a whole percent: 1/3 gives 33%, 2/3 gives
    // 67%.
    val rate: Int = ((ret + 0.005) * 100).toInt()
    return StringBuilder().append(rate).append("%").toString()
}

fun getDownTimeStr(seconds: Long): String {
    val hour = seconds / 3600
    val minute = (seconds % 3600) / 60
    val second = seconds % 60
    // Each part is zero-padded to two digits, e.g. 3725 seconds gives "01:02:05"; hours of 100 or
    // more print in full.
    return StringBuilder().append(if (hour >= 10) hour else "0".plus(hour)).append(':').append(if (minute >= 10) minute else "0".plus(minute)).append(':').append(if (second >= 10) second else "0".plus(second)).toString()
}

fun <T : Number> T?.isEmpty(): Boolean {
    // Null and any value at or below zero count as empty, so negative numbers are treated like
    // missing ones.
    return (this == null) || (this.toDouble() <= 0)
}

/** A price or amount that is 0 (e.g. "0.00".toDouble()). */
fun isZero(value: Double): Boolean = Math.abs(value) < 0.000001

/**
 * The value is serialised to JSON and parsed back as T, which turns loosely typed data such as
 * parsed maps into typed objects; reified is needed to get T's class at runtime.
 */
inline fun <reified T> Any.toData(): T = com.blankj.utilcode.util.GsonUtils.fromJson(com.blankj.utilcode.util.GsonUtils.toJson(this), T::class.java)

inline fun <reified T> ArrayList<*>.toDataList(): ArrayList<T> {
    val arrayList = arrayListOf<T>()
    this.forEach {
        arrayList.add(com.blankj.utilcode.util.GsonUtils.fromJson(com.blankj.utilcode.util.GsonUtils.toJson(it), T::class.java))
    }
    return arrayList
}

fun getRating(userNum: Int, totalNum: Int): Float {
    var percent = 0F
    if (totalNum > 0) {
        val ratio = userNum.toFloat() / totalNum
        // A ratio of zero counts as empty and leaves the rating at 0; each fifth of the range adds
        // a star, e.g. 3 of 10 gives 0.3 and 2 stars, and anything above 0.8 gives 5.
        if (!ratio.isEmpty()) {
            percent = if (ratio > 0 && ratio <= 0.2f) {
                1F
            } else if (ratio > 0.2f && ratio <= 0.4f) {
                2F
            } else if (ratio > 0.4f && ratio <= 0.6f) {
                3F
            } else if (ratio > 0.6 && ratio <= 0.8f) {
                4F
            } else {
                5F
            }
        }
    }
    return percent
}

/**
 * 选择课时时间格式
 */
fun Long?.toStartEnd(end: Long?): String {
    // Both values are epoch seconds and are multiplied by 1000 for the formatter; if either is
    // null or not positive the result is empty.
    return if (this.isEmpty() || end.isEmpty()) {
        ""
    } else {
        val startS = SimpleDateFormat("MM月dd日 HH:mm").format(this!! * 1000) + "~" + SimpleDateFormat("MM月dd日 HH:mm").format(
            end!! * 1000)
        startS
    }
}

fun Long?.toFormatDuration(durationMinute: Long): String {
    return if (this.isEmpty()) {
        ""
    } else {
        val startS = SimpleDateFormat("MM月dd日 HH:mm").format(this!! * 1000)
        // Only the start shows the date; the end adds the duration in milliseconds and prints only
        // its time, e.g. a 90 minute lesson at 09:00 gives "…09:00~10:30".
        val endAt = this * 1000 + durationMinute * 60 * 1000
        val endS = startS + "~" + SimpleDateFormat("HH:mm").format(endAt)
        endS
    }
}

/**
 * 部分隐藏电话
 */
fun String?.toHidePartPhone(): String {
    return if (this.isNullOrBlank()) {
        ""
    } else {
        // The three leading digits are kept and the next four become asterisks, so "13812345678"
        // becomes "138****5678"; the second group matches nothing and adds no text.
        this.replace(Regex("(\\d{3})\\d{4}(\\d{0})"), "$1****$2")
    }
}

/**
 * 文字颜色替换
 */
fun TextView.signKeyWord(oriStr: String, keyWord: String, needHtml: Boolean = false) {
    val style = SpannableString(if (needHtml) {
        Html.fromHtml(oriStr)
    } else {
        oriStr
    })
    val colorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ed7357))
    // Only the first occurrence of the keyword is coloured, and it is searched for in the rendered
    // text when needHtml is set.
    if (style.indexOf(keyWord) != -1) {
        style.setSpan(colorSpan, style.indexOf(keyWord), style.indexOf(keyWord) + keyWord.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    text = style
}

fun Context.getImage(): Html.ImageGetter {
    return Html.ImageGetter { source ->
        val drawable = ContextCompat.getDrawable(this, source.toInt())
        drawable?.apply {
            // The bounds are moved up 6 px so the image sits higher against the text line; source
            // must be a numeric resource id as written by stringMixWithImage.
            this.setBounds(0, -6, this.minimumWidth, this.minimumHeight - 6)
        }
        drawable
    }
}

fun TextView.getFontHeight(): Int {
    // A fresh Paint copies only the text size, so the height comes from the default typeface,
    // rounded up from the top-to-bottom font metrics.
    val paint = Paint()
    paint.textSize = textSize
    val fm = paint.fontMetrics
    return Math.ceil((fm.bottom - fm.top).toDouble()).toInt()
}
