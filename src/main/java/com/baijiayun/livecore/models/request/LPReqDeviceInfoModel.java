/*
 * Device status report request: identity fields come from constructor arguments, and the data[...]
 * entries are copied from a map by key.
 */
package com.baijiayun.livecore.models.request;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class LPReqDeviceInfoModel extends LPRequestModel {

    @SerializedName("room_id")
    public String roomId;
    @SerializedName("token")
    public String token;
    @SerializedName("user_number")
    public String userNumber;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("user_role")
    public String userRole;
    /**
     * Bracketed key names place these six values under a data group in the serialized keys, e.g.
     * mic_status becomes data[mic_status].
     */
    @SerializedName("data[camera_status]")
    public String cameraStatus;
    @SerializedName("data[mic_status]")
    public String micStatus;
    @SerializedName("data[speaker_status]")
    public String speakerStatus;
    @SerializedName("data[os]")
    public String os;
    @SerializedName("data[client]")
    public String client;
    @SerializedName("data[ip]")
    public String ip;

    public LPReqDeviceInfoModel(String roomId, String token, String userNumber, String userName,
                                String userRole, Map<String, String> stringStringMap) {

        this.roomId = roomId;
        this.token = token;
        this.userNumber = userNumber;
        this.userName = userName;
        this.userRole = userRole;
        // Each lookup uses the plain key without the data[] wrapper; a missing key leaves its
        // field null, and a null map throws NullPointerException here, before any status field is
        // set.
        cameraStatus = stringStringMap.get("camera_status");
        micStatus = stringStringMap.get("mic_status");
        speakerStatus = stringStringMap.get("speaker_status");
        os = stringStringMap.get("os");
        client = stringStringMap.get("client");
        ip = stringStringMap.get("ip");
    }
}
