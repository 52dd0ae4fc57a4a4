// Stand-in for the live SDK's join-by-code request (com.baijiayun.livebase.models), not served.
package com.baijiayun.livebase.models;

import com.baijiayun.livebase.context.LPConstants;

public class LPJoinCodeEnterRoomModel {
    public final String joinCode;
    public final String userName;
    public final String userAvatar;
    public final LPConstants.LPUserType userType;

    public LPJoinCodeEnterRoomModel(String joinCode, String userName, String userAvatar, LPConstants.LPUserType userType) {
        this.joinCode = joinCode;
        this.userName = userName;
        this.userAvatar = userAvatar;
        this.userType = userType;
    }
}
