// Stand-in for GSYVideoPlayer (com.shuyu:GSYVideoPlayer), which can't be had here: hears the
// play position (percent, buffered percent, position and duration in ms).
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {
    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
