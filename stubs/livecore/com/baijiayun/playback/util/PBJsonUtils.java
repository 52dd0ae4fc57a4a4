// Stand-in for the replay SDK's JSON helper (com.baijiayun.playback.util), not served: Gson.
package com.baijiayun.playback.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public final class PBJsonUtils {
    private static final Gson GSON = new Gson();

    private PBJsonUtils() {
    }

    public static String toString(Object o) {
        return GSON.toJson(o);
    }

    public static Object parseString(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
