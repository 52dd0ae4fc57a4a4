/*
 * A page number plus the LPGraphicLiveContentModel entries Gson reads from the list key.
 */
package com.baijiayun.livecore.models.graphiclive;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPGraphicLiveDataModel {
    @SerializedName("page")
    public int page;
    @SerializedName("list")
    public List<LPGraphicLiveContentModel> list;
}
