/*
 * Checks the home screen after login. It has three tabs titled and paged to the doctor-list,
 * reminder and profile fragments, with unread badges filled from the backend. The user is
 * refreshed from the current-user call, and back sends the app to the launcher instead of
 * finishing. A second test sends each broadcast home handles and counts backend requests in the
 * store to see which loads each one triggers. Both tests keep the controller in a field so the
 * After method can end the activity's lifecycle.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.user.CurrentUser;
import app.com.kk_doctor.bean.user.User;
import app.adapter.MainPagerAdapter;
import app.ui.DoctorListFragment;
import app.ui.MineFragment;
import app.ui.RemindFragment;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import testsupport.BackendTest;
import testsupport.HomeStart;

public class HomeActivityTest extends BackendTest {

    private ActivityController<HomeActivity> home;

    @After
    public void closeHome() {
        if (home != null) home.pause().stop().destroy();
    }

    /**
     * Each tab's custom view holds a frame as its first child, and the frame's second child is the
     * badge text. The lookup walks that layout by position, so reordering the tab layout breaks
     * it.
     */
    private static TextView badge(HomeActivity activity, int tab) {
        TabLayout tabs = activity.findViewById(R.id.home_tab);
        ViewGroup frame = (ViewGroup) ((ViewGroup) tabs.getTabAt(tab).getCustomView()).getChildAt(0);
        return (TextView) frame.getChildAt(1);
    }

    /** Home shows the three tabs with their fragments and arguments, the badges, and keeps running on back. */
    @Test
    public void homeShowsTabsBadgesAndGoesToLauncherOnBack() throws Exception {
        loginAs("13800000001", "123456");
        Intent intent = HomeStart.homeIntent();
        // The photo is set after loginAs and before home starts, so only a later load from the
        // backend can bring it to the fragments.
        store.patient("p1").patPhoto = "https://img.example/p1.png";
        home = HomeStart.start(intent);
        final HomeActivity activity = home.get();
        TabLayout tabs = activity.findViewById(R.id.home_tab);
        assertEquals(3, tabs.getTabCount());
        assertEquals("医生", tabs.getTabAt(0).getText());
        assertEquals("提醒", tabs.getTabAt(1).getText());
        assertEquals("我的", tabs.getTabAt(2).getText());

        // reminders 1 and 2 are unread; one doctor (王建国) has an unread message
        waitFor("reminder badge", () -> "2".equals(badge(activity, 1).getText().toString())
                && badge(activity, 1).getVisibility() == View.VISIBLE);
        // The doctor badge is read only for its text, while the reminder badge above is also
        // checked for visibility.
        waitFor("doctor badge", () -> "1".equals(badge(activity, 0).getText().toString()));
        final MainPagerAdapter pages = (MainPagerAdapter) ((ViewPager) activity.findViewById(R.id.home_pager)).getAdapter();
        // the user is brought up to date from /auth/current_user
        waitFor("current user", () -> "https://img.example/p1.png".equals(
                ((CurrentUser) pages.getItem(1).getArguments().getParcelable("bundle_CurrentUser")).getPatPhoto()));
        // Page order is doctor list, reminders, profile, matching the tab titles checked above.
        assertTrue(pages.getItem(0) instanceof DoctorListFragment);
        assertTrue(pages.getItem(1) instanceof RemindFragment);
        assertTrue(pages.getItem(2) instanceof MineFragment);
        // Every page gets the same user argument, p1 from the login, and each must be resumed.
        for (int i = 0; i < 3; i++) {
            assertEquals("p1", ((User) pages.getItem(i).getArguments().getParcelable("user")).getId());
            assertTrue(pages.getItem(i).isResumed());
        }
        // Only the first page's user is checked for the refreshed photo.
        assertEquals("https://img.example/p1.png", ((User) pages.getItem(0).getArguments().getParcelable("user")).getUserPhoto());

        ViewPager pager = activity.findViewById(R.id.home_pager);
        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());

        // Back starts a launcher intent (ACTION_MAIN with CATEGORY_HOME) and leaves home
        // unfinished.
        activity.onBackPressed();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(!activity.isFinishing());
    }

    /** Receivers: a push reloads the badge and the doctor list, a chat refresh the list; doctorImOpen opens the chat; sign-out closes Home. */
    @Test
    public void broadcastsRefreshOpenChatAndSignOut() throws Exception {
        home = HomeStart.open("13800000001", "123456");
        final HomeActivity activity = home.get();
        // After the first loads each endpoint has exactly one request. Each later wait expects the
        // count to grow only on the endpoints that broadcast reloads.
        waitFor("first loads", () -> store.requests("/ptapi/patient/myDoctors").size() == 1
                && store.requests("/msgapi/messenger/findRemindNoReadMsgCount").size() == 1);

        // doctorPush reloads both the doctor list and the unread reminder count, taking each to 2.
        activity.sendBroadcast(new Intent("doctorPush"));
        waitFor("reloads after push", () -> store.requests("/ptapi/patient/myDoctors").size() == 2
                && store.requests("/msgapi/messenger/findRemindNoReadMsgCount").size() == 2);
        // doctorChatRefresh reloads the doctor list only, taking it to 3.
        activity.sendBroadcast(new Intent("doctorChatRefresh"));
        waitFor("list reload", () -> store.requests("/ptapi/patient/myDoctors").size() == 3);

        activity.sendBroadcast(new Intent("doctorImOpen"));
        Intent chat = waitForStarted(activity);
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The chat receives the whole logged-in user as its user extra.
        assertEquals("p1", ((User) chat.getParcelableExtra("user")).getId());

        activity.sendBroadcast(new Intent("doctorSignOut"));
        // Sign-out is observed through isFinishing, polled by method reference.
        waitFor("home finished", activity::isFinishing);
    }
}
