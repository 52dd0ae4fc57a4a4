/*
 * Builds an SDK report from the Android context: the constructor gathers app, network, carrier,
 * OS, device and screen details, and the caller must fill the room, user, partner, SDK and WebRTC
 * fields afterwards, since nothing here sets them. Several fields start with fixed values:
 * appPlatForm 4, systemName Android, and empty strings for sessionId, videoId and extInfo, so
 * those are never null unless reassigned.
 */
package com.baijiayun.livecore.models.request;

import android.content.Context;
import android.os.Build;

import com.baijiayun.bjyutils.PackageInfoUtils;
import com.baijiayun.livebase.utils.LPDeviceUuidFactory;
import com.baijiayun.livebase.utils.net.NetUtils;
import com.google.gson.annotations.SerializedName;

public class LPSDKReportModel extends LPRequestModel {
    @SerializedName("app_id")
    public String appId;
    @SerializedName("app_name")
    public String appName;
    @SerializedName("app_version")
    public String appVersion;
    @SerializedName("app_build_version")
    public String appBuildVersion;
    @SerializedName("app_platform")
    public int appPlatForm = 4;
    @SerializedName("sdk_name")
    public String sdkName;
    @SerializedName("sdk_version")
    public String sdkVersion;
    @SerializedName("session_id")
    public String sessionId = "";
    @SerializedName("user_id")
    public String userId;
    @SerializedName("partner_id")
    public String partnerId;
    @SerializedName("video_id")
    public String videoId = "";
    @SerializedName("room_type")
    public int roomType;
    @SerializedName("room_id")
    public String roomId;
    @SerializedName("user_role")
    public int userRole;
    @SerializedName("system_name")
    public String systemName = "Android";
    @SerializedName("system_version")
    public String systemVersion;

    @SerializedName("carrier_name")
    public String carrierName;
    @SerializedName("device_supplier")
    public String deviceSupplier;
    @SerializedName("device_model")
    public String deviceModel;
    @SerializedName("network_type")
    public String networkType;
    @SerializedName("ext_info")
    public String extInfo = "";

    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("screen_resolution")
    public String screenResolution;
    @SerializedName("screen_size")
    public String screenSize;

    @SerializedName("webrtc_type")
    public int webrtcType;
    @SerializedName("user_group")
    public int userGroup;
    @SerializedName("user_number")
    public String userNumber;
    @SerializedName("clip_version")
    public int clipVersion;

    public LPSDKReportModel(Context context) {
        this.appId = PackageInfoUtils.getPackageName(context);
        this.appName = PackageInfoUtils.getAppName(context);
        this.appVersion = PackageInfoUtils.getVersionName(context);
        // The numeric version code is turned into text, e.g. 35 becomes "35", since the report
        // holds it as a string.
        this.appBuildVersion = String.valueOf(PackageInfoUtils.getVersionCode(context));
        this.networkType = NetUtils.getAPNType(context);
        this.carrierName = PackageInfoUtils.getCellularOperatorType(context);
        // Build.VERSION.RELEASE, Build.MANUFACTURER and Build.MODEL are platform constants read
        // without the context.
        this.systemVersion = Build.VERSION.RELEASE;
        this.deviceSupplier = Build.MANUFACTURER;
        this.deviceModel = Build.MODEL;
        // The shared LPDeviceUuidFactory instance supplies the id for this context, stored as its
        // toString text.
        this.deviceId = LPDeviceUuidFactory.getInstance().getDeviceUuid(context).toString();

        this.screenResolution = PackageInfoUtils.getScreenResolution(context);
        this.screenSize = PackageInfoUtils.getScreenPointSize(context);
    }
}
