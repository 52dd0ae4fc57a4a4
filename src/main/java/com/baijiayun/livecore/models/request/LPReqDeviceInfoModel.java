package com.baijiayun.livecore.models.request;

import com.google.gson.a.c;

import java.util.Map;

public class LPReqDeviceInfoModel extends LPRequestModel {

    @c("room_id")
    public String roomId;
    @c("token")
    public String token;
    @c("user_number")
    public String userNumber;
    @c("user_name")
    public String userName;
    @c("user_role")
    public String userRole;
    @c("data[camera_status]")
    public String cameraStatus;
    @c("data[mic_status]")
    public String micStatus;
    @c("data[speaker_status]")
    public String speakerStatus;
    @c("data[os]")
    public String os;
    @c("data[client]")
    public String client;
    @c("data[ip]")
    public String ip;

    /**
     * The map must not be null. A key missing from it leaves the matching field null. The keys
     * read are camera_status, mic_status, speaker_status, os, client and ip.
     */
    public LPReqDeviceInfoModel(String roomId, String token, String userNumber, String userName,
                                String userRole, Map<String, String> stringStringMap) {

        this.roomId = roomId;
        this.token = token;
        this.userNumber = userNumber;
        this.userName = userName;
        this.userRole = userRole;
        // Map keys are bare names; the data[...] form is never looked up.
        cameraStatus = stringStringMap.get("camera_status");
        micStatus = stringStringMap.get("mic_status");
        speakerStatus = stringStringMap.get("speaker_status");
        os = stringStringMap.get("os");
        client = stringStringMap.get("client");
        ip = stringStringMap.get("ip");
    }
}
