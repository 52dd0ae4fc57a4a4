// Stand-in for the replay SDK's album entry (com.baijiayun.videoplayer.bean), not served.
package com.baijiayun.videoplayer.bean;

public class AlbumInfoModel {
    public String videoUnique;
    public String title;
    /** Given once the video's play info is loaded. */
    public String playerToken;
}
