package com.baijiayun.livecore.models.livereward;

import androidx.annotation.p0;

import com.google.gson.a.c;

public class LPLiveRewardConfigModel {

    @c("img_url")
    public String imgUrl;
    @c("special_effects")
    public int specialEffects;
    @c("name")
    public String name;
    @c("price")
    public float price;
    @c("is_show")
    public boolean isShow;
    /**
     * Defaults to -1, so an object built by either constructor carries no real reward key.
     */
    @c("reward_key")
    public int rewardKey = -1;
    @c("gift_url")
    public String giftUrl;
    @c("is_float")
    public boolean isFloat;
    // 非存储字段
    public String sendUserName;

    /**
     * Builds a local display entry; rewardKey stays -1 and price stays 0.
     */
    public LPLiveRewardConfigModel(String imgUrl, boolean isFloat, String sendUserName) {
        this.imgUrl = imgUrl;
        this.isFloat = isFloat;
        this.sendUserName = sendUserName;
    }

    /**
     * Gift entry; isFloat stays false.
     */
    public LPLiveRewardConfigModel(@p0 String giftUrl, String imgUrl, int specialEffects) {
        this.imgUrl = imgUrl;
        this.specialEffects = specialEffects;
        this.giftUrl = giftUrl;
    }
}
