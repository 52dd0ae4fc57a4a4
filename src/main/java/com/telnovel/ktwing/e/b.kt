package com.telnovel.ktwing.e

import android.content.Intent
import com.telnovel.ktwing.helper.IntentHelper

/** Short name some callers use for [IntentHelper.fillIntentArguments]; `b.a` is the object itself. */
object b {
    val a get() = this
    fun a(intent: Intent, params: Array<out Pair<String, Any?>>) =
        IntentHelper.fillIntentArguments(intent, params)
}
