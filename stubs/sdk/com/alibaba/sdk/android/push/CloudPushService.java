package com.alibaba.sdk.android.push;

import android.content.Context;

/**
 * Stand-in for the Aliyun push SDK's CloudPushService (com.alibaba.sdk.android.push, SDK 3.x; the
 * SDK is not on Maven Central), got from PushServiceFactory.getCloudPushService(): registers this
 * device, gives its device id, and binds or unbinds the signed-in account.
 */
public interface CloudPushService {

    void register(Context context, CommonCallback callback);

    String getDeviceId();

    void bindAccount(String account, CommonCallback callback);

    void unbindAccount(CommonCallback callback);
}
