package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Alipay SDK's PayTask (billing service, not served by any registry): every payment comes back unpaid, as cancelled by the user. */
public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Answers at once with resultStatus "6001" (cancelled); nothing is ever paid. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
