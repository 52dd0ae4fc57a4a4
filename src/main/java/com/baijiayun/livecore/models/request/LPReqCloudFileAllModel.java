package com.baijiayun.livecore.models.request;

import com.google.gson.a.c;

public class LPReqCloudFileAllModel extends LPRequestModel {
    /**
     * Paging starts at page 1 with 20 items per page; needPublicFile defaults to 1.
     */
    @c("page")
    public int nowPage = 1;
    @c("page_size")
    public int pageSize = 20;

    /**
     * parentFinderId and searchKey stay null unless set after construction.
     */
    @c("parent_finder_id")
    public String parentFinderId;

    @c("token")
    public String roomToken;

    @c("room_id")
    public String roomId;
    @c("query")
    public String searchKey;

    @c("need_public_file")
    public int needPublicFile = 1;
    @c("user_number")
    public String userNumber;

    public LPReqCloudFileAllModel(String roomToken, String roomId, String userNumber) {
        this.roomToken = roomToken;
        this.roomId = roomId;
        this.userNumber = userNumber;
    }
}
