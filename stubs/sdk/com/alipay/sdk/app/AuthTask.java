package com.alipay.sdk.app;

import android.app.Activity;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's AuthTask (com.alipay.sdk.app, alipaysdk; the SDK is not on Maven
 * Central): the Alipay sign-in. This stand-in approves every request: it answers resultStatus
 * "9000" with a one-time auth code in the result string, as Alipay does after the user agrees.
 * The signed-in Alipay user is the same on every sign-in of an install: its user id is made once
 * and kept in the preferences file "alipay_sdk", and the auth code carries it after a one-time
 * part ("<one-time hex>.<user id>"), so the stand-in backend can exchange the code for the user id
 * as Alipay's server does.
 */
public class AuthTask {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns "resultStatus", "result" ("success=true&result_code=200&auth_code=...") and "memo";
     * authInfo is not read.
     */
    public synchronized Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        StringBuilder authCode = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            authCode.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        authCode.append('.').append(alipayUserId());
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", "9000");
        answer.put("result", "success=true&result_code=200&auth_code=" + authCode);
        answer.put("memo", "");
        return answer;
    }

    /** The Alipay user of this install: "2088" and 12 digits, made on the first sign-in. */
    private String alipayUserId() {
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("alipay_sdk", Activity.MODE_PRIVATE);
        String id = prefs.getString("userId", null);
        if (id == null) {
            StringBuilder digits = new StringBuilder("2088");
            for (int i = 0; i < 12; i++) {
                digits.append(RANDOM.nextInt(10));
            }
            id = digits.toString();
            prefs.edit().putString("userId", id).apply();
        }
        return id;
    }
}
