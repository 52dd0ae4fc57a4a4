package com.baijiayun.livecore.models.graphiclive;

import com.google.gson.a.c;

public class LPGraphicLiveConfigModel {

    /**
     * status is a raw int; nothing in this class interprets its values.
     */
    @c("status")
    public int status;
    @c("host_nickname")
    public String hostNickname;
    @c("host_avatar_url")
    public String hostAvatarUrl;
}
