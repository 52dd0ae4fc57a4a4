/*
 * Carries only the graphic_id of an entry to delete, read by Gson.
 */
package com.baijiayun.livecore.models.graphiclive;

import com.google.gson.annotations.SerializedName;

public class LPGraphicDeleteMessageModel {


    @SerializedName("graphic_id")
    public int graphicId;
}
