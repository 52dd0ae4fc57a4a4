// Stand-in for the live SDK's mirror mode event (com.baijiayun.livecore.models), not served.
package com.baijiayun.livecore.models;


public class LPMirrorModeModel {
    public boolean isToAll;
    /** 1 mirrored, 0 not. */
    public int horizonMirrorMode;
    public int verticalMirrorMode;
}
