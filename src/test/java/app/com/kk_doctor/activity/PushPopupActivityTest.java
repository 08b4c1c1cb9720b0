/*
 * Tests what a tap on a push popup does, depending on whether the app is in the foreground. The
 * tap helper builds the popup's intent as a vendor push channel would: title, summary and type,
 * plus an optional param, a message id and the doctor and patient ids of chat pushes. It only
 * creates the activity. Background taps relaunch StartActivity carrying the push, while foreground
 * taps either broadcast to the open screens or, for chat, start the conversation directly. The
 * foreground state comes from PushServiceTest's helpers and the application's list of activities.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import app.com.kk_doctor.MyApplication;
import app.com.kk_doctor.service.PushServiceTest;
import app.util.AppFlags;
import org.junit.Test;
import org.robolectric.Robolectric;
import testsupport.BackendTest;

public class PushPopupActivityTest extends BackendTest {

    /** The popup as a vendor channel opens it: the push's extras map as the intent's extras. */
    static PushPopupActivity tap(String type, String param, String messageId, String drId, String patientId) {
        Intent intent = new Intent().putExtra("title", "提醒").putExtra("summary", "您有一条新提醒").putExtra("type", type);
        if (param != null) intent.putExtra("param", param);
        if (messageId != null) intent.putExtra("messageId", messageId);
        // patientId is only put alongside drId, as chat pushes carry both.
        if (drId != null) intent.putExtra("drId", drId).putExtra("patientId", patientId);
        // Only create() runs; the popup acts on its intent during creation, so the tests read its
        // result straight away.
        return Robolectric.buildActivity(PushPopupActivity.class, intent).create().get();
    }

    /**
     * In the background the tap launches the app with the push extras and the push flag, and the
     * popup finishes; a push with no type launches the app alone.
     */
    @Test
    public void tapInBackgroundLaunchesTheAppWithThePush() {
        // In the background the tap relaunches the app instead of broadcasting.
        PushServiceTest.toBackground();
        PushPopupActivity popup = tap("skipDetail", PushServiceTest.DETAIL, "1", null, null);

        Intent start = shadowOf(popup).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // The action marks the launch as coming from a push, and the push extra names the target.
        assertEquals("doctorPush", start.getAction());
        assertEquals(PushServiceTest.DETAIL, start.getStringExtra("push"));
        assertEquals("1", start.getStringExtra("messageId"));
        // The static flag tells the relaunched app that a push is waiting.
        assertTrue(AppFlags.pendingPush);
        assertTrue(popup.isFinishing());

        start = shadowOf(tap("skipChat", null, null, "dr100001", "p1")).getNextStartedActivity();
        assertEquals("skipChat", start.getStringExtra("push"));
        assertEquals("dr100001", start.getStringExtra("drId"));
        assertEquals("p1", start.getStringExtra("patientId"));
        // A remind tap passes RemindList as its target, not its type.
        assertEquals("RemindList", shadowOf(tap("skipRemind", null, null, null, null)).getNextStartedActivity().getStringExtra("push"));
        // With no type, StartActivity is still launched, but without a push extra.
        assertNull(shadowOf(tap(null, null, null, null, null)).getNextStartedActivity().getStringExtra("push"));
    }

    /** With a screen open in the foreground, detail and remind taps are broadcast; a chat tap opens the chat and tells it. */
    @Test
    public void tapInForegroundIsBroadcastOrOpensTheChat() {
        PushServiceTest.setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Foreground here means both the process importance and one activity registered with the
        // application.
        MyApplication.instance.addActivity(Robolectric.buildActivity(Activity.class).create().get());

        PushPopupActivity popup = tap("skipRemind", null, null, null, null);
        // Remind and detail taps start nothing in the foreground; they only broadcast.
        assertNull(shadowOf(popup).getNextStartedActivity());
        assertEquals("RemindList", PushServiceTest.broadcast("doctorPushOpen").getStringExtra("push"));
        tap("skipDetail", PushServiceTest.DETAIL, "1", null, null);
        assertEquals("1", PushServiceTest.broadcast("doctorPushOpen").getStringExtra("messageId"));

        popup = tap("skipChat", null, null, "dr100001", "p1");
        Intent chat = shadowOf(popup).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("dr100001", chat.getStringExtra("key_ConversationActivity_doctorid"));
        assertEquals("p1", chat.getStringExtra("key_ConversationActivity_patientid"));
        // A chat tap both opens the conversation and broadcasts the doctor id on the IM
        // notification action.
        assertEquals("dr100001", PushServiceTest.broadcast("KEY_NOTIFICATION_IM").getStringExtra("key_ConversationActivity_doctorid"));
        assertTrue(popup.isFinishing());
    }
}
