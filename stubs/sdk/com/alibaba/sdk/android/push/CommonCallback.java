package com.alibaba.sdk.android.push;

/**
 * Stand-in for the Aliyun push SDK's CommonCallback (com.alibaba.sdk.android.push, SDK 3.x; the SDK
 * is not on Maven Central): the result of a call to the push service.
 */
public interface CommonCallback {

    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
