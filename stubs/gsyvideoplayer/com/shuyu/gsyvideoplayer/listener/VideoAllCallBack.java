// Stand-in for GSYVideoPlayer (com.shuyu:GSYVideoPlayer), which can't be had here: the player's
// event callback; the stand-in player reports when its source is prepared.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
    void onPrepared(String url, Object... objects);
}
