/*
 * Listener for chat opening and closing; WebChat.setStateCallback stores it.
 */
package com.example.weblibrary.callback;

/**
 * 状态回调
 */
public interface StateCallback {

    void onOpen();

    void onClosed();

}
