/*
 * Red packet request built entirely by its constructor, which copies each argument into the field
 * of the same name.
 */
package com.baijiayun.livecore.models.request;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class LPReqRedPacketModel extends LPRequestModel {
    @SerializedName("room_id")
    public long roomId;
    @SerializedName("count")
    public int count;
    @SerializedName("amount")
    public int amount;
    @SerializedName("partner_id")
    public String partnerId;
    @SerializedName("time_length")
    public int timeLength;
    @SerializedName("token")
    public String token;
    /**
     * user is a Gson JsonObject, so Gson writes it as a nested object exactly as given, with no
     * typed model checking its contents.
     */
    @SerializedName("user")
    public JsonObject user;

    public LPReqRedPacketModel(long roomId, int count, int amount, String partnerId, int timeLength, String token, JsonObject user) {
        this.roomId = roomId;
        this.count = count;
        this.amount = amount;
        this.partnerId = partnerId;
        this.timeLength = timeLength;
        this.token = token;
        this.user = user;
    }
}
