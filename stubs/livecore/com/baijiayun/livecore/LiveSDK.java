// Stand-in for the live-class SDK core's entry point (com.baijiayun.livecore.LiveSDK), which is not
// served: it keeps the application and the environment prefix the app sets, and starts nothing.
package com.baijiayun.livecore;

import android.app.Application;

public final class LiveSDK {
    /** The customer prefix of the live service's addresses, set before entering a room. */
    public static String customEnvironmentPrefix = "";

    private static Application application;

    private LiveSDK() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
