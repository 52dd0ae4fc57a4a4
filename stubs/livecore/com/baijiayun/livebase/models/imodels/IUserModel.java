// Stand-in for the live SDK's user of a room (com.baijiayun.livebase.models.imodels), not served.
package com.baijiayun.livebase.models.imodels;

import com.baijiayun.livebase.context.LPConstants;

public interface IUserModel {
    String getUserId();

    String getNumber();

    LPConstants.LPUserType getType();

    /** 0 in the whole class, else the group the user is in. */
    int getGroup();
}
