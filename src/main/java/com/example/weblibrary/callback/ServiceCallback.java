/*
 * Service listener for load finished, success content and error codes.
 */
package com.example.weblibrary.callback;

/**
 * 服务消息监听
 */
public interface ServiceCallback {

    void onLoadFinish();

    void onSuccess(String content);

    void onError(String code);

}
