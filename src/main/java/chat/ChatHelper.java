package chat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.LinearLayout;

import com.example.weblibrary.Bean.WebProphetMessage;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

import app.download.CachePaths;
import app.download.DownloadListeners;
import app.download.DownloadManager;
import app.download.Logger;
import app.download.PermissionUtils2;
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
            for (WebProphetMessage message : prophetList) {
                manager.send(2, new JSONArray().put(new JSONObject(new Gson().toJson(message))));
            }
        } catch (Exception e) {
            Logger.logError(e.getLocalizedMessage());
        }
        SdkConfig.chatOpened = true;
        SdkConfig.webView.setDownloadListener((url, agent, disposition, mime, length) ->
                download(context, url, URLUtil.guessFileName(url, disposition, mime)));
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

    /** A file the chat page offers: saved in the cache directory, once storage may be written (request 260). */
    private void download(Context context, String url, String name) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (context instanceof Activity && !PermissionUtils2.checkPermission((Activity) context, permission)) {
            PermissionUtils2.showRationale((Activity) context, 260, permission);
            return;
        }
        String path = CachePaths.getCacheDirectory(context) + File.separator + name;
        DownloadManager.SingletonHolder.instance.startDownload(url, path, new DownloadListeners.Listener() {
            @Override
            public void onProgress(int percent, long currentTotal) {
                Logger.logInfo("download " + name + ": " + percent + "%");
            }

            @Override
            public void onSuccess(String cachePath) {
                Logger.logInfo("downloaded " + cachePath);
            }

            @Override
            public void onFailure() {
                Logger.logError("download failed: " + url);
            }
        });
    }
}
