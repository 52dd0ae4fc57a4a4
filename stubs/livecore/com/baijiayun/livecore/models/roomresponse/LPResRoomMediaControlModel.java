// Stand-in for the live SDK's media control response (com.baijiayun.livecore.models.roomresponse).
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livecore.models.imodels.IMediaControlModel;

public class LPResRoomMediaControlModel implements IMediaControlModel {
    public LPUserModel user;
    public boolean applyAgreed;
    public boolean audioOn;
    public boolean videoOn;
    public String senderUserId;

    public LPResRoomMediaControlModel(LPUserModel user, boolean applyAgreed, boolean audioOn, boolean videoOn, String senderUserId) {
        this.user = user;
        this.applyAgreed = applyAgreed;
        this.audioOn = audioOn;
        this.videoOn = videoOn;
        this.senderUserId = senderUserId;
    }

    @Override
    public IUserModel getUser() {
        return user;
    }

    @Override
    public boolean isApplyAgreed() {
        return applyAgreed;
    }

    @Override
    public boolean isAudioOn() {
        return audioOn;
    }

    @Override
    public boolean isVideoOn() {
        return videoOn;
    }

    @Override
    public String getSenderUserId() {
        return senderUserId;
    }
}
