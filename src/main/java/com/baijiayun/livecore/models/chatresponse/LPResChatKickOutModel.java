package com.baijiayun.livecore.models.chatresponse;

import com.google.gson.a.c;

/**
 * Kick-out chat response. messageCache carries no annotation and, as its own comment says, is for
 * internal use.
 */
public class LPResChatKickOutModel extends LPResChatModel {

    @c("class_id")
    public String classId;

    @c("agent_id")
    public int agentId;

    @c("origin_message_type")
    public String originMessageType;

    @c("reason")
    public String reason;

    /*内部使用*/
    public String messageCache;
}
