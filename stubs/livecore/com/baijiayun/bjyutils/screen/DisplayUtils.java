// Stand-in for the live SDK's screen helper (com.baijiayun.bjyutils.screen), not served.
package com.baijiayun.bjyutils.screen;

import android.content.Context;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int getScreenHeightPixels(Context c) {
        return c.getResources().getDisplayMetrics().heightPixels;
    }
}
