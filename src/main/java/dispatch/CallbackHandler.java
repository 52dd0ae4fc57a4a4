/*
 * Takes events posted from any thread and runs them on the main thread. handleMessage passes the
 * message code and the text of msg.obj to dispatch. Dispatch calls whichever host callbacks are
 * set. Server packets (257) are parsed, a login creates the shared chat WebView, and a message
 * list is sent on again as 261. Codes 256 and any others are only logged.
 */
package dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.example.weblibrary.ChatExchange.JSAndroid;
import com.example.weblibrary.callback.ActionCallback;
import com.example.weblibrary.callback.ChatCallback;
import com.example.weblibrary.callback.MessageListener;
import com.example.weblibrary.callback.ServiceCallback;
import com.example.weblibrary.callback.StateCallback;

import org.json.JSONObject;

import app.download.Logger;
import config.SdkConfig;

/**
 * Hands the chat's events to the host's callbacks, on the main thread. what: 256 init done,
 * 257 a packet from the chat server, 258 connection failed, 261 talkInfo, 262 clearUnreadNum,
 * 263 quit state ("1" closed).
 */
public final class CallbackHandler {
    /**
     * The host sets these directly. Any of them may be null, and every call checks for that first,
     * so an event with no listener is simply dropped.
     */
    public ChatCallback chatCallback;
    public ServiceCallback serviceCallback;
    public StateCallback stateCallback;
    public MessageListener messageListener;
    public ActionCallback actionCallback;

    /**
     * Built on the main Looper, so socket threads can post here and the callbacks still run on the
     * main thread. A null obj reaches dispatch as null.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            SingletonHolder.instance.dispatch(msg.what, msg.obj == null ? null : msg.obj.toString());
        }
    };

    /**
     * With 261, chatCallback is called before messageListener when both are set.
     */
    void dispatch(int what, String content) {
        Logger.logInfo("callback " + what + ": " + content);
        switch (what) {
            case 257:
                packet(content);
                break;
            case 258:
                if (serviceCallback != null) serviceCallback.onError(content);
                break;
            case 261:
                if (chatCallback != null) chatCallback.onMessage(content);
                if (messageListener != null) messageListener.onNewMessage(content);
                break;
            case 262:
                if (messageListener != null) messageListener.onUnreadMessageClear(content);
                break;
            case 263:
                // The check is null-safe. Any other content, including null or "0", falls through
                // to stateCallback.onOpen.
                if ("1".equals(content)) {
                    if (chatCallback != null) chatCallback.onClose();
                    if (stateCallback != null) stateCallback.onClosed();
                } else if (stateCallback != null) {
                    stateCallback.onOpen();
                }
                break;
            default:
                break;
        }
    }

    /** packageType 1: logged in (body [{visitorId}]); 3: the visitor's messages (body [LastMsg]); 9: error. */
    private void packet(String content) {
        // Any parse failure is logged and ends handling. This includes a missing body or
        // packageType, and also an empty body, which leaves body null so getString throws.
        try {
            JSONObject packet = new JSONObject(content);
            JSONObject body = packet.getJSONArray("body").optJSONObject(0);
            switch (packet.getInt("packageType")) {
                case 1:
                    SdkConfig.visitorId = body.getString("visitorId");
                    // A WebView has to be created on the main thread, which this handler runs on.
                    // The view is made only once. After WebViewHandler.close sets it to null, the
                    // next login makes a new one.
                    if (SdkConfig.webView == null && SdkConfig.context != null) {
                        WebView web = new WebView(SdkConfig.context);
                        web.getSettings().setJavaScriptEnabled(true);
                        // The page's JavaScript reaches JSAndroid under the name "android".
                        web.addJavascriptInterface(new JSAndroid(), "android");
                        SdkConfig.webView = web;
                    }
                    if (serviceCallback != null) {
                        serviceCallback.onSuccess(SdkConfig.visitorId);
                        serviceCallback.onLoadFinish();
                    }
                    break;
                case 3:
                    // Only the first body element is passed on. For example,
                    // {"packageType":3,"body":[{"a":1}]} reaches the listeners as 261 with
                    // "{"a":1}".
                    dispatch(261, body.toString());
                    break;
                case 9:
                    // optString returns "" when the error body has no msg.
                    if (serviceCallback != null) serviceCallback.onError(body.optString("msg"));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.logError(e.getLocalizedMessage());
        }
    }

    /**
     * The JVM creates instance only when this holder class is first used, and it does so only
     * once.
     */
    public static class SingletonHolder {
        public static final CallbackHandler instance = new CallbackHandler();
    }
}
