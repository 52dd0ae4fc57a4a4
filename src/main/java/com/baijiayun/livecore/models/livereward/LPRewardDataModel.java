package com.baijiayun.livecore.models.livereward;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 主播配置的 打赏数据模型
 */
public class LPRewardDataModel<T> {

    /**
     * 打赏的类型
     */
    @SerializedName("type")
    public int type;
    /**
     * 是否打开了打赏，true代表打开
     */
    @SerializedName("status")
    public boolean isOpen;
    /**
     * 打赏的最小金额
     */
    @SerializedName("min_money")
    public float minMoney;
    /**
     * 打赏配置列表
     */
    @SerializedName("config")
    public List<T> configs;
}
