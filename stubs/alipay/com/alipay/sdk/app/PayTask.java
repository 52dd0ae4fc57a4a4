// Stand-in for the Alipay SDK (com.alipay.sdk:alipaysdk-android), which can't be had here. No
// payment can be made, so payV2 always answers unpaid: resultStatus "6001", the code the real SDK
// gives when the user cancels.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
