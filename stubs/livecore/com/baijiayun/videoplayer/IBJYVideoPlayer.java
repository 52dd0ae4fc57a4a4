// Stand-in for the replay SDK's player (com.baijiayun.videoplayer.IBJYVideoPlayer), not served: the
// members the replay pieces call.
package com.baijiayun.videoplayer;

import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.player.PlayerStatus;

import io.reactivex.Observable;

public interface IBJYVideoPlayer {
    interface OnPlayerStatusChangeListener {
        void onStatusChange(PlayerStatus status);
    }

    interface OnPlayingTimeChangeListener {
        /** Seconds. */
        void onPlayingTimeChange(int currentTime, int deltaTime);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(int oldTime, int newTime);
    }

    /** The video's information, once loaded. */
    Observable<VideoItem> getLoadVideoInfoObservable();

    void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener);

    void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener);

    void addOnSeekCompleteListener(OnSeekCompleteListener listener);

    /** Where the last watch stopped, in seconds. */
    int getVideoMemoryPoint();

    void play();

    void pause();

    void seek(int seconds);
}
