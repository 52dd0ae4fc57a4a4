/*
 * Public entry point of the chat SDK, reached as one singleton that owns a ChatHelper. init must
 * run first: it stores the chat callback, account ids and Context in SdkConfig and
 * CallbackHandler, then signals message 256. Later calls record callbacks in the shared
 * CallbackHandler and either delegate to the helper or post codes 32 and 128 to
 * WebViewHandler.handler, while openChat requires SdkConfig.webView to exist. The builder getters
 * return the shared ChatConfigBuilder and VisitorConfigBuilder.
 */
package com.example.weblibrary.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.example.weblibrary.Bean.WebProphetMessage;
import com.example.weblibrary.callback.ActionCallback;
import com.example.weblibrary.callback.ChatCallback;
import com.example.weblibrary.callback.MessageListener;
import com.example.weblibrary.callback.ServiceCallback;
import com.example.weblibrary.callback.StateCallback;

import java.util.List;

import app.download.Logger;
import chat.ChatHelper;
import config.SdkConfig;
import dispatch.CallbackHandler;
import dispatch.WebViewHandler;

/**
 * 初始化，登录
 */
public class WebChat {

    private final ChatHelper helper;

    public static WebChat getInstance() {
        return SingletonHolder.getInstance();
    }

    private WebChat() {
        helper = new ChatHelper();
    }

    /**
     * 聊天配置信息
     *
     * @return
     */
    public ChatConfigBuilder getChatConfigBuilder() {
        return ChatConfigBuilder.getInstance();
    }

    public String getVersion() {
        return "v3.4_220901";
    }

    public VisitorConfigBuilder createVisitorBuilder(String albumID, String userId) {
        return VisitorConfigBuilder.create(albumID, userId);
    }

    /**
     * 初始化，登录,必须首先执行此方法
     *  @param tenant: 登录的账号ID
     * @param clientId     客户id(唯一)
     * @param showInfoIcon
     * @param context
     * @param callback     回调
     */
    public void init(String tenant, String clientId, boolean showInfoIcon, Context context, ChatCallback callback) {
        // Rejected before any static state changes, so a failed call leaves earlier settings
        // intact.
        if (context == null) {
            throw new IllegalArgumentException("context is null !");
        }
        CallbackHandler.SingletonHolder.instance.chatCallback = callback;
        // A null tenant or clientId keeps the value from an earlier init instead of clearing it.
        if (tenant != null) {
            SdkConfig.tenant = tenant;
        }
        if (clientId != null) {
            SdkConfig.clientId = clientId;
        }
        SdkConfig.showInfoIcon = showInfoIcon;
        SdkConfig.context = context;
        // Created once, on the first init; Handler() binds to the calling thread's Looper, so the
        // first init must run on a thread that has one.
        if (helper.handler == null) {
            helper.handler = new Handler();
        }
        String packageName;
        try {
            packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
            packageName = null;
        }
        SdkConfig.packageName = packageName;
        SdkConfig.fileProvider = SdkConfig.packageName + ".KFFileProvider";
        Logger.logInfo("fileProvider: " + SdkConfig.fileProvider);
        String appName;
        try {
            // An app whose label is a literal string has labelRes 0, getString then throws, and
            // the catch sets appName to an empty string.
            int labelRes = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.logError(e.getLocalizedMessage());
            appName = "";
        }
        SdkConfig.appName = appName;
        Logger.logInfo("appName: " + SdkConfig.appName);
        // getIdentifier returns 0 when the app has no such drawable; this overwrites any value set
        // earlier through ChatConfigBuilder.setBackIconRes.
        SdkConfig.backIconRes = context.getResources().getIdentifier("ic_arrow_back_20dp", "drawable", context.getPackageName());
        CallbackHandler.handler.sendEmptyMessage(256);
    }

    /**
     * 退出登录
     *
     * @param logout
     */
    public void logout(String logout) {
        Handler handler = WebViewHandler.handler;
        Message message = handler.obtainMessage();
        message.what = 32;
        message.obj = logout;
        handler.sendMessage(message);
        // Clearing the service callback after posting means a later startChat must pass a callback
        // again to be notified.
        CallbackHandler.SingletonHolder.instance.serviceCallback = null;
    }

    /**
     * 渠道Id
     *  @param channelId: 此画面的渠道Id
     *
     * @param callback    回调
     */
    public void startChat(String channelId, ServiceCallback callback) {
        // A null callback keeps the earlier service callback rather than removing it.
        if (callback != null) {
            CallbackHandler.SingletonHolder.instance.serviceCallback = callback;
        }
        SdkConfig.chatStarted = true;
        helper.startChat(channelId);
    }

    /**
     * 拉取访客的消息, answered through the MessageListener
     *
     * @param visitorId
     */
    public void getMessageList(String visitorId) {
        helper.getMessageList(visitorId);
    }

    /**
     * 聊天状态回调
     *
     * @param callback
     */
    public void setStateCallback(StateCallback callback) {
        CallbackHandler.SingletonHolder.instance.stateCallback = callback;
        // With chat started, message 128 goes to the web view handler; otherwise the callback
        // hears onClosed at once, so it must not be null in that branch, and any kept WebView is
        // torn down.
        if (SdkConfig.chatStarted) {
            WebViewHandler.handler.sendEmptyMessage(128);
        } else {
            callback.onClosed();
            SdkConfig.chatOpened = false;
            WebView webView = SdkConfig.webView;
            if (webView != null) {
                // The WebView's parent is cast to LinearLayout, so it must be attached to one or
                // not attached at all; it is removed before destroy is called, and the reference
                // is cleared so openChat sees no view.
                LinearLayout weblib = (LinearLayout) webView.getParent();
                if (weblib != null) {
                    weblib.removeView(SdkConfig.webView);
                }
                SdkConfig.webView.clearCache(false);
                SdkConfig.webView.destroy();
                SdkConfig.webView = null;
            }
        }
    }

    /**
     * 消息监听
     *
     * @param callback
     */
    public void setMessageListener(MessageListener callback) {
        CallbackHandler.SingletonHolder.instance.messageListener = callback;
    }

    /**
     * 清除消息监听
     */
    public void clearMessageListener() {
        CallbackHandler.SingletonHolder.instance.messageListener = null;
    }


    /**
     * 设置用户信息（可选）
     *
     * @param name
     * @param info
     */
    public void setUserInfo(String name, String info) {
        // Null arguments leave the earlier values in place.
        if (name != null) {
            SdkConfig.userName = name;
        }
        if (info != null) {
            SdkConfig.userInfo = info;
        }
    }

    /**
     * 打开聊天页面
     *
     * @param cust_name:  客户名字
     * @param custom_info:
     * @param u_cust_id:  用户自定义Id
     * @param context:    Activity 实例
     * @param prophetList:欠按语数据
     * @param callback:   回调
     */
    public void openChat(String cust_name, String custom_info, String u_cust_id, Context context, List<WebProphetMessage> prophetList, @Nullable ActionCallback callback) {
        // Without a WebView the chat cannot open and the user gets a short toast asking to log in
        // first; the action callback, possibly null, is stored only on the success path.
        if (SdkConfig.webView != null) {
            CallbackHandler.SingletonHolder.instance.actionCallback = callback;
            helper.openChat(cust_name, custom_info, u_cust_id, context, prophetList);
        } else {
            Toast.makeText(context, "请先登录服务", Toast.LENGTH_SHORT).show();
        }
    }

    public static class SingletonHolder {
        private static final WebChat instance = new WebChat();

        public static WebChat getInstance() {
            return instance;
        }

        private SingletonHolder() {
        }
    }

}
