/*
 * Groups three LPRewardCountModel totals, one per JSON key; a key absent from the JSON leaves its
 * field null.
 */
package com.baijiayun.livecore.models.livereward;

import com.google.gson.annotations.SerializedName;

public class LPRewardCountResponse {

    @SerializedName("reward_score")
    public LPRewardCountModel rewardScore;
    @SerializedName("reward_gift")
    public LPRewardCountModel rewardGift;
    @SerializedName("reward_red_package")
    public LPRewardCountModel rewardRedPackage;
}
