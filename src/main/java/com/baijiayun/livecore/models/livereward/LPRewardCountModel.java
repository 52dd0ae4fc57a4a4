/*
 * A total count and total money pair, with money held as a float.
 */
package com.baijiayun.livecore.models.livereward;

import com.google.gson.annotations.SerializedName;

public class LPRewardCountModel {

    @SerializedName("total_count")
    public int totalCount;
    @SerializedName("total_money")
    public float totalMoney;
}
