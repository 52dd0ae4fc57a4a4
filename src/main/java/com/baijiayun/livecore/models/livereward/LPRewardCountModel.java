package com.baijiayun.livecore.models.livereward;

import com.google.gson.a.c;

public class LPRewardCountModel {

    @c("total_count")
    public int totalCount;
    /**
     * totalMoney is a float, unlike the int money in LPRewardModel.
     */
    @c("total_money")
    public float totalMoney;
}
