package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics' MobclickAgent (com.umeng.umsdk:analytics, served on Maven Central
 * but its classes fail bytecode verification under Robolectric). Page statistics are an outside
 * service; this keeps the calls and reports nothing.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
