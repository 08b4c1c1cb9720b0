/*
 * Handles a tap on a push notification delivered through the Alibaba push SDK and routes it to the
 * right screen. onSysNoticeOpened turns the notification's extras into a PushMessageO and checks
 * whether the app is in the background or has no open screens. In that case it starts
 * StartActivity with the target in extras. Otherwise it sends a "doctorPushOpen" broadcast to the
 * running screens, or hands chat messages to forwardPushToChat. The two static checks read the
 * process importance from ActivityManager, and isChatOnTop also reads the activity stack kept in
 * MyApplication.instance.
 */
package app.com.kk_doctor.activity;

import app.util.DebugLog;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.com.kk_doctor.MyApplication;
import app.com.kk_doctor.alicloudpush.bean.PushMessageO;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.Map;

import app.util.AppFlags;

/**
 * [通知点击回调类]
 */
public class PushPopupActivity extends AndroidPopupActivity {
    /**
     * 判断app是否处于后台
     */
    public static boolean isAppInBackground(Context context){
        // Stays false when no running process matches this package name, so a missing entry counts
        // as foreground.
        boolean isAppInBackground = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                // Any importance other than IMPORTANCE_FOREGROUND, including visible or service
                // levels, counts as background.
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isAppInBackground = true;
                } else {
                    isAppInBackground = false;
                }
                // Only the first process with this package name is checked.
                break;
            }
        }
        return isAppInBackground;
    }

    /**
     * 判断聊天页面是否在最顶层
     */
    public static boolean isChatOnTop(Context context){
        // Also stays false when this package's process is not in the list.
        boolean isOnTop = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                // True only when the last entry in MyApplication.instance.getActivities() is a
                // ConversationActivity and the process is in the foreground. The size check keeps
                // get(size - 1) off an empty stack.
                if (MyApplication.instance.getActivities().size() > 0 && MyApplication.instance.getActivities().get(MyApplication.instance.getActivities().size() - 1) instanceof ConversationActivity && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isOnTop = true;
                } else {
                    isOnTop = false;
                }
                break;
            }
        }
        return isOnTop;
    }

    /**
     * 将推送转发到聊天界面处理
     */
    private void forwardPushToChat(Context context, PushMessageO message) {
        // Both intents carry the same doctor and patient ids under the ConversationActivity extra
        // keys.
        Intent forwardIntent = new Intent();
        forwardIntent.putExtra("key_ConversationActivity_doctorid", message.getDrId());
        forwardIntent.putExtra("key_ConversationActivity_patientid", message.getPatientId());
        // If the chat screen is not already on top, ConversationActivity is started in a new task
        // first. The broadcast below is sent in both cases.
        if (!isChatOnTop(context)) {
            System.out.println("测试：聊天界面在后台，重新打开界面");
            forwardIntent.setClass(context, ConversationActivity.class);
            forwardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The shared AppFlags.pendingPush flag is set to true before the start, as on the
            // background path of onSysNoticeOpened.
            AppFlags.pendingPush = true;
            context.startActivity(forwardIntent);
        }
        System.out.println("测试：发送推送");
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("key_ConversationActivity_doctorid", message.getDrId());
        broadcastIntent.putExtra("key_ConversationActivity_patientid", message.getPatientId());
        // The broadcast uses action "KEY_NOTIFICATION_IM", so only receivers registered for that
        // action get the ids.
        broadcastIntent.setAction("KEY_NOTIFICATION_IM");
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * 系统通知默认模式下，点击回调此方法
     */
    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        /**
         * 测试通知点击回调：
         * 可通过获取extraMap的方式区分不同通知，执行不同的页面跳转
         */
        DebugLog.log("onSysNoticeOpened", title + "---" + summary + "---" + new Gson().toJson(extraMap));
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .serializeNulls()
                .create();
        // The extras map is written to JSON and read back as PushMessageO, so each extras key
        // fills the field with the matching JSON name. For example, {"type":"skipRemind"} gives a
        // message whose getType() is "skipRemind".
        String json = new Gson().toJson(extraMap);
        PushMessageO message = gson.fromJson(json, PushMessageO.class);
        if (message.getType() == null) message.setType("");
        // An empty activity list is handled like background, so the app is launched fresh through
        // StartActivity instead of relying on a broadcast with no receiver.
        if (isAppInBackground(this) || MyApplication.instance.getActivities().size() <= 0) {
            //app处于后台或没有已打开的页面
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // StartActivity receives action "doctorPush". With {"type":"skipRemind"} it gets
            // push="RemindList". With "skipChat" it gets push="skipChat" plus patientId and drId.
            intent.setAction("doctorPush");
            intent.setClassName(this, "app.com.kk_doctor.activity.StartActivity");
            // A missing type was set to "" above, as a switch on a null String throws
            // NullPointerException. An unknown type starts StartActivity with no "push" extra.
            switch (message.getType()) {
                // 详情页
                case "skipDetail":
                    intent.putExtra("push", message.getParam());
                    intent.putExtra("messageId", message.getMessageId());
                    break;
                // 提醒页
                case "skipRemind":
                    intent.putExtra("push", "RemindList");
                    break;
                // 聊天
                case "skipChat":
                    intent.putExtra("push", "skipChat");
                    intent.putExtra("patientId", message.getPatientId());
                    intent.putExtra("drId", message.getDrId());
                    break;
            }
            AppFlags.pendingPush = true;
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("doctorPushOpen");
            // In the foreground the same types go out as a "doctorPushOpen" broadcast with the
            // same "push" values. The chat type goes through forwardPushToChat instead.
            switch (message.getType()) {
                // 详情页
                case "skipDetail":
                    intent.putExtra("push", message.getParam());
                    intent.putExtra("messageId", message.getMessageId());
                    sendBroadcast(intent);
                    break;
                // 提醒页
                case "skipRemind":
                    intent.putExtra("push", "RemindList");
                    sendBroadcast(intent);
                    break;
                // 聊天
                case "skipChat":
                    forwardPushToChat(this, message);
                    finish();
                    // Returns after its own finish() so the finish() at the end of the method is
                    // not reached a second time.
                    return;
                default:
                    // An unknown or empty type still sends "doctorPushOpen", but with no extras.
                    sendBroadcast(intent);
                    break;
            }
        }
        // The activity closes after every path, so it never stays on screen.
        finish();
    }

    /**
     * Adds nothing to the parent's creation; the click is delivered through onSysNoticeOpened.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
