// Stand-in for UMeng share (com.umeng.umsdk:share-core), which can't be had here: the share
// platforms the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ
}
