package com.baijiayun.livecore.models.livereward;

import com.google.gson.a.c;

/**
 * Each reward kind reuses LPRewardCountModel for its count and money totals.
 */
public class LPRewardCountResponse {

    @c("reward_score")
    public LPRewardCountModel rewardScore;
    @c("reward_gift")
    public LPRewardCountModel rewardGift;
    @c("reward_red_package")
    public LPRewardCountModel rewardRedPackage;
}
