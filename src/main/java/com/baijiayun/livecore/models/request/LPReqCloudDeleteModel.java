/*
 * Request naming a file to delete by fid, together with room, token and user number.
 */
package com.baijiayun.livecore.models.request;

import com.google.gson.annotations.SerializedName;

public class LPReqCloudDeleteModel extends LPRequestModel {

    @SerializedName("room_id")
    public String roomId;
    @SerializedName("fid")
    public String fileId;
    @SerializedName("token")
    public String token;
    @SerializedName("user_number")
    public String userNumber;

    /**
     * Parameter order is fileId, token, userNumber, roomId, which differs from the field order, so
     * positional callers must follow this signature.
     */
    public LPReqCloudDeleteModel(String fileId, String token, String userNumber, String roomId) {
        this.fileId = fileId;
        this.token = token;
        this.userNumber = userNumber;
        this.roomId = roomId;
    }
}
