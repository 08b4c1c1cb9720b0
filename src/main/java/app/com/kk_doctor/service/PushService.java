/*
 * Receives push callbacks and raw push intents, and turns them into app broadcasts, system
 * notifications, badge updates or a forced logout. onHandleIntent parses the message body and
 * routes it by the ext type. For "outLine" it calls unbindAccount. For "skipChat" it broadcasts a
 * chat refresh or removal and notifies unless that doctor's chat is on top. Any other message
 * broadcasts doctorPush and notifies unless that doctor's page is on top. showNotification builds
 * a notification whose tap sends a broadcast to NotificationReceiver carrying the parsed ext
 * message. Taps with no action are routed by onNotificationClickedWithNoAction, and the on-top
 * checks read the activity list held by MyApplication.instance.
 */
package app.com.kk_doctor.service;

import app.util.BadgeHelper;
import app.util.DebugLog;
import app.util.PreferenceHelper;
import app.cookie.CookieStore;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import app.com.kk_doctor.MyApplication;
import app.com.kk_doctor.R;
import app.com.kk_doctor.activity.ConversationActivity;
import app.com.kk_doctor.activity.MyDoctorActivity;
import app.com.kk_doctor.alicloudpush.bean.PushMessage;
import app.com.kk_doctor.alicloudpush.bean.PushMessageBody;
import app.com.kk_doctor.alicloudpush.bean.PushMessageO;
import app.com.kk_doctor.receiver.NotificationReceiver;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.Map;

import push.PushManager;
import client.PushClientManager;
import app.util.AppFlags;

public class PushService extends AliyunMessageIntentService {

    /**
     * Public no-argument constructor so the system can instantiate the service.
     */
    public PushService() {
    }

    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
    }

    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Intent intent = new Intent();
        intent.setAction("doctorPush");
        if(title.equals("支付")) intent.putExtra("pay", "支付");
        sendBroadcast(intent);
        // The badge is refreshed here only in the background and only for other manufacturers; for
        // the one checked, showNotification sets the badge together with the notification.
        boolean inBackground = BadgeHelper.isAppInBackground(context);
        if (inBackground && !Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            BadgeHelper.refreshBadge();
        }
    }

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        DebugLog.log("onNotificationClickedWithNoAction", extraMap);
        // extraMap is a JSON string parsed into PushMessageO. Both branches below add the same
        // extras: skipDetail carries param and messageId, skipRemind carries the fixed value
        // "RemindList", and any other type, or none, adds no extras.
        PushMessageO pushMessage = new GsonBuilder().disableHtmlEscaping().serializeNulls().create().fromJson(extraMap, PushMessageO.class);
        // A switch on a null String throws, so a missing type is turned into the empty string,
        // which matches no case and adds no extras.
        if (pushMessage.getType() == null) pushMessage.setType("");
        if (BadgeHelper.isAppInBackground(context)){
            Intent intent = new Intent();
            // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("doctorPush");
            // The launch goes to the app's start activity by class name, so the push extras reach
            // it through a normal start.
            intent.setClassName(context,"app.com.kk_doctor.activity.StartActivity");
            String type = pushMessage.getType();
            // Example: type "skipDetail" with param "p" and messageId "m" gives extras push=p and
            // messageId=m.
            switch (type){
                case "skipDetail":
                    intent.putExtra("push", pushMessage.getParam());
                    intent.putExtra("messageId", pushMessage.getMessageId());
                    break;
                case "skipRemind":
                    intent.putExtra("push", "RemindList");
                    break;
            }
            // The shared flag is set before startActivity, so it is already true when the launched
            // activity runs.
            AppFlags.pendingPush = true;
            context.startActivity(intent);
        }else {
            // When the app is in the foreground, no activity is started here. The
            // "doctorPushOpen" broadcast carries the same extras for a receiver to act on.
            Intent intent = new Intent();
            intent.setAction("doctorPushOpen");
            String type = pushMessage.getType();
            switch (type){
                case "skipDetail":
                    intent.putExtra("push", pushMessage.getParam());
                    intent.putExtra("messageId", pushMessage.getMessageId());
                    break;
                case "skipRemind":
                    intent.putExtra("push", "RemindList");
                    break;
            }
            sendBroadcast(intent);
        }
    }


    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {

    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
    }

    /**
     * Returns true only if three things hold: this app's process is in the running list with
     * foreground importance, the last entry of the application's activity list is a
     * ConversationActivity, and that activity's doctor id equals id. The loop decides on the first
     * process whose name is the package name, and any other outcome is false. id must be non-null.
     */
    public static boolean isChatOpenOnTop(Context context,String id) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningProcess : list) {
            if (runningProcess.processName.equals(context.getPackageName())) {
                // The last entry of the activity list is treated as the activity on top.
                if((MyApplication.instance.getActivities().size()>0)&&(MyApplication.instance.getActivities().get(MyApplication.instance.getActivities().size()-1) instanceof ConversationActivity)&&(runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)){
                    if(id.equals(((ConversationActivity) MyApplication.instance.getActivities().get(MyApplication.instance.getActivities().size()-1)).getDoctorId())){
                        return true;
                    } else {
                        return false;
                    }
                }else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Same test as isChatOpenOnTop, but the last activity must be a MyDoctorActivity whose doctor
     * id equals id.
     */
    public static boolean isDoctorPageOnTop(Context context,String id) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningProcess : list) {
            if (runningProcess.processName.equals(context.getPackageName())) {
                if((MyApplication.instance.getActivities().size()>0)&&(MyApplication.instance.getActivities().get(MyApplication.instance.getActivities().size()-1) instanceof MyDoctorActivity)&&(runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)){
                    if(id.equals(((MyDoctorActivity) MyApplication.instance.getActivities().get(MyApplication.instance.getActivities().size()-1)).getDoctorId())){
                        return true;
                    } else {
                        return false;
                    }
                }else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Forced logout. It logs out the push client, clears stored login data, starts the
     * asynchronous account unbind, zeroes the badge, and clears unread counts and cookies. The
     * local clearing does not wait for the unbind callback, which only logs.
     */
    private void unbindAccount() {
        PushClientManager.getInstance().logout();
        new PreferenceHelper("loginMessage",Context.MODE_PRIVATE).clear();
        PushManager.getInstance().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                DebugLog.log("unbind success",response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                DebugLog.log("unbindAccount fail",errorCode);
            }
        });
        BadgeHelper.updateBadge(this,0);
        new PreferenceHelper("unreadMessages",Context.MODE_PRIVATE).clear();
        new CookieStore(MyApplication.instance).clearAll();
        Intent intent = new Intent("doctorOffline");
        intent.putExtra("code",112);
        // An ordered broadcast delivers doctorOffline, with code 112, to receivers one at a time
        // in priority order.
        sendOrderedBroadcast(intent, null);
    }

    /**
     * Builds and posts one notification on channel "1". Chat pushes get placeholder text chosen by
     * msg_type, and everything else shows the raw content.
     */
    private void showNotification(Context context, String noticeTitle, String noticeContent, PushMessage pushMessage) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"1");
        Intent notificationIntent = new Intent();

        if ("skipChat".equals(pushMessage.getType())) {
            builder.setContentTitle(noticeTitle)
                    .setSmallIcon(R.mipmap.ic_launchers)
                    .setAutoCancel(true);
            // msg_type must be non-null for this string switch.
            switch (pushMessage.getMsg_type()) {
                case "text":
                    // Each bracketed alphanumeric token becomes the emoji placeholder, so
                    // "ok[a1][b2]" shows as two placeholders after "ok".
                    builder.setContentText(noticeContent.replaceAll("\\[[A-Za-z0-9]+\\]","[表情]"));
                    break;
                case "image":
                    builder.setContentText("[图片]");
                    break;
                case "remove":
                    builder.setContentText("撤回一条消息");
                    break;
                case "voice":
                    builder.setContentText("[语音]");
                    break;
                case "advice":
                    builder.setContentText("[医嘱]");
                    break;
                case "question":
                    builder.setContentText("[调查问卷]");
                    break;
                case "video":
                    builder.setContentText("[视频]");
                    break;
                default:
                    builder.setContentText(noticeContent);
            }
            // The action tells NotificationReceiver whether the tap came from a chat notification
            // or from another push.
            notificationIntent.setAction("doctorImNo");
        } else {
            DebugLog.log("onHandleIntent",noticeTitle+"--"+noticeContent);
            builder.setContentTitle(noticeTitle)
                    .setContentText(noticeContent)
                    .setSmallIcon(R.mipmap.ic_launchers)
                    .setAutoCancel(true);
            notificationIntent.setAction("doctorPush");
        }
        // An explicit component delivers the tap broadcast only to NotificationReceiver.
        notificationIntent.setComponent(new ComponentName(context.getPackageName(), "app.com.kk_doctor.receiver.NotificationReceiver"));
        notificationIntent.putExtra(NotificationReceiver.EXTRA_PUSH_MESSAGE, pushMessage);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 1 with FLAG_UPDATE_CURRENT makes every notification here share one
        // PendingIntent, and each call overwrites its extras with the latest message.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // The OR adds default sound, vibration and lights on top of any defaults the builder
        // already set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        boolean inBackground = BadgeHelper.isAppInBackground(context);
        // On Xiaomi in the background, "outLine" is posted with id 2 after the badge is set to 1,
        // so it does not replace the id 1 notification. Everywhere else, id 1 is reused, so each
        // new notification replaces the previous one.
        if (inBackground && Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
            if ("outLine".equals(pushMessage.getType())){
                BadgeHelper.updateXiaomiBadge(MyApplication.instance, notification, 1);
                manager.notify(2, notification);
            }else {
                BadgeHelper.refreshBadgeWithNotification(manager, notification);
            }
        }else{
            manager.notify(1, notification);
        }

    }

    /**
     * Handles the raw message intent. "body" is JSON parsed into PushMessageBody. An "outLine"
     * push shows a notification only in the background, but it always unbinds the account and then
     * stops processing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        DebugLog.log("onHandleIntent",intent.getAction()+"--");

        // Only body drives routing; the other extras are read just for logging.
        String id = intent.getStringExtra("id");
        String body = intent.getStringExtra("body");
        String taskId = intent.getStringExtra("task_id");
        String extData = intent.getStringExtra("extData");

        DebugLog.log("onHandleIntent1",id + body);
        DebugLog.log("onHandleIntent2",taskId + extData);

        // body must be present and match PushMessageBody; a null body parses to null, and the next
        // line then dereferences it.
        PushMessageBody pushMessageBody = new GsonBuilder().disableHtmlEscaping().serializeNulls().create().fromJson(body, PushMessageBody.class);
        if (pushMessageBody.getExt() != null && pushMessageBody.getExt().getType() != null
                && pushMessageBody.getExt().getType().equals("outLine")){
            if (BadgeHelper.isAppInBackground(this)){
                showNotification(this, pushMessageBody.getTitle(), pushMessageBody.getContent(), pushMessageBody.getExt());
            }
            // The unbind runs whether or not the app is in the foreground.
            unbindAccount();
            return;
        }
        if (pushMessageBody.getExt() != null && pushMessageBody.getExt().getType() != null
                && pushMessageBody.getExt().getType().equals("skipChat")){
            // A recall broadcasts the message id so the chat screen can drop that message, and any
            // other chat type just asks for a refresh.
            if (pushMessageBody.getExt().getMsg_type().equals("remove")) {
                Intent removeIntent = new Intent("doctorChatRemove");
                removeIntent.putExtra("msgId", pushMessageBody.getExt().getMsg_id());
                sendBroadcast(removeIntent);
            } else {
                sendBroadcast(new Intent("doctorChatRefresh"));
            }
            // No notification is posted when the user is already viewing that doctor's chat.
            boolean chatPageOnTop = isChatOpenOnTop(this, pushMessageBody.getExt().getDrId());
            if (!chatPageOnTop){
                showNotification(this, pushMessageBody.getTitle(), pushMessageBody.getContent(), pushMessageBody.getExt());
            }
        } else {
            Intent pushIntent = new Intent();
            pushIntent.setAction("doctorPush");
            // title must be non-null here.
            if(pushMessageBody.getTitle().equals("支付")) pushIntent.putExtra("pay", "支付");
            sendBroadcast(pushIntent);
            // A push without ext has no target for a notification to open.
            boolean doctorPageOnTop = pushMessageBody.getExt() != null && isDoctorPageOnTop(this, pushMessageBody.getExt().getDrId());
            if (!doctorPageOnTop && pushMessageBody.getExt() != null){
                showNotification(this, pushMessageBody.getTitle(), pushMessageBody.getContent(), pushMessageBody.getExt());
            }
        }
        // The same badge rule as in onNotification.
        if (BadgeHelper.isAppInBackground(this) && !Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
            BadgeHelper.refreshBadge();
        }
    }
}
