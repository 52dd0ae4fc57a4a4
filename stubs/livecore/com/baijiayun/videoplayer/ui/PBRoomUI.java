// Stand-in for the replay room UI (com.baijiayun.videoplayer.ui.PBRoomUI), not served: there is no
// replay service, so enterPBRoom keeps the request (lastRoomId, lastConfig) and reports the failure
// to the listener, as the SDK does when a room can't be opened.
package com.baijiayun.videoplayer.ui;

import android.content.Context;

import com.baijiayun.videoplayer.ui.bean.VideoPlayerConfig;

public final class PBRoomUI {
    public static String lastRoomId;
    public static VideoPlayerConfig lastConfig;

    /** Told why a replay room did not open. */
    public interface OnEnterPBRoomFailedListener {
        void onEnterPBRoomFailed(String msg);
    }

    private PBRoomUI() {
    }

    public static void enterPBRoom(Context context, String roomId, String token, String sessionId,
                                   VideoPlayerConfig config, OnEnterPBRoomFailedListener listener) {
        lastRoomId = roomId;
        lastConfig = config;
        if (listener != null) listener.onEnterPBRoomFailed("回放服务暂不可用");
    }
}
