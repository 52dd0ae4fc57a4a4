// The replay player of the stand-in room (the SDK's player can't be had): decodes nothing; keeps
// the position and play state, tells its listeners of status, playing time (tick) and seeks, the
// seek answer coming later on the main thread as a player's does.
package com.baijiayun.videoplayer;

import android.os.Handler;
import android.os.Looper;

import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.player.PlayerStatus;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.subjects.PublishSubject;

public class StandInVideoPlayer implements IBJYVideoPlayer {
    public final PublishSubject<VideoItem> videoInfo = PublishSubject.create();
    private final List<OnPlayerStatusChangeListener> statusListeners = new ArrayList<>();
    private final List<OnPlayingTimeChangeListener> timeListeners = new ArrayList<>();
    private final List<OnSeekCompleteListener> seekListeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    public int time, memoryPoint;
    public boolean playing;

    @Override
    public io.reactivex.Observable<VideoItem> getLoadVideoInfoObservable() {
        return videoInfo;
    }

    @Override
    public void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener l) {
        statusListeners.add(l);
    }

    @Override
    public void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener l) {
        timeListeners.add(l);
    }

    @Override
    public void addOnSeekCompleteListener(OnSeekCompleteListener l) {
        seekListeners.add(l);
    }

    @Override
    public int getVideoMemoryPoint() {
        return memoryPoint;
    }

    /** Loads the video: its information, then the prepared state, at the remembered point. */
    public void prepare(VideoItem item) {
        videoInfo.onNext(item);
        time = memoryPoint;
        for (OnPlayerStatusChangeListener l : statusListeners) l.onStatusChange(PlayerStatus.STATE_PREPARED);
    }

    @Override
    public void play() {
        playing = true;
    }

    @Override
    public void pause() {
        playing = false;
    }

    /** Playing has reached the second given. */
    public void tick(int seconds) {
        int delta = seconds - time;
        time = seconds;
        for (OnPlayingTimeChangeListener l : timeListeners) l.onPlayingTimeChange(seconds, delta);
    }

    @Override
    public void seek(int seconds) {
        int old = time;
        time = seconds;
        main.post(() -> {
            for (OnSeekCompleteListener l : seekListeners) l.onSeekComplete(old, seconds);
        });
    }
}
