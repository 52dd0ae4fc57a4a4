/*
 * One content entry parsed by Gson; the img_url JSON array of strings fills imageUrls, and
 * create_time stays a string with no date parsing.
 */
package com.baijiayun.livecore.models.graphiclive;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPGraphicLiveContentModel {

    @SerializedName("create_time")
    public String createTime;
    @SerializedName("img_url")
    public List<String> imageUrls;
    @SerializedName("graphic_id")
    public int graphicId;
    @SerializedName("content")
    public String content;
}
