package com.alibaba.sdk.android.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the Aliyun push SDK's AliyunMessageIntentService (com.alibaba.sdk.android.push, SDK
 * 3.x; the SDK is not on Maven Central). The push channel starts this service with each event; the
 * arriving intent is handed to the matching on… callback by its action:
 * <ul>
 * <li>ACTION_NOTIFICATION_RECEIVED: onNotification(title, summary, extraMap as a map);</li>
 * <li>ACTION_NOTIFICATION_OPENED: onNotificationClickedWithNoAction(title, summary, extraMap) when
 * the int extra "openType" is OPEN_TYPE_NONE, else onNotificationOpened;</li>
 * <li>ACTION_NOTIFICATION_REMOVED: onNotificationRemoved(messageId);</li>
 * <li>any other intent is a raw pass-through message (extras "id", "title", "body") and goes to
 * onHandleIntent, which by default hands it to onMessage.</li>
 * </ul>
 * The String extras are "title", "summary", "messageId" and "extraMap" (a JSON object whose values
 * are strings). Callbacks run on the main thread; the service stops itself after each intent.
 */
public abstract class AliyunMessageIntentService extends Service {
    public static final String ACTION_NOTIFICATION_RECEIVED = "com.alibaba.push2.action.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";
    /** The open type of a notification whose tap has no action. */
    public static final int OPEN_TYPE_NONE = 4;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            dispatch(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void dispatch(Intent intent) {
        String action = intent.getAction();
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extraMap = intent.getStringExtra("extraMap");
        if (ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            onNotification(this, title, summary, toMap(extraMap));
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            if (intent.getIntExtra("openType", 1) == OPEN_TYPE_NONE) {
                onNotificationClickedWithNoAction(this, title, summary, extraMap);
            } else {
                onNotificationOpened(this, title, summary, extraMap);
            }
        } else if (ACTION_NOTIFICATION_REMOVED.equals(action)) {
            onNotificationRemoved(this, intent.getStringExtra("messageId"));
        } else {
            onHandleIntent(intent);
        }
    }

    private static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /** A raw pass-through message; by default it is handed to onMessage. */
    protected void onHandleIntent(Intent intent) {
        onMessage(this, new CPushMessage());
    }

    protected abstract void onMessage(Context context, CPushMessage cPushMessage);

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    protected abstract void onNotificationRemoved(Context context, String messageId);
}
