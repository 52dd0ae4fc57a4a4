// Stand-in for the live room UI (com.baijiayun.live.ui.LiveSDKWithUI), not served: there is no live
// service to join, so enterRoom keeps the request (last) and opens the stand-in room.
package com.baijiayun.live.ui;

import android.content.Context;
import android.content.Intent;

import com.baijiayun.livebase.models.LPJoinCodeEnterRoomModel;

public final class LiveSDKWithUI {
    /** The last room the app asked to join. */
    public static LPJoinCodeEnterRoomModel last;

    private LiveSDKWithUI() {
    }

    public static void enterRoom(Context context, LPJoinCodeEnterRoomModel model) {
        last = model;
        context.startActivity(new Intent(context, StandInRoomActivity.class));
    }
}
