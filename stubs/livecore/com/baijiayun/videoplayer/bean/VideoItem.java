// Stand-in for the replay SDK's video information (com.baijiayun.videoplayer.bean), not served.
package com.baijiayun.videoplayer.bean;

public class VideoItem {
    /** The slides and captions shown beside the video; null when it has none. */
    public TripartiteScreen tripartiteScreen;
}
