package com.baijiayun.livecore.models.graphiclive;

import com.google.gson.a.c;

import java.util.List;

/**
 * One page of graphic-live content: the page number and its items.
 */
public class LPGraphicLiveDataModel {
    @c("page")
    public int page;
    @c("list")
    public List<LPGraphicLiveContentModel> list;
}
