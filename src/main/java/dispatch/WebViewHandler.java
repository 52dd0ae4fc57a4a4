/*
 * A main-thread Handler that carries the host's chat requests. Page look is only stored. Visitor
 * details and logout are sent as socket packets. Logout and close both tear down the socket and
 * the shared WebView. Any exception in a request is logged, and the request is then dropped.
 */
package dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import app.download.Logger;
import config.SdkConfig;
import socket.SocketManager;

/**
 * Carries the host's requests to the chat, on the main thread. what: 16 page look (JSON),
 * 32 logout (visitor id), 64 visitor details (JSON), 128 close the chat (answers 263).
 */
public final class WebViewHandler {

    public static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            SocketManager socket = SocketManager.SingletonHolder.instance;
            try {
                switch (msg.what) {
                    case 16:
                        // The text is only stored here and is not checked as JSON.
                        SdkConfig.chatConfig = (String) msg.obj;
                        break;
                    case 32:
                        // The logout packet has to go out before close, because send drops packets
                        // once the socket is closed.
                        socket.send(4, new JSONArray().put(new JSONObject().put("visitorId", msg.obj)));
                        close(socket);
                        break;
                    case 64:
                        // If obj is not JSON object text, the JSONException is caught below and
                        // nothing is sent.
                        socket.send(5, new JSONArray().put(new JSONObject((String) msg.obj)));
                        break;
                    case 128:
                        close(socket);
                        // Posting 263 with "1" makes CallbackHandler call onClose and onClosed.
                        // Logout (32) posts nothing.
                        CallbackHandler.handler.obtainMessage(263, "1").sendToTarget();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Logger.logError(e.getLocalizedMessage());
            }
        }
    };

    /**
     * The flags are reset so the chat counts as neither started nor opened. The view is taken out
     * of its parent before it is destroyed. Setting the field to null lets the next login packet
     * build a new WebView.
     */
    private static void close(SocketManager socket) {
        socket.close();
        SdkConfig.chatStarted = false;
        SdkConfig.chatOpened = false;
        if (SdkConfig.webView != null && SdkConfig.webView.getParent() != null) {
            ((ViewGroup) SdkConfig.webView.getParent()).removeView(SdkConfig.webView);
        }
        if (SdkConfig.webView != null) {
            SdkConfig.webView.destroy();
        }
        SdkConfig.webView = null;
    }

    private WebViewHandler() {
    }
}
