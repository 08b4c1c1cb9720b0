package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app, alipaysdk; the SDK is not on Maven
 * Central): the Alipay payment. This stand-in takes no money, so every order answers not paid:
 * resultStatus "4000" ("订单支付失败").
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Returns "resultStatus", "result" and "memo", as Alipay does for an order that was not paid.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", "4000");
        answer.put("result", "");
        answer.put("memo", "订单支付失败");
        return answer;
    }
}
