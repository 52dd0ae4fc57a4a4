// Stand-in for the replay SDK's outline point (com.baijiayun.playback.bean.roomOutline), not served.
package com.baijiayun.playback.bean.roomOutline;

public class RoomOutlineBean {
    public String title;
    public long offsetTimeStampMs;

    public RoomOutlineBean(String title, long offsetTimeStampMs) {
        this.title = title;
        this.offsetTimeStampMs = offsetTimeStampMs;
    }
}
