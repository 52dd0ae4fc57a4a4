/*
 * Bridge object whose public methods JavaScript in a WebView can call. clearUnreadNum, talkInfo
 * and getQuitState forward the page's string unchanged as messages 262, 261 and 263 to the shared
 * CallbackHandler.handler, so the work runs on that handler's thread rather than the JavaScript
 * bridge thread. emitMsg instead checks a JSON packet and emits it on the shared SocketManager
 * socket when one is connected.
 */
package com.example.weblibrary.ChatExchange;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.socket.client.Socket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.download.Logger;
import dispatch.CallbackHandler;
import socket.SocketManager;

public class JSAndroid {


    /**
     * Accepts calls from the page and discards them.
     */
    @JavascriptInterface
    public void print(String msg) {
    }

    @JavascriptInterface
    public void clearUnreadNum(String content) {
        // The static handler must already exist when the page calls this, since a null handler
        // fails before any message is built.
        Handler handler = CallbackHandler.handler;
        Message msg = handler.obtainMessage();
        msg.what = 262;
        msg.obj = content;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void talkInfo(String content) {
        Handler handler = CallbackHandler.handler;
        Message msg = handler.obtainMessage();
        msg.what = 261;
        msg.obj = content;
        handler.sendMessage(msg);
    }


    @JavascriptInterface
    public void getQuitState(String content) {
        Handler handler = CallbackHandler.handler;
        Message msg = handler.obtainMessage();
        msg.what = 263;
        msg.obj = content;
        handler.sendMessage(msg);
    }


    @JavascriptInterface
    public void emitMsg(String jsonData) {

        Logger.logInfo("emitMsg: " + jsonData);

        JsonParser parser = new JsonParser();

        JSONObject jsonObject1 = new JSONObject();
        try {
            // Input must be a JSON object holding version, packageType, packageId, clientId and body;
            // input that cannot be read is logged and dropped below.
            JsonObject parse = parser.parse(jsonData).getAsJsonObject();

            jsonObject1.put("version", parse.get("version").getAsInt());
            jsonObject1.put("packageType", parse.get("packageType").getAsInt());
            jsonObject1.put("packageId", parse.get("packageId").getAsString());
            jsonObject1.put("clientId", parse.get("clientId").getAsString());
            // The body array is turned back into JSON text by Gson and parsed again as an org.json
            // JSONArray, so the whole payload goes out as org.json types.
            jsonObject1.put("body", new JSONArray(parse.getAsJsonArray("body").toString()));
            SocketManager socketManager = SocketManager.SingletonHolder.instance;
            // When not connected the packet is dropped with no retry; the null check inside the
            // lock covers a socket that is gone after connected was read.
            if (socketManager.connected) {
                synchronized (socketManager.lock) {
                    Socket socket = socketManager.socket;
                    if (socket != null) {
                        socket.emit("com_eiisys_sdk", jsonObject1);
                    }
                }
            }
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            Logger.logError(e.getLocalizedMessage());
        }
    }


}
