package com.baijiayun.livecore.models.request;

import android.content.Context;
import android.os.Build;

import com.baijiayun.bjyutils.PackageInfoUtils;
import com.baijiayun.livebase.utils.LPDeviceUuidFactory;
import com.baijiayun.livebase.utils.net.NetUtils;
import com.google.gson.a.c;

public class LPSDKReportModel extends LPRequestModel {
    @c("app_id")
    public String appId;
    @c("app_name")
    public String appName;
    @c("app_version")
    public String appVersion;
    @c("app_build_version")
    public String appBuildVersion;
    /**
     * Platform code is fixed at 4; the constructor never changes it.
     */
    @c("app_platform")
    public int appPlatForm = 4;
    @c("sdk_name")
    public String sdkName;
    @c("sdk_version")
    public String sdkVersion;
    /**
     * sessionId, videoId and extInfo start as empty strings rather than null, and the constructor
     * leaves them so.
     */
    @c("session_id")
    public String sessionId = "";
    @c("user_id")
    public String userId;
    @c("partner_id")
    public String partnerId;
    @c("video_id")
    public String videoId = "";
    @c("room_type")
    public int roomType;
    @c("room_id")
    public String roomId;
    @c("user_role")
    public int userRole;
    @c("system_name")
    public String systemName = "Android";
    @c("system_version")
    public String systemVersion;

    @c("carrier_name")
    public String carrierName;
    @c("device_supplier")
    public String deviceSupplier;
    @c("device_model")
    public String deviceModel;
    @c("network_type")
    public String networkType;
    @c("ext_info")
    public String extInfo = "";

    @c("device_id")
    public String deviceId;
    @c("screen_resolution")
    public String screenResolution;
    @c("screen_size")
    public String screenSize;

    @c("webrtc_type")
    public int webrtcType;
    @c("user_group")
    public int userGroup;
    @c("user_number")
    public String userNumber;
    @c("clip_version")
    public int clipVersion;

    /**
     * Fills app, device, network and screen details from the context. userId, roomId, partnerId,
     * the sdk fields and the int codes other than appPlatForm are left for the caller to set.
     */
    public LPSDKReportModel(Context context) {
        this.appId = PackageInfoUtils.getPackageName(context);
        this.appName = PackageInfoUtils.getAppName(context);
        this.appVersion = PackageInfoUtils.getVersionName(context);
        // The version code becomes a string, for example 123 becomes "123".
        this.appBuildVersion = String.valueOf(PackageInfoUtils.getVersionCode(context));
        this.networkType = NetUtils.getAPNType(context);
        this.carrierName = PackageInfoUtils.getCellularOperatorType(context);
        this.systemVersion = Build.VERSION.RELEASE;
        this.deviceSupplier = Build.MANUFACTURER;
        this.deviceModel = Build.MODEL;
        // The device UUID is stored in its string form.
        this.deviceId = LPDeviceUuidFactory.getInstance().getDeviceUuid(context).toString();

        this.screenResolution = PackageInfoUtils.getScreenResolution(context);
        this.screenSize = PackageInfoUtils.getScreenPointSize(context);
    }
}
