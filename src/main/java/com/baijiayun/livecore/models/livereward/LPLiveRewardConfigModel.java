/*
 * Reward item config parsed from JSON, also built in code by two constructors that each set three
 * fields and leave the rest at Java defaults or their initializers.
 */
package com.baijiayun.livecore.models.livereward;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class LPLiveRewardConfigModel {

    @SerializedName("img_url")
    public String imgUrl;
    @SerializedName("special_effects")
    public int specialEffects;
    @SerializedName("name")
    public String name;
    @SerializedName("price")
    public float price;
    @SerializedName("is_show")
    public boolean isShow;
    /**
     * The -1 is kept by objects built with either constructor below, since neither sets rewardKey.
     */
    @SerializedName("reward_key")
    public int rewardKey = -1;
    @SerializedName("gift_url")
    public String giftUrl;
    @SerializedName("is_float")
    public boolean isFloat;
    // 非存储字段
    public String sendUserName;

    public LPLiveRewardConfigModel(String imgUrl, boolean isFloat, String sendUserName) {
        this.imgUrl = imgUrl;
        this.isFloat = isFloat;
        this.sendUserName = sendUserName;
    }

    /**
     * giftUrl may be null; only imgUrl, giftUrl and specialEffects are set here, while isFloat
     * stays false and sendUserName stays null.
     */
    public LPLiveRewardConfigModel(@Nullable String giftUrl, String imgUrl, int specialEffects) {
        this.imgUrl = imgUrl;
        this.specialEffects = specialEffects;
        this.giftUrl = giftUrl;
    }
}
