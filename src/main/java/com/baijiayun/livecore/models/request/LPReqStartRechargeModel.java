/*
 * Recharge start request filled by its constructor; money is an int, and the token argument is
 * stored in token but mapped to the key user_token.
 */
package com.baijiayun.livecore.models.request;

import com.google.gson.annotations.SerializedName;

public class LPReqStartRechargeModel extends LPRequestModel {

    @SerializedName("appid")
    public String appId;
    @SerializedName("room_id")
    public String roomId;
    @SerializedName("user_number")
    public String userNumber;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("money")
    public int money;
    /**
     * Named token in Java and user_token in the serialized form, the same key LPRewardModel uses.
     */
    @SerializedName("user_token")
    public String
            token;

    public LPReqStartRechargeModel(String appId, String roomId, String userNumber, String userName, int money, String token) {
        this.appId = appId;
        this.roomId = roomId;
        this.userNumber = userNumber;
        this.userName = userName;
        this.money = money;
        this.token = token;
    }
}
