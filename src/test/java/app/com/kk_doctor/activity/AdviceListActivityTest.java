/*
 * Tests AdviceListActivity, the long-term advice list of relation rel1, and holds static helpers
 * that the temporary-list test imports too. listIntent builds the extras a caller gives the
 * screen; waitForRows and waitForText poll the UI until asynchronous loads have landed; row and
 * rowText pick a visible row by its advice text; refreshListener reaches into SwipeRefreshLayout
 * to fire a pull directly. The tests check subtitle counts, the request bodies the store records,
 * row statuses after signing, paging and refresh failures, the details dialog and the block on an
 * expired service.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.doctor.Doctor;
import app.com.kk_doctor.bean.user.User;
import backend.Store;
import com.google.gson.Gson;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import testsupport.BackendTest;

/** Long-term advice list; sign or sign-stop a long-term advice. */
public class AdviceListActivityTest extends BackendTest {

    /** The extras MyDoctorActivity gives the advice lists: user, doctor (dr1, relation rel1), isExpired. */
    static Intent listIntent(Class<?> screen, boolean expired) {
        // Gson fills only id, username and name; age, gender and diseases are absent from these
        // extras, so the preview sheet's values for them must come from the screen's own data.
        User user = new Gson().fromJson("{\"id\":\"p1\",\"username\":\"13800000001\",\"name\":\"张三\"}", User.class);
        Doctor doctor = new Doctor();
        doctor.setId("dr1");
        doctor.setRelaId("rel1");
        // "202" is used for an expired relation and "200" for a live one; the same state is also
        // passed as isExpired.
        doctor.setServiceStatus(expired ? "202" : "200");
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("user", user).putExtra("doctor", doctor).putExtra("isExpired", expired);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the list holds count advice rows (besides the load-more footer) and has drawn them. */
    static RecyclerView waitForRows(Activity activity, final int count) {
        final RecyclerView list = activity.findViewById(R.id.rv_advice_list);
        waitFor(count + " advice rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances the main looper 20 ms so posted adapter updates and layout
                // passes run between checks.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                RecyclerView.Adapter<?> adapter = list.getAdapter();
                int rows = 0;
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    // Items of view type Integer.MIN_VALUE are counted as the load-more footer and
                    // left out, so count means advice rows only.
                    if (adapter.getItemViewType(i) != Integer.MIN_VALUE) rows++;
                }
                // Besides the right count, the adapter must have no pending updates and, unless
                // count is 0, at least one row must be laid out (an empty prefix matches any row
                // with content), so callers can read row views straight after.
                return rows == count && !list.hasPendingAdapterUpdates() && (count == 0 || row(list, "") != null);
            }
        });
        return list;
    }

    /** The shown row whose advice text starts with content, or null. */
    static View row(RecyclerView list, String content) {
        // Only attached children are searched, so a row scrolled off screen gives null just like a
        // removed one.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_content);
            // A prefix match lets callers name an advice by its leading text even when the row
            // adds dose details after it; the first matching child wins.
            if (text != null && text.getText().toString().startsWith(content)) return list.getChildAt(i);
        }
        return null;
    }

    static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void waitForText(final Activity activity, final int id, final String expected) {
        waitFor(expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(activity, id));
            }
        });
    }

    static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Login comes first so every list request is made as patient 13800000001.
     */
    private static AdviceListActivity open(boolean expired) throws Exception {
        loginAs("13800000001", "123456");
        return Robolectric.buildActivity(AdviceListActivity.class, listIntent(AdviceListActivity.class, expired)).setup().get();
    }

    @Test
    public void opensOnTheUnprocessedAdvicesAndPreviewsTheSheet() throws Exception {
        AdviceListActivity activity = open(false);
        // The screen opens on the unprocessed view: two of rel1's four stored advices still await
        // signing or sign-stopping.
        waitForText(activity, R.id.tv_subtitle, "未处理共2条");
        RecyclerView list = waitForRows(activity, 2);
        assertEquals("未签收", rowText(row(list, "苯磺酸氨氯地平片"), R.id.tv_status));
        assertEquals("未签停", rowText(row(list, "硝苯地平控释片"), R.id.tv_status));
        // The first page request must name rel1 and ask for 10 rows, the page size the paging test
        // builds on.
        Store.Request request = store.requests("patFindAdviceLongNoDetailMsg").get(0);
        assertEquals("rel1", request.body.get("relaId").getAsString());
        assertEquals(10, request.body.get("pageSize").getAsInt());

        click(activity, R.id.btn_preview);
        // The sheet gets age, gender and both diseases though listIntent held none of them, and
        // relaId rel1 from the doctor.
        Intent sheet = waitForStarted(activity);
        assertEquals(AdviceViewActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals("张三", sheet.getStringExtra("patName"));
        assertEquals("45", sheet.getStringExtra("patAge"));
        assertEquals("1", sheet.getStringExtra("patGender"));
        assertEquals("高血压", sheet.getStringExtra("disease"));
        assertEquals("高脂血症", sheet.getStringExtra("otherDis"));
        assertEquals("rel1", sheet.getStringExtra("relaId"));
    }

    @Test
    public void theMenuFiltersByStatus() throws Exception {
        AdviceListActivity activity = open(false);
        waitForText(activity, R.id.tv_subtitle, "未处理共2条");
        // Items and subtitles pair up by index; each click must show its own subtitle before the
        // next, so a stale count cannot pass.
        int[] items = {R.id.advice_stop, R.id.advice_receive, R.id.advice_running, R.id.advice_stopped, R.id.advice_all};
        String[] subtitles = {"未签停共1条", "未签收共1条", "执行中共1条", "已签停共1条", "全部共4条"};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            waitForText(activity, R.id.tv_subtitle, subtitles[i]);
        }
        waitForRows(activity, 4);
        // The filter queries go to patAppQuerfyAdviceLong; the first one, from the sign-stop item,
        // sends status "0", the state a3 is in.
        assertEquals("0", store.requests("patAppQuerfyAdviceLong").get(0).body.get("status").getAsString());
        Store.Request all = store.requests("patAppQuerfyAdviceLong").get(4);
        // The all view must either omit status or send it as JSON null; both mean no filter.
        assertTrue("no status for all", !all.body.has("status") || all.body.get("status").isJsonNull());
    }

    @Test
    public void scrollingLoadsTheNextPageAndPullingRefreshes() throws Exception {
        // Ten extra status-1 advices raise rel1's unprocessed count from 2 to 12, so a first page
        // of 10 fills and a second page is needed; start times are a minute apart to keep them
        // distinct.
        for (int i = 0; i < 10; i++) {
            Store.Advice a = new Store.Advice();
            a.id = "n" + i;
            a.relaId = "rel1";
            a.adviceType = "long";
            a.status = 1;
            a.orderType = 1;
            a.orderContent = "新医嘱" + i;
            a.startTime = System.currentTimeMillis() - i * 60000L;
            store.advices.add(a);
        }
        AdviceListActivity activity = open(false);
        waitForText(activity, R.id.tv_subtitle, "未处理共12条");
        RecyclerView list = waitForRows(activity, 10);
        // the next page fails once, and the next scroll asks for it again
        store.outOfService.put("/adcapi/advice/v2/patFindAdviceLongNoDetailMsg", "系统维护中");
        list.scrollBy(0, 100000);
        waitFor("the failed page", () -> store.requests("patFindAdviceLongNoDetailMsg").size() == 2);
        waitForResponses();
        store.outOfService.clear();
        // A small scroll up and back down triggers load-more again; the third request still asks
        // for page 2, so the failed page was not counted as loaded.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        waitForRows(activity, 12);
        assertEquals(2, store.requests("patFindAdviceLongNoDetailMsg").get(2).body.get("pageNumber").getAsInt());

        // Status 2 takes a1 out of the unprocessed set: the refresh shows 11, restarts at page 1,
        // and leaves 10 rows drawn.
        store.advice("a1").status = 2;
        SwipeRefreshLayout refresh = activity.findViewById(R.id.sr_advice);
        refreshListener(refresh).onRefresh();
        waitForText(activity, R.id.tv_subtitle, "未处理共11条");
        assertEquals(1, store.requests("patFindAdviceLongNoDetailMsg").get(3).body.get("pageNumber").getAsInt());
        waitForRows(activity, 10);

        // a pull that fails stops the spinner, on the unprocessed list and on a status filter
        for (boolean filtered : new boolean[]{false, true}) {
            // On the second pass the running filter is on, so the failing refresh goes through
            // patAppQuerfyAdviceLong; both list paths are shut so whichever one is called fails.
            if (filtered) shadowOf(activity).clickMenuItem(R.id.advice_running);
            waitForResponses();
            store.outOfService.put("/adcapi/advice/v2/patFindAdviceLongNoDetailMsg", "系统维护中");
            store.outOfService.put("/adcapi/advice/v1/patAppQuerfyAdviceLong", "系统维护中");
            // The spinner is switched on by hand because onRefresh is called directly instead of
            // by a drag; the check is that the failure switches it off.
            refresh.setRefreshing(true);
            refreshListener(refresh).onRefresh();
            waitForResponses();
            assertFalse(refresh.isRefreshing());
            store.outOfService.clear();
        }
    }

    /** What a pull on the refresh layout calls. */
    static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout has a setter but no getter for its listener, so the private mListener
        // field is read by reflection; renaming that field in the library would break this helper.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(layout);
    }

    @Test
    public void signingAndSignStoppingChangeTheAdviceAndRemoveItsRow() throws Exception {
        AdviceListActivity activity = open(false);
        // a1 has status 1 and a3 status 0, which decides each row's confirm text: sign for a1,
        // sign-stop for a3.
        RecyclerView list = waitForRows(activity, 2);
        View receive = row(list, "苯磺酸氨氯地平片");
        assertEquals("确认签收", rowText(receive, R.id.tv_confirm));
        receive.findViewById(R.id.tv_confirm).performClick();
        waitForToast("签收成功");
        // Signing moves a1 from 1 to 2; in the unprocessed view its row then disappears, leaving
        // one.
        assertEquals(2, store.advice("a1").status);
        list = waitForRows(activity, 1);
        assertNull(row(list, "苯磺酸氨氯地平片"));

        View stop = row(list, "硝苯地平控释片");
        assertEquals("确认签停", rowText(stop, R.id.tv_confirm));
        stop.findViewById(R.id.tv_confirm).performClick();
        waitForToast("签停成功");
        // Sign-stopping moves a3 from 0 to 3, emptying the unprocessed list.
        assertEquals(3, store.advice("a3").status);
        waitForRows(activity, 0);
    }

    @Test
    public void inTheAllViewASignedAdviceStaysWithItsNewStatus() throws Exception {
        AdviceListActivity activity = open(false);
        waitForText(activity, R.id.tv_subtitle, "未处理共2条");
        // In the all view a signed advice is not removed: the same four rows remain and only a1's
        // status text changes.
        shadowOf(activity).clickMenuItem(R.id.advice_all);
        waitForText(activity, R.id.tv_subtitle, "全部共4条");
        final RecyclerView list = waitForRows(activity, 4);
        row(list, "苯磺酸氨氯地平片").findViewById(R.id.tv_confirm).performClick();
        waitForToast("签收成功");
        waitFor("the row shows 执行中", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row is rebound after the response, so each poll idles the looper before
                // reading its status.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return "执行中".equals(rowText(row(list, "苯磺酸氨氯地平片"), R.id.tv_status));
            }
        });
        waitForRows(activity, 4);
        // row is looked up again after waitForRows because the earlier view may have been rebound;
        // a signed row hides its confirm button.
        assertEquals(View.GONE, row(list, "苯磺酸氨氯地平片").findViewById(R.id.tv_confirm).getVisibility());
    }

    @Test
    public void detailsShowTheStartAndStopSigns() throws Exception {
        AdviceListActivity activity = open(false);
        waitForText(activity, R.id.tv_subtitle, "未处理共2条");
        shadowOf(activity).clickMenuItem(R.id.advice_stopped);
        waitForText(activity, R.id.tv_subtitle, "已签停共1条");
        RecyclerView list = waitForRows(activity, 1);
        // The stopped filter leaves only a4, which carries both start and stop signs.
        row(list, "低盐低脂饮食").findViewById(R.id.tv_details).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Store.Advice a4 = store.advice("a4");
        // The dialog shows day-only dates in yyyy-MM-dd, taken from a4's startTime and endTime.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(day.format(a4.startTime), dialogText(dialog, R.id.tv_start));
        assertEquals("低盐低脂饮食", dialogText(dialog, R.id.tv_content));
        assertEquals("王建国", dialogText(dialog, R.id.tv_start_doctor));
        assertEquals("张三", dialogText(dialog, R.id.tv_start_pat));
        assertEquals(day.format(a4.endTime), dialogText(dialog, R.id.tv_stop));
        assertEquals("王建国", dialogText(dialog, R.id.tv_stop_doctor));
        assertEquals("张三", dialogText(dialog, R.id.tv_stop_pat));
    }

    @Test
    public void anExpiredServiceSignsNothing() throws Exception {
        AdviceListActivity activity = open(true);
        RecyclerView list = waitForRows(activity, 2);
        row(list, "苯磺酸氨氯地平片").findViewById(R.id.tv_confirm).performClick();
        // Only the first click's toast is awaited; idling the looper after the second click makes
        // any request it started reach the store before the checks.
        waitForToast("您的服务已过期，请续费！");
        row(list, "硝苯地平控释片").findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No sign or sign-stop request was sent, so a1 keeps status 1 and a3 status 0.
        assertTrue(store.requests("checkAdvice").isEmpty());
        assertTrue(store.requests("checkStopAdvice").isEmpty());
        assertEquals(1, store.advice("a1").status);
        assertEquals(0, store.advice("a3").status);
    }
}
