// Stand-in for the live SDK's dp helpers (com.baijiayun.bjyutils.kt), not served.
package com.baijiayun.bjyutils.kt

import android.content.res.Resources

fun Float.getDp(): Float = this * Resources.getSystem().displayMetrics.density

fun Int.getDp(): Int = (toFloat().getDp() + 0.5f).toInt()

@JvmName("dpOf")
fun getDp(value: Int): Int = value.getDp()

val Int.dp: Int
    @JvmName("dp") get() = getDp()
