/*
 * Covers how the home screen reacts to push data, both in its launch intent and in later
 * doctorPushOpen broadcasts. openHome logs in and starts home with the push action and extras
 * copied onto the standard home intent, keeping the controller for the After method. nextStarted
 * drains the started-activity queue to find one screen, skipping any others started first. The web
 * container is then built from the captured intent, with a recording web view shadow so the
 * javascript: urls it loads can be checked.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import app.com.kk_doctor.R;
import app.com.kk_doctor.service.PushServiceTest;
import com.tencent.smtt.sdk.WebView;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import testsupport.BackendTest;
import testsupport.HomeStart;
import testsupport.ShadowRecordingWebView;

/** HomeActivity's push handling; HomeActivityTest has the rest of the screen. */
@Config(shadows = ShadowRecordingWebView.class)
public class HomeActivityPushTest extends BackendTest {

    /**
     * Set by openHome and read by closeHome. It stays null when a test fails before home is built,
     * and the null check covers that case.
     */
    private ActivityController<HomeActivity> home;

    @After
    public void closeHome() {
        // The lifecycle is ended in pause, stop, destroy order so each test's home is torn down
        // before the next test.
        if (home != null) home.pause().stop().destroy();
    }

    /** Home as the login opens it after a push launch (LoginPresenter.openHome forwards the push extras). */
    private HomeActivity openHome(Intent push) throws Exception {
        loginAs("13800000001", "123456");
        Intent intent = HomeStart.homeIntent().setAction(push.getAction()).putExtras(push);
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        return home.get();
    }

    /**
     * Consumes queued intents until one names the screen's class, so intents skipped here are gone
     * for later calls. It returns null when the queue empties without a match.
     */
    private static Intent nextStarted(HomeActivity activity, Class<?> screen) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) return next;
        }
        return null;
    }

    /**
     * A pushed page opens in the web container, which routes the H5 app to it when the page
     * has loaded and marks the pushed message read.
     */
    @Test
    public void pushedPageOpensInTheWebPage() throws Exception {
        // A detail push with message id 1 must lead to a UrlWebActivity intent keeping the
        // doctorPush action, the push string and param_mode 2.
        HomeActivity activity = openHome(new Intent("doctorPush").putExtra("push", PushServiceTest.DETAIL).putExtra("messageId", "1"));

        Intent page = nextStarted(activity, UrlWebActivity.class);
        assertEquals("doctorPush", page.getAction());
        assertEquals(PushServiceTest.DETAIL, page.getStringExtra("push"));
        assertEquals(2, page.getIntExtra("param_mode", 0));

        UrlWebActivity web = Robolectric.buildActivity(UrlWebActivity.class, page).setup().get();
        WebView x5 = web.findViewById(R.id.wv_webview);
        ShadowRecordingWebView recorder = ShadowRecordingWebView.of(x5);
        // onPageFinished is called by hand with the inner android.webkit.WebView child and the
        // page's own url, because routing waits for the page load. The main looper is then idled
        // so posted JavaScript loads reach the recorder.
        recorder.getWebViewClient().onPageFinished((android.webkit.WebView) x5.getChildAt(0), page.getStringExtra("param_url"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.loaded.toString(), recorder.loaded.contains("javascript:window.h5app.$router.replace(" + PushServiceTest.DETAIL + ")"));
        assertTrue(recorder.loaded.contains("javascript:setHierarchy()"));
        // Marking the message read goes through the backend, so the store's reminder status is
        // polled rather than asserted at once.
        waitFor("the pushed message marked read", () -> store.remind("1").status == 1);
    }

    /** Checks: RemindList selects the reminders tab; skipChat opens that chat; doctorPushOpen routes an open Home the same way. */
    @Test
    public void remindListChatAndBroadcastPushes() throws Exception {
        // The skipChat push carries doctor and patient ids, and the conversation intent must pass
        // them on under its own extra keys.
        HomeActivity activity = openHome(new Intent("doctorPush").putExtra("push", "skipChat").putExtra("drId", "dr100001").putExtra("patientId", "p1"));
        Intent chat = nextStarted(activity, ConversationActivity.class);
        assertEquals("dr100001", chat.getStringExtra("key_ConversationActivity_doctorid"));
        assertEquals("p1", chat.getStringExtra("key_ConversationActivity_patientid"));

        // Broadcasts are delivered on the main looper, so it is idled before the pager is read.
        // Page 1 is the reminders page.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("doctorPushOpen").putExtra("push", "RemindList"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.home_pager)).getCurrentItem());

        // The same detail push sent to an already open home must give the same web page intent as
        // a launch push.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("doctorPushOpen").putExtra("push", PushServiceTest.DETAIL).putExtra("messageId", "1"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = nextStarted(activity, UrlWebActivity.class);
        assertEquals("doctorPush", page.getAction());
        assertEquals(PushServiceTest.DETAIL, page.getStringExtra("push"));
    }
}
