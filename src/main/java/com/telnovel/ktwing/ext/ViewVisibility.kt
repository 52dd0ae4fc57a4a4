/*
 * Extension functions for View visibility. Every named form, whether for one view or several, ends
 * in a call to visibility(Int).
 */
@file:JvmName("ViewVisibility")

package com.telnovel.ktwing.ext

import android.view.View

/** Sets the visibility of the view; the other names below call this. */
fun View.visibility(value: Int) {
    visibility = value
}

fun View.visible() = visibility(View.VISIBLE)
fun View.gone() = visibility(View.GONE)
fun View.invisible() = visibility(View.INVISIBLE)
fun View.isVisible(): Boolean = visibility == View.VISIBLE

fun View.show() = visible()
fun View.hide() = gone()
fun View.showView() = visible()
fun View.hideView() = gone()
fun View.innerVisibility() = visible()

/**
 * Views are changed in the order given, and with no arguments nothing happens.
 */
fun show(vararg views: View) = views.forEach { it.visible() }
fun hide(vararg views: View) = views.forEach { it.gone() }
