/*
 * Drives the profile page of the home screen under Robolectric. Each test opens HomeActivity as a
 * fixture account through HomeStart. It then reads TextViews from the fragment at pager item 2 and
 * checks either what the backend store returned or which web page each entry starts. The
 * controller kept in the field is torn down after every test, so no activity carries into the next
 * one.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import app.adapter.MainPagerAdapter;
import app.com.kk_doctor.R;
import app.com.kk_doctor.activity.HomeActivity;
import app.com.kk_doctor.activity.UrlWebActivity;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import testsupport.BackendTest;
import testsupport.HomeStart;

public class MineFragmentTest extends BackendTest {

    /**
     * Set by each test when it opens the home screen; it stays null if a test fails before that,
     * which the teardown checks.
     */
    private ActivityController<HomeActivity> home;

    @After
    public void closeHome() {
        // Pause, stop and destroy run in lifecycle order so the activity and its fragments are
        // taken down fully.
        if (home != null) home.pause().stop().destroy();
    }

    private View mine() {
        ViewPager pager = home.get().findViewById(R.id.home_pager);
        // Item 2 of MainPagerAdapter is the profile fragment; its root view exists only once the
        // fragment is created, so callers use this only after the home screen is open.
        return ((MainPagerAdapter) pager.getAdapter()).getItem(2).getView();
    }

    private String text(int id) {
        return ((TextView) mine().findViewById(id)).getText().toString();
    }

    /** The profile tab shows the patient's name and the counts of health file, emergency contact and orders. */
    @Test
    public void profileHeaderAndCounts() throws Exception {
        home = HomeStart.open("13800000001", "123456");
        // Waiting on both the name and the order count makes sure the profile and the counts have
        // both arrived before the other fields are read.
        waitFor("profile", () -> "张三".equals(text(R.id.user_name)) && "1".equals(text(R.id.my_order)));
        assertEquals("已建档", text(R.id.health_file));
        assertEquals("李梅", text(R.id.emergency_contact));
    }

    /** Check: no orders leaves the order count empty. */
    @Test
    public void noOrdersLeavesOrderCountEmpty() throws Exception {
        home = HomeStart.open("13800000002", "abc12345");
        waitFor("counts", () -> "未设置".equals(text(R.id.emergency_contact)));
        assertEquals("未建档", text(R.id.health_file));
        // With no orders the count shows an empty string, not "0".
        assertEquals("", text(R.id.my_order));
    }

    /** Each profile entry opens its H5 page; the medicine box opens nothing. */
    @Test
    public void entriesOpenTheirPages() throws Exception {
        home = HomeStart.open("13800000001", "123456");
        int[] ids = {R.id.update_info, R.id.view_health_file, R.id.view_emergency_contact, R.id.view_my_order,
                R.id.feedback, R.id.about_us, R.id.rl_disease, R.id.rl_set};
        String[] pages = {"PatientInfo", "HealthRecord", "SetSos", "MyOrder", "OpinionList", "AboutUs", "DiseaseList", "MySet"};
        // ids and pages are parallel arrays: the i-th view must start UrlWebActivity with the i-th
        // page name in jsBody, e.g. R.id.feedback gives {name: 'OpinionList'}.
        for (int i = 0; i < ids.length; i++) {
            mine().findViewById(ids[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each click is matched to
            // its own start and none is left over for the medicine-box check.
            Intent page = shadowOf(home.get()).getNextStartedActivity();
            assertEquals(UrlWebActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("doctorOpen", page.getAction());
            assertEquals(2, page.getIntExtra("param_mode", 0));
            assertEquals("{name: '" + pages[i] + "'}", page.getStringExtra("jsBody"));
        }
        mine().findViewById(R.id.view_medicine_box).performClick();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }
}
