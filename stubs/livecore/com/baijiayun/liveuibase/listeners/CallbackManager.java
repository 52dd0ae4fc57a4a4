// Stand-in for the live UI's host callbacks (com.baijiayun.liveuibase.listeners), not served: the
// app may set a callback that opens an explained product itself.
package com.baijiayun.liveuibase.listeners;

import android.content.Context;

import com.baijiayun.livecore.models.LPLiveProductModel;

public final class CallbackManager {
    private static final CallbackManager INSTANCE = new CallbackManager();
    private ShopProductCallback shopProductCallback;

    public interface ShopProductCallback {
        void onExplainProduct(Context context, LPLiveProductModel product);
    }

    public static CallbackManager getInstance() {
        return INSTANCE;
    }

    public ShopProductCallback getShopProductCallback() {
        return shopProductCallback;
    }

    public void setShopProductCallback(ShopProductCallback callback) {
        shopProductCallback = callback;
    }
}
