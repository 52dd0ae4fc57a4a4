// Stand-in for the replay SDK's player states (com.baijiayun.videoplayer.player), not served.
package com.baijiayun.videoplayer.player;

public enum PlayerStatus {
    STATE_IDLE, STATE_PREPARED, STATE_STARTED, STATE_PAUSED, STATE_PLAYBACK_COMPLETED, STATE_ERROR
}
