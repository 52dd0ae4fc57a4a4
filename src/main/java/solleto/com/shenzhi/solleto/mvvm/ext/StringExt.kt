package solleto.com.shenzhi.solleto.mvvm.ext

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.util.regex.Pattern

fun String?.nullToEmpty() :String{
    return if(this == null || isEmpty())"" else this}

/**
 * Needs exactly 11 digits, a listed three-digit prefix plus eight more; the pattern is recompiled
 * on each call.
 */
fun String.isChinaLandTeleNumber() : Boolean{
 val mobile_pattern =  "^((13[0-9])|(15[0-35-9])|(18[0-9])|(17[0-8])|(147|145))\\d{8}$";
 val pattern = Pattern.compile(mobile_pattern);
    val matcher = pattern.matcher(this)
   return matcher.matches();
}

//密码 8-32位，大写字母、小写字母、数字、符号至少三种组合
val passType32 = "^(?![a-zA-Z]+$)(?![A-Z0-9]+$)(?![A-Z\\W_]+$)(?![a-z0-9]+$)(?![a-z\\W_]+$)(?![0-9\\W_]+$)[a-zA-Z0-9\\W_]{8,32}$"

/**
 * The lookaheads reject strings made of only one or two of the classes upper, lower, digit and
 * symbol, and the length must be 8 to 32.
 */
fun String.legalPass32(): Boolean {
    val regex = Regex(passType32)
    return this.matches(regex)
}




fun String.getHTML():String{
    return "file:///android_asset/${this}"
}

/**
 * Needs at least 11 characters, otherwise substring throws; "13812345678" becomes "138****5678".
 */
fun String.hideTele(): String {
    val prefix = this.substring(0,3)
    val signfix = this.substring(7,11)
    return "${prefix}****${signfix}"
}

/**
 * Invalid Base64 throws inside decode and yields null, and so do bytes that BitmapFactory can't
 * decode.
 */
fun String.decodeBase64ToBitmap(): Bitmap? {
    var base64Pic = this
    return try {
        val decode = android.util.Base64.decode(base64Pic, Base64.DEFAULT)
        BitmapFactory.decodeByteArray(decode, 0, decode.size)
    }catch (e:Exception){
        e.printStackTrace()
        null
    }

}
