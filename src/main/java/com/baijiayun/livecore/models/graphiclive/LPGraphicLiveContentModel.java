package com.baijiayun.livecore.models.graphiclive;

import com.google.gson.a.c;

import java.util.List;

public class LPGraphicLiveContentModel {

    /**
     * createTime is kept as a String and is never parsed here.
     */
    @c("create_time")
    public String createTime;
    @c("img_url")
    public List<String> imageUrls;
    @c("graphic_id")
    public int graphicId;
    @c("content")
    public String content;
}
