/*
 * Passes the Application first to ExtraSetup.setup and then to ToastUtil.init, in that order.
 */
package com.telnovel.ktwing

import android.app.Application
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.intent.ExtraSetup

object WingInstaller {

    fun initialize(application: Application) {
        ExtraSetup.setup(application)
        ToastUtil.init(application)
    }

}
