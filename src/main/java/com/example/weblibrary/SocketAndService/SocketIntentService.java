/*
 * IntentService whose only work is to hand a new SocketStartTask for the shared SocketManager to
 * that manager's executor. onHandleIntent runs on the service's worker thread but returns at once,
 * so connection work runs on the executor, and each start intent submits one more task.
 */
package com.example.weblibrary.SocketAndService;

import android.app.IntentService;
import android.content.Intent;

import socket.SocketManager;
import socket.SocketStartTask;

import app.download.Logger;

/**
 * 启动 Socket 服务 IntentService
 */
public class SocketIntentService extends IntentService {

    public SocketIntentService() {
        super("SocketIntentService");
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.logInfo("SocketService SocketIntentService开启");
    }

    @Override
    public final void onHandleIntent(Intent inte) {
        Logger.logInfo("SocketService SocketIntentService收到启动服务指令");
        SocketManager socketManager = SocketManager.SingletonHolder.instance;
        socketManager.executor.execute(new SocketStartTask(socketManager));
    }

    @Override
    public final void onDestroy() {
        Logger.logInfo("SocketService SocketIntentService关闭");
        super.onDestroy();
    }

}
