// Stand-in for the replay room's router (com.baijiayun.videoplayer.ui.activity), not served.
package com.baijiayun.videoplayer.ui.activity;

public interface PBRoomRouterListener {
}
