package com.baijiayun.livecore.models.graphiclive;

import com.google.gson.a.c;

public class LPGraphicDeleteMessageModel {


    /**
     * graphicId is an int, matching graphicId in LPGraphicLiveContentModel.
     */
    @c("graphic_id")
    public int graphicId;
}
