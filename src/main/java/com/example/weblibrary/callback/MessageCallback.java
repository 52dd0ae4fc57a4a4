/*
 * Single-method listener that receives some content as a string.
 */
package com.example.weblibrary.callback;

/**
 * 消息回调
 */
public interface MessageCallback {

    void onReceive(String content);
}
