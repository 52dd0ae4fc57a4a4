// Stand-in for UMeng push (com.umeng.umsdk:push), which can't be had here: the screen that a
// tapped vendor-channel notification opens. It reads the message that its intent carries as JSON
// in the extra "body" and hands it to onMessage once created; with no message it does nothing.
package com.umeng.message;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengNotifyClickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String body = getIntent().getStringExtra("body");
        if (body == null) return;
        try {
            UMessage message = new UMessage(new JSONObject(body));
            new Handler(Looper.getMainLooper()).post(() -> onMessage(message));
        } catch (JSONException e) {
            Log.w("UmengNotifyClick", "unreadable push message", e);
        }
    }

    public void onMessage(UMessage message) {
    }
}
