/*
 * Logs under one fixed tag. logE always prints, and logI prints only when isDebug is true.
 */
package solleto.com.shenzhi.solleto.utils

import android.util.Log

object MyLog {
    private val isDebug = false
    fun logE(msg: Any?) {
        Log.e("myTag", msg.toString())
    }

    fun logI(msg: Any?) {
        if (isDebug) {
            Log.i("myTag", msg.toString())
        }
    }
}
