/*
 * Lottery result request whose constructor copies all seven arguments, with one exception for
 * address.
 */
package com.baijiayun.livecore.models.request;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class LPReqLotteryResultModel extends LPRequestModel {

    @SerializedName("room_id")
    public long roomId;
    @SerializedName("token")
    public String token;
    @SerializedName("user_number")
    public String userNum;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("name")
    public String userName;
    @SerializedName("address")
    public String address;
    @SerializedName("begin_time")
    public long beginTime;

    public LPReqLotteryResultModel(long roomId, String token, String userNum, String mobile, String userName, String address, long beginTime) {
        // TextUtils.isEmpty is true for null and for "", so both leave address null; an address of
        // " " is kept because its length is 1.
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
