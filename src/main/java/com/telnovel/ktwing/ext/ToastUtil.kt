package com.telnovel.ktwing.ext

import android.app.Application
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/**
 * Short toasts. [show] does the work; the other names are the forms callers use.
 */
object ToastUtil {

    private var app: Application? = null

    fun init(application: Application) {
        app = application
    }

    /** Shows [msg] with [context], or with the application when the context is null. */
    fun show(context: Context?, msg: String?) {
        val c = context ?: app ?: return
        Toast.makeText(c, msg ?: "", Toast.LENGTH_SHORT).show()
    }

    fun toast(context: Context?, msg: String?) = show(context, msg)

    fun toast(fragment: Fragment, msg: String?) = show(fragment.context, msg)

    fun showToast(context: Context?, msg: String?) = show(context, msg)

    fun showToast(fragment: Fragment, msg: String?) = show(fragment.context, msg)

    @JvmName("showToastOn")
    fun Context.showToast(msg: String?) = show(this, msg)

    fun showAppToast(msg: String?) = show(null, msg)

    fun showViewToast(view: View, msg: String?) = show(view.context, msg)

    fun toastRes(context: Context?, @StringRes resId: Int) =
        show(context, (context ?: app)?.getString(resId))

    fun toastRes(fragment: Fragment, @StringRes resId: Int) = toastRes(fragment.context, resId)
}
