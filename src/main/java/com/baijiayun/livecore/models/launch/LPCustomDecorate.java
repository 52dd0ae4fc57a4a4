/*
 * Gson target for the decoration settings described below; two Java names drop the h5 part of
 * their keys (bgImg, customBgImg), and select_theme is kept as a string even though it is
 * described as an index.
 */
package com.baijiayun.livecore.models.launch;

import com.google.gson.annotations.SerializedName;

/**
 *  logo_img	H5播放页左上角LogoURL
 *  logo_link	点击Logo后的跳转链接
 *  h5_bg_img	H5播放页背景图URL
 *  select_theme	选择的主题，多个主题即为多个对应时的索引
 *  custom_h5_bg_img	H5页自定义背景图片URL
 *  custom_border_color	H5页自定义字段的边框颜色，取值如：#fff  #ffd237
 */
public class LPCustomDecorate {

    @SerializedName("logo_img")
    public String logoImg;
    @SerializedName("logo_link")
    public String logoLink;
    @SerializedName("h5_bg_img")
    public String bgImg;
    @SerializedName("custom_h5_bg_img")
    public String customBgImg;
    @SerializedName("custom_border_color")
    public String customBorderColor;
    @SerializedName("select_theme")
    public String selectTheme;
}
