package com.telnovel.ktwing.ext

import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/** The short names some callers use for [ToastUtil]. */
object e {
    fun o(context: Context?, msg: String?) = ToastUtil.show(context, msg)
    @JvmName("oOn")
    fun Context.o(msg: String?) = ToastUtil.show(this, msg)
    fun Fragment.u(msg: String?) = ToastUtil.toast(this, msg)
    fun Context.n(@StringRes resId: Int) = ToastUtil.toastRes(this, resId)
}

typealias e_2 = e
