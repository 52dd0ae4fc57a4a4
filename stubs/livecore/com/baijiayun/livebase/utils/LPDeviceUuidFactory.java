// Stand-in for the live SDK's device id (com.baijiayun.livebase.utils), not served: a random UUID
// made once and kept in the app's preferences.
package com.baijiayun.livebase.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class LPDeviceUuidFactory {
    private static final LPDeviceUuidFactory INSTANCE = new LPDeviceUuidFactory();

    public static LPDeviceUuidFactory getInstance() {
        return INSTANCE;
    }

    public synchronized UUID getDeviceUuid(Context context) {
        SharedPreferences p = context.getSharedPreferences("lp_device", Context.MODE_PRIVATE);
        String id = p.getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            p.edit().putString("uuid", id).apply();
        }
        return UUID.fromString(id);
    }
}
