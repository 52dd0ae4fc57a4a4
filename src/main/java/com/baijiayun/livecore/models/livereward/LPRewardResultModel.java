/*
 * Pairs a result code string with the is_config_change flag; the constructor sets both.
 */
package com.baijiayun.livecore.models.livereward;

import com.google.gson.annotations.SerializedName;

public class LPRewardResultModel {

    @SerializedName("code")
    public String code;
    @SerializedName("is_config_change")
    public boolean isConfigChange;

    public LPRewardResultModel(String code, boolean isConfigChange) {
        this.code = code;
        this.isConfigChange = isConfigChange;
    }
}
