// Stand-in for GSYVideoPlayer (com.shuyu:GSYVideoPlayer), which can't be had here: the shared
// media manager. It plays nothing; it acts on the player that started last.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();
    private StandardGSYVideoPlayer player;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    /** Releases the player that is playing, if any. */
    public static void releaseAllVideos() {
        StandardGSYVideoPlayer p = INSTANCE.player;
        INSTANCE.player = null;
        if (p != null) p.release();
    }

    public void setListener(StandardGSYVideoPlayer player) {
        this.player = player;
    }

    public void setSpeedPlaying(float speed, boolean soundTouch) {
        if (player != null) player.setSpeed(speed);
    }

    /** Stops playing; the player keeps its position. */
    public void stop() {
        if (player != null) player.setStateAndUi(StandardGSYVideoPlayer.CURRENT_STATE_NORMAL);
    }
}
