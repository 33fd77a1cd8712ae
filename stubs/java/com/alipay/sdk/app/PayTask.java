// Stand-in for com.alipay.sdk.app.PayTask (the Alipay SDK, not served here): a billing service is not rebuilt; every
// payment ends as cancelled by the user (resultStatus 6001), so no purchase ever goes through.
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
        result.put("memo", "用户取消");
        return result;
    }
}
