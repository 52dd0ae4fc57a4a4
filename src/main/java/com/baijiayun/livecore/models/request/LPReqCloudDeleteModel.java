package com.baijiayun.livecore.models.request;

import com.google.gson.a.c;

public class LPReqCloudDeleteModel extends LPRequestModel {

    @c("room_id")
    public String roomId;
    @c("fid")
    public String fileId;
    @c("token")
    public String token;
    @c("user_number")
    public String userNumber;

    /**
     * Argument order differs from field order: fileId comes first and roomId last, so check call
     * sites when editing.
     */
    public LPReqCloudDeleteModel(String fileId, String token, String userNumber, String roomId) {
        this.fileId = fileId;
        this.token = token;
        this.userNumber = userNumber;
        this.roomId = roomId;
    }
}
