// Stand-in for UMeng push (com.umeng.umsdk:push), which can't be had here: it registers nothing
// and only keeps the settings the app gives it.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;
    private boolean pullUpEnable = true;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public void setPullUpEnable(boolean enable) {
        pullUpEnable = enable;
    }
}
