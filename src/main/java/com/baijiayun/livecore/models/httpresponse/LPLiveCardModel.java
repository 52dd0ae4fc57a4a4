/*
 * One card record parsed by Gson; fields without annotations, such as id, img, link, name, type,
 * serial and desc, map to JSON keys of the same name, and both times stay strings.
 */
package com.baijiayun.livecore.models.httpresponse;

import com.baijiayun.livebase.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LPLiveCardModel extends LPDataModel implements Serializable {
    public String id;
    @SerializedName("partner_id")
    public String partnerId;
    @SerializedName("room_id")
    public String roomId;
    public String img;
    public String link;
    public String name;
    public String type;
    public int serial;
    public String desc;
    @SerializedName("create_time")
    public String createTime;
    @SerializedName("update_time")
    public String updateTime;
}
