package com.example.weblibrary.callback;

/**
 * 消息监听: the chat page's talkInfo (new messages, as LastMsg JSON) and clearUnreadNum.
 */
public interface MessageListener {

    void onNewMessage(String content);

    void onUnreadMessageClear(String content);
}
