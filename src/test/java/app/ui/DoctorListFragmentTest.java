/*
 * Tests the first Home page, the doctor list fragment, against the fake backend store. Each test
 * opens Home as the same logged-in user through HomeStart.open, reaches the fragment through the
 * pager adapter's first item, waits for the expected row count with rows(), then drives taps,
 * toolbar menu items or the search dialog and reads the activity Home started from its shadow. The
 * home field is shared by the helpers and is destroyed after each test by closeHome.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import app.adapter.MainPagerAdapter;
import app.com.kk_doctor.R;
import app.com.kk_doctor.activity.HomeActivity;
import app.com.kk_doctor.activity.MyDoctorActivity;
import app.com.kk_doctor.activity.SearchDoctorActivity;
import app.com.kk_doctor.activity.UrlWebActivity;
import app.com.kk_doctor.bean.doctor.DoctorListItemBean;
import app.com.kk_doctor.bean.user.CurrentUser;
import backend.Store;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import testsupport.BackendTest;
import testsupport.HomeStart;

public class DoctorListFragmentTest extends BackendTest {

    /**
     * Kept in a field so closeHome can end it; a test that reopens Home must destroy the previous
     * controller first, as nextPageLoadsOnScrollAndEmptyListOffersAdd does.
     */
    private ActivityController<HomeActivity> home;

    @After
    public void closeHome() {
        // Null when a test failed before opening Home.
        if (home != null) home.pause().stop().destroy();
    }

    private View doctorList() {
        ViewPager pager = home.get().findViewById(R.id.home_pager);
        // The fragment at pager position 0; getView is null until that fragment has created its
        // view.
        return ((MainPagerAdapter) pager.getAdapter()).getItem(0).getView();
    }

    /** Waits for the rows and returns the list, laid out so its rows exist. */
    private static RecyclerView rows(View parent, int id, final int count) {
        final RecyclerView list = parent.findViewById(id);
        // The count must match exactly, so a list that passes the target (say 103 rows while
        // waiting for 100) times out instead of passing.
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // A RecyclerView only creates view holders during layout, so it is measured and laid out
        // at 1080 by 400; rows outside that height have no holder, and
        // findViewHolderForAdapterPosition returns null for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        return list;
    }

    private static void tapRow(RecyclerView list, int position) {
        // performClick returns true only when the row has a click listener, so the assertion also
        // proves the row is tappable.
        assertTrue(list.findViewHolderForAdapterPosition(position).itemView.performClick());
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.doctor_name)).getText().toString();
    }

    private void menu(int id) {
        Toolbar toolbar = doctorList().findViewById(R.id.doctorlist_toolbar);
        // Runs the toolbar item as if the user had picked it, without opening the menu on screen.
        toolbar.getMenu().performIdentifierAction(id, 0);
    }

    /** The list of my doctors is loaded page by page (page 1, 100 rows), newest first, with the unread marks. */
    @Test
    public void myDoctorsAreListed() throws Exception {
        home = HomeStart.open("13800000001", "123456");
        RecyclerView list = rows(doctorList(), R.id.rv_doctorlist, 3);

        assertEquals("孙立", name(list, 0));
        assertEquals("王建国", name(list, 1));
        assertEquals("李晓红", name(list, 2));
        // Only the second row has unread messages in the seeded data, so its mark is the one
        // checked.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.doctor_unread).getVisibility());
        assertEquals(View.GONE, doctorList().findViewById(R.id.rl_empty).getVisibility());
        Store.Request request = store.requests("/ptapi/patient/myDoctors").get(0);
        // The first request asks for page 1 with a page size of 100.
        assertEquals("1", request.body.get("pageN").getAsString());
        assertEquals("100", request.body.get("pageS").getAsString());
    }

    /** Checks: more pages load when scrolled to the end; without doctors the empty view offers adding one. */
    @Test
    public void nextPageLoadsOnScrollAndEmptyListOffersAdd() throws Exception {
        // One hundred extra relations on top of the three seeded ones fill the first page of 100
        // exactly, which is what lets scrolling to the end ask for page 2; that page returns the
        // remaining 3, giving 100 + 3 = 103 rows.
        for (int i = 0; i < 100; i++) {
            Store.Relation r = new Store.Relation();
            r.id = "more" + i;
            r.patientId = "p1";
            r.doctorId = "dr3";
            r.status = 1;
            r.serviceStatus = "200";
            r.disName = "头痛";
            store.relations.add(r);
        }
        home = HomeStart.open("13800000001", "123456");
        RecyclerView list = rows(doctorList(), R.id.rv_doctorlist, 100);
        // A scroll far beyond the content reaches the last row, which triggers the next page.
        list.scrollBy(0, 100000);
        rows(doctorList(), R.id.rv_doctorlist, 103);
        assertEquals("2", store.requests("/ptapi/patient/myDoctors").get(1).body.get("pageN").getAsString());
        home.pause().stop().destroy();

        // With no relations at all the empty view appears, and its add button opens the doctor
        // search for the current user "p1".
        store.relations.clear();
        home = HomeStart.open("13800000001", "123456");
        waitFor("empty view", () -> doctorList().findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
        doctorList().findViewById(R.id.btn_add).performClick();
        Intent add = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SearchDoctorActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("p1", ((CurrentUser) add.getParcelableExtra("key_CurrentUser")).getId());
    }

    /** Check: a server error is shown in a toast, and the rows the refresh cleared are gone (none left to tap). */
    @Test
    public void serverErrorIsToasted() throws Exception {
        home = HomeStart.open("13800000001", "123456");
        rows(doctorList(), R.id.rv_doctorlist, 3);
        // Expiring the session before the doctorChatRefresh broadcast makes the list's reload fail
        // with the expiry message, which is shown as a toast.
        store.expireSessions();
        home.get().sendBroadcast(new Intent("doctorChatRefresh"));
        waitFor("error toast", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("登录失效，请重新登录"));
        // The refresh cleared the rows before failing, so the list waits for zero rows and has no
        // holder at position 0.
        assertNull(rows(doctorList(), R.id.rv_doctorlist, 0).findViewHolderForAdapterPosition(0));
    }

    /** A served doctor opens MyDoctorActivity; any other opens the web detail page with the doctor's fields. */
    @Test
    public void tapOpensMyDoctorOrDetailPage() throws Exception {
        home = HomeStart.open("13800000001", "123456");
        RecyclerView list = rows(doctorList(), R.id.rv_doctorlist, 3);

        // Row 1 is a served doctor in the seeded data, so it opens MyDoctorActivity with the row's
        // bean, whose id is "dr1".
        tapRow(list, 1);
        Intent mine = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(MyDoctorActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals("dr1", ((DoctorListItemBean) mine.getSerializableExtra("key_MyDoctorActivity_data")).getId());

        tapRow(list, 0);
        Intent web = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(UrlWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("doctorOpen", web.getAction());
        // Row 0 opens the web detail page; its jsBody quotes values with single quotes, while the
        // same doctor opened from the search dialog uses double quotes.
        assertEquals("{name: 'DoctorDetail',query: {drNo:'100004',drPatId:'rel3',dis:'',serviceStatus:'108',status:'0'}}",
                web.getStringExtra("jsBody"));
    }

    /** The search dialog filters the loaded doctors by name; a row opens like the list; back closes it. */
    @Test
    public void searchFiltersMyDoctors() throws Exception {
        home = HomeStart.open("13800000001", "123456");
        rows(doctorList(), R.id.rv_doctorlist, 3);
        menu(R.id.menu_doctorlist_search);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ((TextView) dialog.findViewById(R.id.edt_code)).setText("不存在");
        dialog.findViewById(R.id.rl_search).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_empty).getVisibility());

        ((TextView) dialog.findViewById(R.id.edt_code)).setText("孙");
        dialog.findViewById(R.id.rl_search).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_empty).getVisibility());
        // The dialog's list lives in its window's decor view, so rows() searches there for the
        // single "孙" match.
        RecyclerView found = rows(dialog.getWindow().getDecorView(), R.id.rv_doctorlist, 1);
        tapRow(found, 0);
        Intent web = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(UrlWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("{name: \"DoctorDetail\",query: {drNo:\"100004\",drPatId:\"rel3\",dis:\"\",serviceStatus:\"108\",status:\"0\"}}",
                web.getStringExtra("jsBody"));
        // Opening a row from the search also closes the dialog.
        assertFalse(dialog.isShowing());

        menu(R.id.menu_doctorlist_search);
        dialog.findViewById(R.id.rl_back).performClick();
        assertFalse(dialog.isShowing());
    }

    /** The menu opens the system notifications page and the add-doctor screen. */
    @Test
    public void menuOpensNoticesAndAddDoctor() throws Exception {
        home = HomeStart.open("13800000001", "123456");
        rows(doctorList(), R.id.rv_doctorlist, 3);

        menu(R.id.menu_doctorlist_notice);
        Intent notices = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(UrlWebActivity.class.getName(), notices.getComponent().getClassName());
        assertEquals("doctorOpen", notices.getAction());
        // The notices item opens UrlWebActivity with the doctorOpen action and a page name alone,
        // with no query.
        assertEquals("{name: 'SystemNotificationList'}", notices.getStringExtra("jsBody"));

        menu(R.id.menu_doctorlist_add);
        Intent add = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SearchDoctorActivity.class.getName(), add.getComponent().getClassName());
        // The add item starts the same SearchDoctorActivity as the empty view's button, with the
        // current user "p1".
        assertEquals("p1", ((CurrentUser) add.getParcelableExtra("key_CurrentUser")).getId());
    }
}
