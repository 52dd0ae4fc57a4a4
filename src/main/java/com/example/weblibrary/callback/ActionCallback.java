package com.example.weblibrary.callback;

/**
 * 聊天界面 Action 事件监听
 */
public interface ActionCallback {

    /**
     * Stored by WebChat.openChat, which may pass null.
     */
    void onAction();

}
