// Stand-in for the BRTC engine's thread helper (org.jaltavia.sdk.utils.HandlerManager), not served:
// runs a task on the main thread, at once when already on it.
package org.jaltavia.sdk.utils;

import android.os.Handler;
import android.os.Looper;

public final class HandlerManager {
    private static final HandlerManager INSTANCE = new HandlerManager();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static HandlerManager instance() {
        return INSTANCE;
    }

    public void runTaskOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else main.post(task);
    }
}
