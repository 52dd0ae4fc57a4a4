/*
 * Paged file-listing request: the constructor sets token, room and user number, while
 * parentFinderId and searchKey are assigned on the fields afterwards.
 */
package com.baijiayun.livecore.models.request;

import com.google.gson.annotations.SerializedName;

public class LPReqCloudFileAllModel extends LPRequestModel {
    /**
     * Paging starts at page 1 with 20 items per page, so a fresh request asks for items 1 to 20.
     */
    @SerializedName("page")
    public int nowPage = 1;
    @SerializedName("page_size")
    public int pageSize = 20;

    @SerializedName("parent_finder_id")
    public String parentFinderId;

    @SerializedName("token")
    public String roomToken;

    @SerializedName("room_id")
    public String roomId;
    @SerializedName("query")
    public String searchKey;

    @SerializedName("need_public_file")
    public int needPublicFile = 1;
    @SerializedName("user_number")
    public String userNumber;

    public LPReqCloudFileAllModel(String roomToken, String roomId, String userNumber) {
        this.roomToken = roomToken;
        this.roomId = roomId;
        this.userNumber = userNumber;
    }
}
