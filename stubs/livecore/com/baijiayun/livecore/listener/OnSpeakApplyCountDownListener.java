// Stand-in for the live SDK's speak-apply countdown callback (com.baijiayun.livecore.listener).
package com.baijiayun.livecore.listener;

public interface OnSpeakApplyCountDownListener {
    void onTimeCountDown(int current, int total);

    void onTimeOut();
}
