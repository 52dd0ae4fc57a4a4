// Stand-in for the live SDK's speak invitation (com.baijiayun.livecore.models), not served.
package com.baijiayun.livecore.models;


public class LPSpeakInviteModel {
    /** The invited user's id. */
    public String to;
    /** 1 invited, 0 invitation withdrawn. */
    public int invite;
}
