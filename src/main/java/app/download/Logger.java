/*
 * Writes info and error messages to the Android log under one fixed tag, only while
 * SdkConfig.logEnabled is true.
 */
package app.download;

import android.util.Log;

import config.SdkConfig;

public final class Logger {

    public static void logInfo(String message) {
        if (SdkConfig.logEnabled) {
            Log.i("chromium_library", message);
        }
    }

    public static void logError(String message) {
        if (SdkConfig.logEnabled) {
            Log.e("chromium_library", message);
        }
    }
}
