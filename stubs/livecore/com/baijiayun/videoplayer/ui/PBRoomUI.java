// Stand-in for the replay room UI (com.baijiayun.videoplayer.ui.PBRoomUI), not served: there is no
// replay service, so enterPBRoom keeps the request (lastRoomId, lastConfig) and opens the stand-in room.
package com.baijiayun.videoplayer.ui;

import android.content.Context;
import android.content.Intent;

import com.baijiayun.live.ui.StandInRoomActivity;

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
        context.startActivity(new Intent(context, StandInRoomActivity.class));
    }
}
