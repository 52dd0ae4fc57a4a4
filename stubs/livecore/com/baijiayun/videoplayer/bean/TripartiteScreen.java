// Stand-in for the replay SDK's three-screen data (com.baijiayun.videoplayer.bean): the outline
// entries of a video, each at a time.
package com.baijiayun.videoplayer.bean;

import java.util.ArrayList;
import java.util.List;

public class TripartiteScreen {
    public final Txt txt = new Txt();

    public static class Txt {
        public List<Content> content = new ArrayList<>();
    }

    public static class Content {
        /** Seconds into the video. */
        public int time;
        public String text;

        public Content(int time, String text) {
            this.time = time;
            this.text = text;
        }
    }
}
