package com.alibaba.sdk.android.push.notification;

/**
 * Stand-in for the Aliyun push SDK's CPushMessage (SDK 3.x; the SDK is not on Maven Central): a
 * pass-through message, handed to AliyunMessageIntentService.onMessage. The app reads nothing
 * from it.
 */
public class CPushMessage {
}
