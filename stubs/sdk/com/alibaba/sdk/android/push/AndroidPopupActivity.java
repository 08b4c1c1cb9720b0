package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Aliyun push SDK's AndroidPopupActivity (com.alibaba.sdk.android.push, SDK 3.x;
 * the SDK is not on Maven Central): the screen a vendor channel opens when its notification is
 * tapped. On creation it hands its extras to onSysNoticeOpened: "title" and "summary" as they are,
 * every other non-null extra, as a string, in the map.
 */
public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = null;
        String summary = null;
        Map<String, String> extraMap = new HashMap<>();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if ("title".equals(key)) {
                    title = (String) value;
                } else if ("summary".equals(key)) {
                    summary = (String) value;
                } else if (value != null) {
                    extraMap.put(key, String.valueOf(value));
                }
            }
        }
        onSysNoticeOpened(title, summary, extraMap);
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
