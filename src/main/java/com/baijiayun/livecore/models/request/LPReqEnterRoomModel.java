/*
 * Room entry request with no constructor, so its fields are assigned directly after creation;
 * identity and sign fields start null or 0, while five capability flags start at 1.
 */
package com.baijiayun.livecore.models.request;

import com.google.gson.annotations.SerializedName;

public class LPReqEnterRoomModel extends LPRequestModel {
    /**
     * 房间号
     */
    @SerializedName("room_id")
    public long roomId;

    /**
     * 分组ID
     */
    @SerializedName("group_id")
    public String groupId;

    /**
     * 自定义字符串
     */
    @SerializedName("customstr")
    public String customString;

    /**
     * 登录后显示的用户名
     */
    @SerializedName("user_name")
    public String userName;

    /**
     * 用户身份
     */
    @SerializedName("user_role")
    public int userRole;

    /**
     * 用户编号
     */
    @SerializedName("user_number")
    public String userNumber;

    /**
     * 用户状态
     */
    @SerializedName("user_status")
    public int userStatus;

    /**
     * 替换的用户身份
     */
    @SerializedName("replace_user_role")
    public String replaceUserRole;

    /**
     * 防止缓存
     */
    @SerializedName("disable_cache")
    public String disableCache;

    /**
     * 用户头像（url）
     */
    @SerializedName("user_avatar")
    public String userAvatar;

    /**
     * 加密串
     */
    @SerializedName("sign")
    public String sign;

    /**
     * 是否是双师
     */
    @SerializedName("dual_teacher")
    public int dualTeacher;

    /**
     * Support flags default to 1, so every new request reports them unless a caller overwrites the
     * field; they are ints rather than booleans, like dualTeacher and userStatus.
     */
    @SerializedName("supports_audition")
    public int supportsAudition = 1;

    @SerializedName("support_tencent_webrtc")
    public int supportTencentWebrtc = 1;

    @SerializedName("support_live_sell")
    public int supportLiveSell = 1;
    @SerializedName("support_brtc")
    public int supportBrtc = 1;
    /**
     * Also 1 by default, like the support flags above.
     */
    @SerializedName("always_return_lamp")
    public int alwaysReturnLamp = 1;
}
