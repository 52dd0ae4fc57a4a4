// Stand-in for the live SDK's theme lookup (com.baijiayun.livebase.utils), not served.
package com.baijiayun.livebase.utils;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeDataUtil {
    private ThemeDataUtil() {
    }

    /** The colour the context's theme gives the attribute; white when the theme has none. */
    public static int getColorFromThemeConfigByAttrId(Context context, int attrId) {
        TypedValue v = new TypedValue();
        if (!context.getTheme().resolveAttribute(attrId, v, true)) return 0xFFFFFFFF;
        return v.resourceId != 0 ? context.getResources().getColor(v.resourceId, context.getTheme()) : v.data;
    }
}
