package com.gardavio.eng100.base.utils.pay.alipay.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gardavio.eng100.base.bean.AliPayInfo;
import com.gardavio.eng100.base.utils.pay.PayConstants;
import com.gardavio.eng100.base.utils.pay.alipay.PayResult;
import com.gardavio.eng100.base.utils.pay.alipay.SubmitListener;

import java.util.Map;

/**
 * Pays an order with Alipay: the server's order fields become the order string, PayTask runs it
 * off the main thread, and the answer goes out as a PayResult in the PAY_ALIPAY_FINISH_ACTION
 * broadcast.
 */
public class AliPayHelper {
    private final Activity activity;
    private AliPayInfo payInfo;

    public AliPayHelper(Activity activity) {
        this.activity = activity;
    }

    public AliPayHelper setPayInfo(AliPayInfo payInfo) {
        this.payInfo = payInfo;
        return this;
    }

    public void pay() {
        // Every non-empty field is sent as key=value, joined by "&", e.g. "app_id=1&total_fee=4.90".
        StringBuilder order = new StringBuilder();
        JsonObject fields = new Gson().toJsonTree(payInfo).getAsJsonObject();
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            String value = field.getValue().isJsonNull() ? "" : field.getValue().getAsString();
            if (TextUtils.isEmpty(value)) continue;
            if (order.length() > 0) order.append('&');
            order.append(field.getKey()).append('=').append(Uri.encode(value));
        }
        SubmitListener.setCallback(this);
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(order.toString(), true);
            Intent intent = new Intent(PayConstants.ALIPAY_FINISH_ACTION);
            intent.setPackage(activity.getPackageName());
            intent.putExtra("result", new PayResult(result));
            activity.sendBroadcast(intent);
        }).start();
    }
}
