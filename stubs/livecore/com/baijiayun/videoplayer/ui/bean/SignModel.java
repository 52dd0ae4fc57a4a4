// Stand-in for the replay UI's sign-in point (com.baijiayun.videoplayer.ui.bean), not served.
package com.baijiayun.videoplayer.ui.bean;

public class SignModel {
    /** Seconds into the video. */
    public int seconds;

    public SignModel(int seconds) {
        this.seconds = seconds;
    }
}
