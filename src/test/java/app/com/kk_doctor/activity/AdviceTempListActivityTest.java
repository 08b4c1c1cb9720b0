/*
 * Tests AdviceTempListActivity, the temporary advice list of rel1, reusing the intent, row, text
 * and wait helpers of AdviceListActivityTest. It covers the default unsigned view and its request
 * body, the signed and all filters, the preview sheet, the details dialog, signing, and the block
 * on an expired service.
 */
package app.com.kk_doctor.activity;

import static app.com.kk_doctor.activity.AdviceListActivityTest.dialogText;
import static app.com.kk_doctor.activity.AdviceListActivityTest.listIntent;
import static app.com.kk_doctor.activity.AdviceListActivityTest.row;
import static app.com.kk_doctor.activity.AdviceListActivityTest.rowText;
import static app.com.kk_doctor.activity.AdviceListActivityTest.waitForRows;
import static app.com.kk_doctor.activity.AdviceListActivityTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import app.com.kk_doctor.R;
import java.text.SimpleDateFormat;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import testsupport.BackendTest;

/** Temporary advice list; sign a temporary advice. */
public class AdviceTempListActivityTest extends BackendTest {

    /**
     * Launched like the long list: login first, then listIntent built for this class so the
     * intent's component is this screen.
     */
    private static AdviceTempListActivity open(boolean expired) throws Exception {
        loginAs("13800000001", "123456");
        return Robolectric.buildActivity(AdviceTempListActivity.class, listIntent(AdviceTempListActivity.class, expired)).setup().get();
    }

    @Test
    public void opensOnTheUnsignedAdvicesFiltersAndPreviewsTheSheet() throws Exception {
        AdviceTempListActivity activity = open(false);
        // Unlike the long list, the default view is itself a status query: the first
        // patAppQueryAdviceTemp request sends status "1", t1's unsigned state, with 10 rows per
        // page.
        waitForText(activity, R.id.tv_subtitle, "未签收共1条");
        RecyclerView list = waitForRows(activity, 1);
        assertEquals("未签收", rowText(row(list, "血常规检查"), R.id.tv_status));
        assertEquals("1", store.requests("patAppQueryAdviceTemp").get(0).body.get("status").getAsString());
        assertEquals(10, store.requests("patAppQueryAdviceTemp").get(0).body.get("pageSize").getAsInt());

        shadowOf(activity).clickMenuItem(R.id.advice_received);
        waitForText(activity, R.id.tv_subtitle, "已签收共1条");
        list = waitForRows(activity, 1);
        View signed = row(list, "心电图检查");
        assertEquals("已签收", rowText(signed, R.id.tv_status));
        // A signed row keeps its status text but hides the confirm button.
        assertEquals(View.GONE, signed.findViewById(R.id.tv_confirm).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.advice_all);
        waitForText(activity, R.id.tv_subtitle, "全部共2条");
        waitForRows(activity, 2);

        click(activity, R.id.btn_preview);
        Intent sheet = waitForStarted(activity);
        assertEquals(AdviceTempViewActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals("张三", sheet.getStringExtra("patName"));
        assertEquals("高血压", sheet.getStringExtra("disease"));
        assertEquals("rel1", sheet.getStringExtra("relaId"));
    }

    @Test
    public void signingATempAdviceChangesItAndRemovesItsRow() throws Exception {
        AdviceTempListActivity activity = open(false);
        RecyclerView list = waitForRows(activity, 1);
        View unsigned = row(list, "血常规检查");
        unsigned.findViewById(R.id.tv_details).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(store.advice("t1").startTime), dialogText(dialog, R.id.tv_start));
        assertEquals("王建国", dialogText(dialog, R.id.tv_start_doctor));
        // The patient sign reads "-" while t1 is unsigned; the content line joins the advice text
        // and its frequency with a comma.
        assertEquals("-", dialogText(dialog, R.id.tv_start_pat));
        assertEquals("血常规检查,单次", dialogText(dialog, R.id.tv_content));
        dialog.dismiss();

        assertEquals("确认签收", rowText(unsigned, R.id.tv_confirm));
        unsigned.findViewById(R.id.tv_confirm).performClick();
        waitForToast("签收成功");
        assertEquals(2, store.advice("t1").status);
        // Signing moves t1 from 1 to 2 and records the logged-in patient's name as beginPatName;
        // the row then leaves the unsigned view.
        assertEquals("张三", store.advice("t1").beginPatName);
        waitForRows(activity, 0);
    }

    @Test
    public void anExpiredServiceSignsNothing() throws Exception {
        AdviceTempListActivity activity = open(true);
        RecyclerView list = waitForRows(activity, 1);
        row(list, "血常规检查").findViewById(R.id.tv_confirm).performClick();
        waitForToast("您的服务已过期，请续费！");
        // Idling the looper lets a request started by the click reach the store before checking
        // that none did.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.requests("checkTempAdvice").isEmpty());
        assertEquals(1, store.advice("t1").status);
    }
}
