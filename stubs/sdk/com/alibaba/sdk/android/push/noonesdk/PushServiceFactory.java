package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

/**
 * Stand-in for the Aliyun push SDK's PushServiceFactory (SDK 3.x; the SDK is not on Maven Central).
 * It holds the one CloudPushService of the app. Registering gives the device an id, made once and
 * kept in the preferences file "aliyun_push"; an account can be bound only to a registered device.
 * Callbacks run at once, on the caller's thread.
 */
public class PushServiceFactory {
    private static final CloudPushServiceImpl SERVICE = new CloudPushServiceImpl();

    public static void init(Context context) {
        SERVICE.context = context.getApplicationContext();
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    private static class CloudPushServiceImpl implements CloudPushService {
        private Context context;
        private String deviceId;
        private String account;

        @Override
        public void register(Context context, CommonCallback callback) {
            if (this.context == null) {
                this.context = context.getApplicationContext();
            }
            SharedPreferences prefs = this.context.getSharedPreferences("aliyun_push", Context.MODE_PRIVATE);
            String id = prefs.getString("deviceId", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("deviceId", id).apply();
            }
            deviceId = id;
            if (callback != null) callback.onSuccess(deviceId);
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            if (deviceId == null) {
                callback.onFailed("NOT_REGISTERED", "the push service is not registered");
            } else if (TextUtils.isEmpty(account)) {
                callback.onFailed("INVALID_ACCOUNT", "the account is empty");
            } else {
                this.account = account;
                callback.onSuccess(account);
            }
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            if (deviceId == null) {
                callback.onFailed("NOT_REGISTERED", "the push service is not registered");
            } else {
                String unbound = account;
                account = null;
                callback.onSuccess(unbound);
            }
        }
    }
}
