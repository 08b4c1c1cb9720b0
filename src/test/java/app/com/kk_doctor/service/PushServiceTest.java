/*
 * Drives the push-handling PushService under Robolectric and checks what it leaves behind. The
 * static helpers build intents shaped like the push SDK's, hand them to a freshly built service,
 * then read the results back from the shadowed application (broadcasts, started activities), the
 * notification manager and the fake backend store. Process importance is faked through the
 * ActivityManager shadow, so a test that wants background behaviour must call toBackground before
 * delivering. The helpers are public and static because NotificationReceiverTest reuses them to
 * post a notification and then tap it. Badge refreshes finish later and are awaited with waitFor,
 * while most other results are asserted right after delivery.
 */
package app.com.kk_doctor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import app.com.kk_doctor.activity.HomeActivity;
import app.com.kk_doctor.activity.StartActivity;
import app.com.kk_doctor.alicloudpush.bean.PushMessage;
import app.com.kk_doctor.receiver.NotificationReceiver;
import app.cookie.CookieStore;
import app.util.AppFlags;
import app.util.PreferenceHelper;
import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.google.gson.JsonObject;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import testsupport.BackendTest;

public class PushServiceTest extends BackendTest {

    /**
     * A page description (name plus query) that tapNotificationOpensThePushedPage sends as a
     * string in extraMap's "param" and expects back verbatim in the "push" extra;
     * NotificationReceiverTest embeds it as a JSON object instead.
     */
    public static final String DETAIL = "{\"name\":\"RemindDetail\",\"query\":{\"id\":\"1\"}}";

    /**
     * Every shadow queried here (broadcast list, started activities, system services) belongs to
     * this one application instance, so all helpers share the same record.
     */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts this app's process in the background (the default is the foreground). */
    public static void toBackground() {
        // The tests use any importance other than foreground to reach the background branches; the
        // cached level is chosen here.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
    }

    public static void setImportance(int importance) {
        // Builds a process entry named after this package, so a lookup of the app's own process
        // finds it.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, new String[]{app().getPackageName()});
        info.importance = importance;
        // The shadow's process list is replaced, not appended to, so the latest setImportance call
        // decides the state for the rest of the test (tappedNotificationOpensThePushedPage
        // switches back to foreground this way).
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    /** Hands the intent to PushService as the push SDK does. */
    public static void deliver(Intent intent) {
        // Each call builds a new service instance and runs onCreate then onStartCommand with flags
        // 0 and start id 1, so nothing carries over in the service object between deliveries;
        // state can only persist through preferences, cookies or static fields.
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
    }

    /** A raw pass-through message with this body. */
    public static void deliverRaw(String body) {
        // The message id and the JSON body travel as the "id" and "body" extras; every raw push in
        // these tests reuses id "m1".
        Intent intent = new Intent("com.alibaba.sdk.android.push.RECEIVE");
        intent.putExtra("id", "m1");
        intent.putExtra("body", body);
        deliver(intent);
    }

    /**
     * Scans from the newest broadcast back, so when a test delivers several pushes the latest one
     * with the action is returned.
     */
    public static Intent broadcast(String action) {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        // Null when no broadcast had the action; callers that chain getStringExtra onto the result
        // would then fail with a NullPointerException rather than an assertion message.
        return null;
    }

    public static Notification posted() {
        List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The last notification in the shadow's list, or null when none was posted, which
        // pushesWithoutTypeOrExt relies on to prove a push produced no notification.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    public static String text(Notification n) {
        // String.valueOf turns a missing text into the string "null" instead of throwing, so a
        // missing text shows up as a failed comparison.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private void waitForBadgeRequest() {
        waitFor("the badge count request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one request is required, so a second unread-count request arriving
                // before the check also keeps the wait from succeeding.
                return store.requests("/ptapi/v2/untreated/patNoReadChatAndRemindMsg").size() == 1;
            }
        });
    }

    /** A notification the SDK shows is rebroadcast and, in the background, refreshes the launcher badge. */
    @Test
    public void notificationArrivalRefreshesScreensAndBadge() throws Exception {
        loginAs("13800000001", "123456");
        toBackground();
        Intent intent = new Intent(AliyunMessageIntentService.ACTION_NOTIFICATION_RECEIVED);
        // A title of "支付" is what makes the doctorPush broadcast carry a "pay" extra; the
        // assertion below expects the title itself as its value.
        intent.putExtra("title", "支付");
        intent.putExtra("summary", "订单已支付");
        intent.putExtra("extraMap", "{\"type\":\"skipRemind\"}");
        deliver(intent);

        assertEquals("支付", broadcast("doctorPush").getStringExtra("pay"));
        waitForBadgeRequest();
        // The badge shows up as a launcher shortcut-install broadcast, which arrives only after
        // the unread-count reply, hence the second wait.
        waitFor("the badged shortcut", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return broadcast("com.android.launcher.action.INSTALL_SHORTCUT") != null;
            }
        });
    }

    /** Checks: another title has no "pay"; the badge is refreshed only in the background and not on Xiaomi. */
    @Test
    public void badgeOnlyInBackgroundAndNotOnXiaomi() throws Exception {
        loginAs("13800000001", "123456");
        Intent intent = new Intent(AliyunMessageIntentService.ACTION_NOTIFICATION_RECEIVED);
        intent.putExtra("title", "提醒");
        deliver(intent);
        // Still in the foreground here, and the title is not "支付", so the broadcast exists but has
        // no "pay" extra.
        assertNull(broadcast("doctorPush").getStringExtra("pay"));

        toBackground();
        // The manufacturer value set here is one the service handles without a badge request, so
        // this delivery must add nothing to the store's request count.
        ShadowBuild.setManufacturer("Xiaomi");
        deliver(intent);
        ShadowBuild.setManufacturer("samsung");
        deliver(intent);
        waitFor("the Samsung badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return broadcast("android.intent.action.BADGE_COUNT_UPDATE") != null;
            }
        });
        // One request in total proves that only the background delivery under the second
        // manufacturer asked for the count; the foreground delivery and the one before it made
        // none.
        assertEquals(1, store.requests("/ptapi/v2/untreated/patNoReadChatAndRemindMsg").size());
    }

    /**
     * Tapping an SDK notification while in the background launches the app with the push;
     * after the auto-login the pushed page reaches Home. In the foreground it is broadcast instead.
     */
    @Test
    public void tappedNotificationOpensThePushedPage() throws Exception {
        loginAs("13800000001", "123456");
        PreferenceHelper firstUse = new PreferenceHelper("isFirstUse", Context.MODE_PRIVATE);
        // Preset values in the isFirstUse preferences; the later assertions expect the splash to
        // go on to Home with them set.
        firstUse.putBoolean("isCheckProtocol", true);
        firstUse.putBoolean("isFirst", true);
        toBackground();
        Intent tap = new Intent(AliyunMessageIntentService.ACTION_NOTIFICATION_OPENED);
        tap.putExtra("openType", AliyunMessageIntentService.OPEN_TYPE_NONE);
        JsonObject extraMap = new JsonObject();
        extraMap.addProperty("type", "skipDetail");
        // "param" is added as a string property, so the extraMap carries DETAIL as an escaped
        // string, and the started intent's "push" extra must equal DETAIL exactly.
        extraMap.addProperty("param", DETAIL);
        extraMap.addProperty("messageId", "1");
        tap.putExtra("extraMap", extraMap.toString());
        deliver(tap);

        Intent start = shadowOf(app()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("doctorPush", start.getAction());
        assertEquals(DETAIL, start.getStringExtra("push"));
        assertEquals("1", start.getStringExtra("messageId"));
        // The tap also leaves this global flag set, alongside the StartActivity launch.
        assertTrue(AppFlags.pendingPush);

        StartActivity splash = Robolectric.buildActivity(StartActivity.class, start).setup().get();
        // Runs the splash through setup and waits for the auto-login (backed by the session from
        // loginAs) to start Home, which must receive the same push and message id.
        Intent home = waitForStarted(splash);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(DETAIL, home.getStringExtra("push"));
        assertEquals("1", home.getStringExtra("messageId"));

        // Back in the foreground the same kind of tap starts nothing; the service broadcasts
        // doctorPushOpen, and for a skipRemind type the "push" extra is the page name
        // "RemindList".
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        tap.putExtra("extraMap", "{\"type\":\"skipRemind\"}");
        deliver(tap);
        assertEquals("RemindList", broadcast("doctorPushOpen").getStringExtra("push"));
    }

    /** A forced-logout push notifies (in the background), ends the session locally and broadcasts doctorOffline code 112. */
    @Test
    public void forcedLogoutEndsTheSession() throws Exception {
        loginAs("13800000001", "123456");
        // Seeds one unread entry so the later check proves the forced logout empties that
        // preference file too.
        new PreferenceHelper("unreadMessages", Context.MODE_PRIVATE).putString("dr100001", "3");
        toBackground();
        deliverRaw("{\"title\":\"下线通知\",\"content\":\"您的账号已在另一台设备登录\",\"ext\":{\"type\":\"outLine\"}}");

        assertEquals("您的账号已在另一台设备登录", text(posted()));
        assertEquals(112, broadcast("doctorOffline").getIntExtra("code", 0));
        // The login preferences, the unread counts and the stored cookies must all be gone after
        // the outLine push.
        assertTrue(app().getSharedPreferences("loginMessage", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(app().getSharedPreferences("unreadMessages", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(new CookieStore(app()).allCookies().isEmpty());
        // In the background the logout also refreshes the launcher badge, seen as the
        // shortcut-install broadcast.
        assertTrue(broadcast("com.android.launcher.action.INSTALL_SHORTCUT") != null);
    }

    /** A chat push refreshes the chat and posts a chat notification whose tap goes to NotificationReceiver. */
    @Test
    public void chatPushRefreshesAndNotifies() throws Exception {
        loginAs("13800000001", "123456");
        deliverRaw("{\"title\":\"王医生\",\"content\":\"您好[wx]请按时服药\",\"ext\":{\"type\":\"skipChat\",\"msg_type\":\"text\",\"msg_id\":\"c9\",\"drId\":\"dr100001\",\"patientId\":\"p1\"}}");

        assertTrue(broadcast("doctorChatRefresh") != null);
        Notification n = posted();
        assertEquals("王医生", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // The "[wx]" marker in the content is replaced by "[表情]" in the notification text; the
        // rest of the content stays as it was.
        assertEquals("您好[表情]请按时服药", text(n));
        // Reads the intent saved in the PendingIntent without sending it; NotificationReceiverTest
        // sends it instead.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("doctorImNo", tap.getAction());
        assertEquals(NotificationReceiver.class.getName(), tap.getComponent().getClassName());
        // The whole PushMessage travels as a parcelable extra, so the receiver gets the doctor id
        // without parsing the body again.
        assertEquals("dr100001", ((PushMessage) tap.getParcelableExtra(NotificationReceiver.EXTRA_PUSH_MESSAGE)).getDrId());
    }

    /** Checks: a recall is broadcast as doctorChatRemove; its text and the other kinds. */
    @Test
    public void chatPushTextByKind() {
        // A "remove" message is a recall: its msg_id is broadcast as doctorChatRemove's "msgId"
        // and the notification shows a fixed recall text instead of the content.
        deliverRaw("{\"title\":\"王医生\",\"content\":\"x\",\"ext\":{\"type\":\"skipChat\",\"msg_type\":\"remove\",\"msg_id\":\"c9\",\"drId\":\"dr100001\"}}");
        assertEquals("c9", broadcast("doctorChatRemove").getStringExtra("msgId"));
        assertEquals("撤回一条消息", text(posted()));
        // Each non-text msg_type maps to a fixed label shown instead of the content; posted()
        // returns the newest notification, so each loop pass checks the one just posted.
        String[][] kinds = {{"image", "[图片]"}, {"voice", "[语音]"}, {"advice", "[医嘱]"}, {"video", "[视频]"}, {"question", "[调查问卷]"}};
        for (String[] kind : kinds) {
            deliverRaw("{\"title\":\"王医生\",\"content\":\"x\",\"ext\":{\"type\":\"skipChat\",\"msg_type\":\"" + kind[0] + "\",\"drId\":\"dr100001\"}}");
            assertEquals(kind[1], text(posted()));
        }
    }

    /** Checks: a tap on a push with no type, and a push with no ext or no type, are still handled. */
    @Test
    public void pushesWithoutTypeOrExt() {
        Intent tap = new Intent(AliyunMessageIntentService.ACTION_NOTIFICATION_OPENED);
        tap.putExtra("openType", AliyunMessageIntentService.OPEN_TYPE_NONE);
        tap.putExtra("extraMap", "{}");
        deliver(tap);
        // An empty extraMap still produces a doctorPushOpen broadcast (getStringExtra would throw
        // otherwise), only without a "push" extra.
        assertNull(broadcast("doctorPushOpen").getStringExtra("push"));

        deliverRaw("{\"title\":\"通知\",\"content\":\"x\"}");
        assertTrue(broadcast("doctorPush") != null);
        // With no "ext" the body is rebroadcast as doctorPush but nothing is posted, while an
        // "ext" without "type" below does post the content.
        assertNull(posted());
        deliverRaw("{\"title\":\"通知\",\"content\":\"新消息\",\"ext\":{\"drId\":\"dr100001\"}}");
        assertEquals("新消息", text(posted()));
    }

    /** Check: on Xiaomi in the background the chat notification is posted even when the badge count fails (no session). */
    @Test
    public void xiaomiNotificationPostedWhenBadgeCountFails() {
        // No loginAs here, so there is no session and the unread-count request fails.
        toBackground();
        ShadowBuild.setManufacturer("Xiaomi");
        deliverRaw("{\"title\":\"王医生\",\"content\":\"x\",\"ext\":{\"type\":\"skipChat\",\"msg_type\":\"image\",\"drId\":\"dr100001\"}}");
        // On this path the notification appears only after the failed count request, so it is
        // awaited rather than read at once.
        waitFor("the notification", () -> posted() != null);
        assertEquals("[图片]", text(posted()));
    }

    /** Another pass-through push is rebroadcast, notified with its title and content, and refreshes the badge in the background. */
    @Test
    public void otherPushNotifiesWithTitleAndContent() throws Exception {
        loginAs("13800000001", "123456");
        toBackground();
        deliverRaw("{\"title\":\"支付\",\"content\":\"您的订单已支付\",\"ext\":{\"type\":\"skipDetail\",\"drId\":\"dr100001\",\"messageId\":\"1\"}}");

        assertEquals("支付", broadcast("doctorPush").getStringExtra("pay"));
        Notification n = posted();
        assertEquals("支付", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("您的订单已支付", text(n));
        // The tap of this notification carries the doctorPush action, unlike a chat notification's
        // doctorImNo, which targets NotificationReceiver.
        assertEquals("doctorPush", shadowOf(n.contentIntent).getSavedIntent().getAction());
        waitForBadgeRequest();
    }
}
