/*
 * Receives chat text through onMessage and a close notice through onClose.
 */
package com.example.weblibrary.callback;

public interface ChatCallback {

    void onMessage(String msg);

    void onClose();
}
