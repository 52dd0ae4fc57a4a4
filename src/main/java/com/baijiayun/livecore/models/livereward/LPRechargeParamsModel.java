/*
 * Gson-mapped string parameters for a recharge; the JSON key package is a Java keyword, so its
 * value lands in packageField, and every value, timestamp included, stays a string.
 */
package com.baijiayun.livecore.models.livereward;

import com.google.gson.annotations.SerializedName;

public class LPRechargeParamsModel {

    @SerializedName("appid")
    public String appId;
    @SerializedName("partnerid")
    public String partnerId;
    @SerializedName("prepayid")
    public String prepayId;
    @SerializedName("code")
    public String code;
    @SerializedName("package")
    public String packageField;
    @SerializedName("timestamp")
    public String timestamp;
    @SerializedName("noncestr")
    public String noncestr;
    @SerializedName("sign")
    public String sign;
}
