package app.com.kk_doctor.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import app.com.kk_doctor.activity.PushPopupActivity;
import app.com.kk_doctor.activity.StartActivity;
import app.com.kk_doctor.service.PushServiceTest;
import org.junit.Test;
import org.robolectric.Robolectric;
import testsupport.BackendTest;

public class NotificationReceiverTest extends BackendTest {

    /** Taps the last notification PushService posted and returns the screen the receiver opens. */
    static Intent tapPosted() throws Exception {
        Notification notification = PushServiceTest.posted();
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(PushServiceTest.app()).getNextStartedActivity();
    }

    /** Tapping a chat notification the app posted opens the chat for that doctor, through the app's launch. */
    @Test
    public void tappedChatNotificationOpensThatChat() throws Exception {
        PushServiceTest.toBackground();
        PushServiceTest.deliverRaw("{\"title\":\"王医生\",\"content\":\"您好\",\"ext\":{\"type\":\"skipChat\",\"msg_type\":\"text\",\"drId\":\"dr100001\",\"patientId\":\"p1\"}}");

        Intent popup = tapPosted();
        assertEquals(PushPopupActivity.class.getName(), popup.getComponent().getClassName());
        Intent start = shadowOf(Robolectric.buildActivity(PushPopupActivity.class, popup).create().get()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("skipChat", start.getStringExtra("push"));
        assertEquals("dr100001", start.getStringExtra("drId"));
        assertEquals("p1", start.getStringExtra("patientId"));
    }

    /** Checks: a tapped detail notification carries its page (an object in the push) on as JSON, with the message id. */
    @Test
    public void tappedDetailNotificationCarriesThePage() throws Exception {
        PushServiceTest.toBackground();
        PushServiceTest.deliverRaw("{\"title\":\"提醒\",\"content\":\"请复诊\",\"ext\":{\"type\":\"skipDetail\",\"messageId\":\"1\",\"drId\":\"dr100001\",\"param\":" + PushServiceTest.DETAIL + "}}");

        Intent start = shadowOf(Robolectric.buildActivity(PushPopupActivity.class, tapPosted()).create().get()).getNextStartedActivity();
        assertEquals("1", start.getStringExtra("messageId"));
        assertEquals("RemindDetail", new com.google.gson.JsonParser().parse(start.getStringExtra("push")).getAsJsonObject().get("name").getAsString());
    }
}
