// Stand-in for the live SDK's media control event (com.baijiayun.livecore.models.imodels): who
// speaks, and whether the teacher agreed and turned the mic and camera on.
package com.baijiayun.livecore.models.imodels;

import com.baijiayun.livebase.models.imodels.IUserModel;

public interface IMediaControlModel {
    IUserModel getUser();

    boolean isApplyAgreed();

    boolean isAudioOn();

    boolean isVideoOn();

    String getSenderUserId();
}
