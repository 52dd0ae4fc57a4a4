// Stand-in for UMeng push (com.umeng.umsdk:push), which can't be had here: a push message, read
// from its JSON form; extra holds its "extra" key/value pairs.
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {
    public final JSONObject raw;
    public final Map<String, String> extra = new HashMap<>();

    public UMessage(JSONObject json) {
        raw = json;
        JSONObject ex = json.optJSONObject("extra");
        if (ex == null) return;
        for (Iterator<String> keys = ex.keys(); keys.hasNext(); ) {
            String key = keys.next();
            extra.put(key, ex.optString(key));
        }
    }
}
