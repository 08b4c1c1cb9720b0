/*
 * Exercises the reminders tab of the home screen. The fragment at pager item 1 holds an inner
 * pager of RecyclerViews, one per reminder status, each filled by
 * /msgapi/messenger/iosFindRemindMsg requests that the backend store records. Helpers find a list,
 * wait for its row count and lay it out so view holders exist, then read row titles, read dots and
 * the tab badge. The tests check paging, reloads on push, routing of taps by reminder type and the
 * mark-all-read dialog, each opening HomeActivity through HomeStart and destroying it afterwards.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import app.com.kk_doctor.activity.UrlWebActivity;
import backend.Store;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import testsupport.BackendTest;
import testsupport.HomeStart;

public class RemindFragmentTest extends BackendTest {

    private ActivityController<HomeActivity> home;

    @After
    public void closeHome() {
        // Runs only if the test got as far as opening the screen.
        if (home != null) home.pause().stop().destroy();
    }

    private View remind() {
        ViewPager pager = home.get().findViewById(R.id.home_pager);
        return ((MainPagerAdapter) pager.getAdapter()).getItem(1).getView();
    }

    /** Page 0 is unread, page 1 read (the pages shown first; the pager adds them in that order). */
    private RecyclerView page(int index, final int rows) {
        ViewPager pages = remind().findViewById(R.id.remind_pager);
        final RecyclerView list = (RecyclerView) pages.getChildAt(index);
        // Waiting on the adapter's item count lets the asynchronous load finish; rows may be 0, as
        // for an unread page emptied by mark-all-read.
        waitFor(rows + " rows", () -> list.getAdapter().getItemCount() == rows);
        // An explicit measure and layout at 1080 by 400 pixels gives the list bounds, so holders
        // are bound for the rows that fit and scrollBy has a viewport to move.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        return list;
    }

    private static String title(RecyclerView list, int position) {
        // Works only for positions that have a bound holder, that is rows inside the laid-out
        // window.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.remind_title)).getText().toString();
    }

    private static String status(RecyclerView.ViewHolder holder) {
        // A visible dot marks an unread row; any other visibility counts as read.
        return holder.itemView.findViewById(R.id.remind_dot).getVisibility() == View.VISIBLE ? "unread" : "read";
    }

    private void tap(RecyclerView list, int position) {
        // performClick returns true only when a click listener is set, so this also asserts that
        // the row is clickable.
        assertTrue(list.findViewHolderForAdapterPosition(position).itemView.performClick());
    }

    private void menu() {
        Toolbar toolbar = remind().findViewById(R.id.remind_toolbar);
        // Fires the toolbar's menu item as if it were chosen from the menu, with no flags.
        toolbar.getMenu().performIdentifierAction(R.id.remind_menu, 0);
    }

    private String badge() {
        android.support.design.widget.TabLayout tabs = home.get().findViewById(R.id.home_tab);
        // The tab's custom view wraps a frame whose second child is the count TextView; a hidden
        // badge reads as "", so "" means no count is shown.
        android.view.ViewGroup frame = (android.view.ViewGroup) ((android.view.ViewGroup) tabs.getTabAt(1).getCustomView()).getChildAt(0);
        TextView badge = (TextView) frame.getChildAt(1);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** The unread, read and all pages load their first page of reminders, newest first. */
    @Test
    public void remindersLoadOnThreePages() throws Exception {
        home = HomeStart.open("13800000001", "123456");
        RecyclerView unread = page(0, 2);
        assertEquals("临时医嘱待签收", title(unread, 0));
        assertEquals("长期医嘱待签收", title(unread, 1));
        assertEquals("unread", status(unread.findViewHolderForAdapterPosition(0)));
        RecyclerView read = page(1, 2);
        assertEquals("服务已到期", title(read, 0));
        assertEquals("read", status(read.findViewHolderForAdapterPosition(0)));

        // One request per page (unread, read and all), each sent once on opening.
        assertEquals(3, store.requests("/msgapi/messenger/iosFindRemindMsg").size());
        java.util.Set<String> statuses = new java.util.TreeSet<>();
        for (Store.Request r : store.requests("/msgapi/messenger/iosFindRemindMsg")) {
            assertEquals(0, r.body.get("pageNum").getAsInt());
            assertEquals(10, r.body.get("pageSize").getAsInt());
            assertEquals("0", r.body.get("since_id").getAsString());
            // A TreeSet is used because the three requests can arrive in any order; sorted, "[0]",
            // "[1]" and "[]" show that the all page sends an empty status.
            statuses.add("[" + r.body.get("status").getAsString() + "]");
        }
        assertEquals("[[0], [1], []]", statuses.toString());
    }

    /**
     * Checks: a full page lets scrolling load page 2, asked for again after a failure; a push
     * reloads the three pages, which page on from page 2 again.
     */
    @Test
    public void fullPageLoadsMoreAndPushReloads() throws Exception {
        // Twelve more unread reminders, ids 100 to 111 with rising createTime, fill the unread
        // page's first 10 rows, which is what lets scrolling load more.
        for (int i = 0; i < 12; i++) {
            Store.Remind m = new Store.Remind();
            m.id = String.valueOf(100 + i);
            m.patientId = "p1";
            m.typeNo = "16";
            m.title = "提醒" + i;
            m.status = 0;
            m.createTime = 1000L + i;
            store.reminds.add(m);
        }
        home = HomeStart.open("13800000001", "123456");
        RecyclerView unread = page(0, 10);
        // Waiting until all three first requests are in keeps the request indices used below
        // independent of timing.
        waitFor("first pages", () -> store.requests("/msgapi/messenger/iosFindRemindMsg").size() == 3);
        // Marks the path out of service with a message, so the page-2 request triggered by the
        // scroll fails.
        store.outOfService.put("/msgapi/messenger/iosFindRemindMsg", "系统维护中");
        unread.scrollBy(0, 100000);
        waitFor("the failed page", () -> store.requests("/msgapi/messenger/iosFindRemindMsg").size() == 4);
        // Lets the failed response be handled before service returns, so the later retry is a new
        // request rather than the same one succeeding.
        waitForResponses();
        store.outOfService.clear();
        scrollAgain(unread);
        // 14 rows: the 12 added plus the fixture's 2 unread reminders, all present once the
        // retried page 2 arrives.
        page(0, 14);
        // Index 4 is the retry (0 to 2 are the first pages and 3 the failed one), and it still
        // asks for pageNum 2.
        assertEquals(2, store.requests("/msgapi/messenger/iosFindRemindMsg").get(4).body.get("pageNum").getAsInt());
        assertEquals("0", store.requests("/msgapi/messenger/iosFindRemindMsg").get(4).body.get("status").getAsString());

        // The doctorPush broadcast makes the tab reload; three more requests take the count from 5
        // to 8.
        home.get().sendBroadcast(new Intent("doctorPush"));
        waitFor("reload", () -> store.requests("/msgapi/messenger/iosFindRemindMsg").size() == 8);
        // After the reload the unread page is back to 10 rows, and scrolling must again ask for
        // page 2 (request 8), showing that the reload reset paging.
        scrollAgain(page(0, 10));
        page(0, 14);
        assertEquals(2, store.requests("/msgapi/messenger/iosFindRemindMsg").get(8).body.get("pageNum").getAsInt());
    }

    /** Scrolls a list that may already sit at its end up a little and then to its end. */
    private static void scrollAgain(RecyclerView list) {
        // Scrolling up first matters when the list already sits at its end: a second scroll to the
        // end from there may not move the list or trigger the load-more check.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
    }

    /** Tapping an unread advice reminder opens its preview page, marks it read and reloads the badge. */
    @Test
    public void openingReminderMarksItRead() throws Exception {
        home = HomeStart.open("13800000001", "123456");
        // Before anything is opened, the badge counts the two unread fixture reminders.
        waitFor("badge", () -> "2".equals(badge()));
        tap(page(0, 2), 0);

        Intent preview = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(UrlWebActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("doctorOpen", preview.getAction());
        assertEquals("{name: 'TempPreview',query: {did:'dr1',relaId:'rel1',adviceId:'t1',pay:'true'}}", preview.getStringExtra("jsBody"));
        // Reminder "2" is the top unread row; its status turns to 1 once the readRemindMsg call
        // reaches the store.
        waitFor("read on server", () -> store.remind("2").status == 1);
        assertEquals("2", store.requests("/msgapi/messenger/readRemindMsg").get(0).body.get("id").getAsString());
        waitFor("badge reload", () -> "1".equals(badge()));
        // After the reload the unread page drops from 2 rows to 1 and the read page grows from 2
        // to 3, with the opened reminder now first.
        assertEquals("长期医嘱待签收", title(page(0, 1), 0));
        assertEquals("临时医嘱待签收", title(page(1, 3), 0));
    }

    /** Checks: the other reminder types: renew page, business page, waiting toast, and the doctors tab. */
    @Test
    public void reminderTypesRoute() throws Exception {
        // Changing typeNo in the store before opening decides the route each tap takes.
        store.remind("2").typeNo = "21";
        store.remind("1").typeNo = "14";
        home = HomeStart.open("13800000001", "123456");
        RecyclerView read = page(1, 2);
        // On the read page, the first row opens the renew page and the second row opens the order
        // detail page.
        tap(read, 0);
        assertEquals("{name: 'ServiceRenew',query: {drId:'dr2',patId:'p1',drPatId:'rel2',dname:'李晓红',sex:'0',hos:'示例市中心医院'}}",
                shadowOf(home.get()).getNextStartedActivity().getStringExtra("jsBody"));
        tap(read, 1);
        assertEquals("{name: 'OrderDetail',query: {id:'T202401010001'}}",
                shadowOf(home.get()).getNextStartedActivity().getStringExtra("jsBody"));

        // The remaining unread row, with its fixture type, only shows a toast.
        tap(page(0, 2), 0);
        waitForToast("请等待医生付款");
        ViewPager tabs = home.get().findViewById(R.id.home_pager);
        // Moving the home pager to the reminders tab first lets the test see the tap switch it
        // back to tab 0 instead of starting a page.
        tabs.setCurrentItem(1);
        tap(page(0, 1), 0);
        assertEquals(0, tabs.getCurrentItem());
        assertEquals(null, shadowOf(home.get()).getNextStartedActivity());
    }

    /** Mark all read asks first; cancel and the frame only close; confirm marks all read and reloads pages and badge. */
    @Test
    public void markAllRead() throws Exception {
        home = HomeStart.open("13800000001", "123456");
        page(0, 2);
        waitFor("badge", () -> "2".equals(badge()));

        menu();
        // getLatestDialog returns the dialog that menu() just showed, so each menu call is checked
        // on its own dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("是否全部标记为已读", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        menu();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_frame).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Neither cancel nor a tap on the frame sends a read request.
        assertEquals(0, store.requests("/msgapi/messenger/readRemindMsg").size());

        menu();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor("badge cleared", () -> "".equals(badge()));
        // Mark-all sends a single readRemindMsg with an empty id rather than one call per
        // reminder.
        assertEquals("", store.requests("/msgapi/messenger/readRemindMsg").get(0).body.get("id").getAsString());
        assertEquals(0, store.unreadReminds("p1"));
        // Six requests: the three first pages plus the three reloads after confirming.
        waitFor("pages reloaded", () -> store.requests("/msgapi/messenger/iosFindRemindMsg").size() == 6);
        page(0, 0);
        // All four reminders, the 2 already read and the 2 just marked, now sit on the read page
        // and none on unread.
        page(1, 4);
    }
}
