package com.baijiayun.livecore.models.livereward;

import com.google.gson.a.c;

public class LPRechargeParamsModel {

    @c("appid")
    public String appId;
    @c("partnerid")
    public String partnerId;
    @c("prepayid")
    public String prepayId;
    @c("code")
    public String code;
    /**
     * Named packageField because package is a reserved word in Java.
     */
    @c("package")
    public String packageField;
    @c("timestamp")
    public String timestamp;
    @c("noncestr")
    public String noncestr;
    @c("sign")
    public String sign;
}
