/*
 * One reward record mapped by Gson; money is an int here, while price in LPLiveRewardConfigModel
 * is a float, and user_token is stored in the field token.
 */
package com.baijiayun.livecore.models.livereward;

import com.google.gson.annotations.SerializedName;

public class LPRewardModel {

    @SerializedName("reward_name")
    public String rewardName;
    @SerializedName("custom_img")
    public String customImg;
    @SerializedName("money")
    public int money;
    @SerializedName("type")
    public int type;
    @SerializedName("special_effects")
    public int specialEffects;
    @SerializedName("is_float")
    public boolean isFloat;
    @SerializedName("gift_url")
    public String giftUrl;
    @SerializedName("user_token")
    public String token;
}
