/*
 * Gson-mapped kick-out fields extending LPResChatModel; messageCache has no annotation, so Gson
 * reads and writes it under its own field name.
 */
package com.baijiayun.livecore.models.chatresponse;

import com.google.gson.annotations.SerializedName;

public class LPResChatKickOutModel extends LPResChatModel {

    @SerializedName("class_id")
    public String classId;

    @SerializedName("agent_id")
    public int agentId;

    @SerializedName("origin_message_type")
    public String originMessageType;

    @SerializedName("reason")
    public String reason;

    /*内部使用*/
    public String messageCache;
}
