/*
 * One page of pulled chat messages with hasMore and next alongside the list; channel and next have
 * no annotation, so they map to JSON keys of the same name.
 */
package com.baijiayun.livecore.models.chatresponse;

import com.baijiayun.livecore.models.LPMessageModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResMessagePullModel extends LPResChatModel {
    public String channel;
    @SerializedName("has_more")
    public boolean hasMore;
    public int next;
    @SerializedName("message_list")
    public List<LPMessageModel> messageList;
}
