// Stand-in for the live SDK's package/device info helper (com.baijiayun.bjyutils), not served.
package com.baijiayun.bjyutils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public final class PackageInfoUtils {
    private PackageInfoUtils() {
    }

    public static String getPackageName(Context c) {
        return c.getPackageName();
    }

    public static String getAppName(Context c) {
        return String.valueOf(c.getApplicationInfo().loadLabel(c.getPackageManager()));
    }

    private static PackageInfo info(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new PackageInfo();
        }
    }

    public static String getVersionName(Context c) {
        return info(c).versionName;
    }

    public static int getVersionCode(Context c) {
        return info(c).versionCode;
    }

    public static String getCellularOperatorType(Context c) {
        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    /** Pixels, as "width*height". */
    public static String getScreenResolution(Context c) {
        DisplayMetrics m = c.getResources().getDisplayMetrics();
        return m.widthPixels + "*" + m.heightPixels;
    }

    /** Density-independent points, as "width*height". */
    public static String getScreenPointSize(Context c) {
        DisplayMetrics m = c.getResources().getDisplayMetrics();
        return Math.round(m.widthPixels / m.density) + "*" + Math.round(m.heightPixels / m.density);
    }
}
