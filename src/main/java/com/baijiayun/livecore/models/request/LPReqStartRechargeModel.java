package com.baijiayun.livecore.models.request;

import com.google.gson.a.c;

public class LPReqStartRechargeModel extends LPRequestModel {

    @c("appid")
    public String appId;
    @c("room_id")
    public String roomId;
    @c("user_number")
    public String userNumber;
    @c("user_name")
    public String userName;
    /**
     * money is an int and is not range-checked here.
     */
    @c("money")
    public int money;
    /**
     * Annotated user_token, unlike the plain token used by the other request models.
     */
    @c("user_token")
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
