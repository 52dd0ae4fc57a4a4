package com.baijiayun.livecore.models.livereward;

import com.google.gson.a.c;

public class LPRewardModel {

    @c("reward_name")
    public String rewardName;
    @c("custom_img")
    public String customImg;
    /**
     * money is an int here, while price and minMoney elsewhere are floats.
     */
    @c("money")
    public int money;
    @c("type")
    public int type;
    @c("special_effects")
    public int specialEffects;
    @c("is_float")
    public boolean isFloat;
    @c("gift_url")
    public String giftUrl;
    @c("user_token")
    public String token;
}
