// Stand-in for the live SDK's forbid-chat event (com.baijiayun.livecore.models), not served.
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.context.LPConstants;

public class LPRoomForbidChatResult {
    public LPConstants.LPForbidChatType type;
    public boolean isForbid;

    public LPRoomForbidChatResult(LPConstants.LPForbidChatType type, boolean isForbid) {
        this.type = type;
        this.isForbid = isForbid;
    }
}
