// Stand-in for UMeng share (com.umeng.umsdk:share-core), which can't be had here. No share
// platform is reachable, so share() never succeeds: the listener hears onStart, then onError.
// The last action shared is kept in ShareAction.last, so what the app asked to share can be read.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

public class ShareAction {
    public static volatile ShareAction last;

    private SHARE_MEDIA platform;
    private BaseMediaObject media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public BaseMediaObject getMedia() {
        return media;
    }

    public void share() {
        last = this;
        if (listener == null) return;
        listener.onStart(platform);
        listener.onError(platform, new IllegalStateException("no share service for " + platform + " here"));
    }
}
