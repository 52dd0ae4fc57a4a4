package chat;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.weblibrary.Bean.WebProphetMessage;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import app.download.Logger;
import config.SdkConfig;
import dispatch.CallbackHandler;
import socket.SocketManager;
import socket.SocketStartTask;

/**
 * Talks to the chat server for WebChat: login (startChat), the visitor's messages, and the chat
 * page (openChat).
 */
public final class ChatHelper {
    /** Made by the first WebChat.init, on its thread. */
    public Handler handler;

    /** Connects and logs in as the given visitor ("" for a new one); the answer reaches ServiceCallback. */
    public void startChat(String channelId) {
        SdkConfig.visitorId = channelId;
        SocketManager manager = SocketManager.SingletonHolder.instance;
        manager.executor.execute(new SocketStartTask(manager));
    }

    /** Asks for the visitor's messages; they reach MessageListener.onNewMessage as LastMsg JSON. */
    public void getMessageList(String visitorId) {
        try {
            SocketManager.SingletonHolder.instance.send(3, new JSONArray().put(new JSONObject().put("visitorId", visitorId)));
        } catch (Exception e) {
            Logger.logError(e.getLocalizedMessage());
        }
    }

    /** Sends the prophet messages for the visitor and shows the chat page until it is closed. */
    public void openChat(String custName, String customInfo, String uCustId, Context context, List<WebProphetMessage> prophetList) {
        SocketManager manager = SocketManager.SingletonHolder.instance;
        try {
            manager.send(5, new JSONArray().put(new JSONObject().put("name", custName).put("custom_info", customInfo).put("u_cust_id", uCustId)));
            for (WebProphetMessage message : prophetList) {
                manager.send(2, new JSONArray().put(new JSONObject(new Gson().toJson(message))));
            }
        } catch (Exception e) {
            Logger.logError(e.getLocalizedMessage());
        }
        SdkConfig.chatOpened = true;
        SdkConfig.webView.loadUrl(SdkConfig.serverUrl + "chat/" + SdkConfig.visitorId);
        LinearLayout page = new LinearLayout(context);
        page.addView(SdkConfig.webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.setContentView(page);
        dialog.setOnDismissListener(d -> {
            page.removeAllViews();
            SdkConfig.chatOpened = false;
            if (CallbackHandler.SingletonHolder.instance.actionCallback != null) {
                CallbackHandler.SingletonHolder.instance.actionCallback.onAction();
            }
        });
        dialog.show();
    }
}
