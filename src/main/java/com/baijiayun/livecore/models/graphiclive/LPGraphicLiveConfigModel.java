/*
 * Holds a status code plus host nickname and avatar URL, each read by Gson from its snake_case
 * key.
 */
package com.baijiayun.livecore.models.graphiclive;

import com.google.gson.annotations.SerializedName;

public class LPGraphicLiveConfigModel {

    @SerializedName("status")
    public int status;
    @SerializedName("host_nickname")
    public String hostNickname;
    @SerializedName("host_avatar_url")
    public String hostAvatarUrl;
}
