// Stand-in for the replay player's settings (com.baijiayun.videoplayer.ui.bean), not served.
package com.baijiayun.videoplayer.ui.bean;

public class VideoPlayerConfig {
    public boolean isLandscape;
    public String userName = "";
    public String userId = "";
}
