package com.baijiayun.livecore.models.request;

import android.text.TextUtils;

import com.google.gson.a.c;

public class LPReqLotteryResultModel extends LPRequestModel {

    @c("room_id")
    public long roomId;
    @c("token")
    public String token;
    @c("user_number")
    public String userNum;
    @c("mobile")
    public String mobile;
    @c("name")
    public String userName;
    @c("address")
    public String address;
    @c("begin_time")
    public long beginTime;

    /**
     * All arguments except address are stored as given, even when empty.
     */
    public LPReqLotteryResultModel(long roomId, String token, String userNum, String mobile, String userName, String address, long beginTime) {
        // A null or empty address leaves the field null, so a blank string is never stored.
        if (!TextUtils.isEmpty(address)) {
            this.address = address;
        }
        this.beginTime = beginTime;
        this.token = token;
        this.userNum = userNum;
        this.mobile = mobile;
        this.roomId = roomId;
        this.userName = userName;
    }
}
