package com.telnovel.ktwing.intent

import android.app.Application

/** Keeps the application for the intent-extra helpers of this package. */
object ExtraSetup {

    var application: Application? = null
        private set

    fun setup(application: Application) {
        this.application = application
    }
}
