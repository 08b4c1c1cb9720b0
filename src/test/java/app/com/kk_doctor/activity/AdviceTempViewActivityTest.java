/*
 * Checks the sheet AdviceTempViewActivity draws for rel1 from the sheetIntent extras, reading its
 * SmartTable through AdviceViewActivityTest's helpers: header, diagnosis, column titles, one row
 * per temporary advice, then the footer.
 */
package app.com.kk_doctor.activity;

import static app.com.kk_doctor.activity.AdviceViewActivityTest.day;
import static app.com.kk_doctor.activity.AdviceViewActivityTest.rows;
import static app.com.kk_doctor.activity.AdviceViewActivityTest.sheetIntent;
import static org.junit.Assert.assertEquals;

import app.com.kk_doctor.R;
import com.bin.david.form.core.SmartTable;
import org.junit.Test;
import org.robolectric.Robolectric;
import testsupport.BackendTest;

/** Temporary advice sheet. */
public class AdviceTempViewActivityTest extends BackendTest {

    @Test
    public void showsTheTempSheetOfTheRelation() throws Exception {
        loginAs("13800000001", "123456");
        // t2 gets a confirm time one hour after its start, so the last column shows a real date
        // rather than "-".
        store.advice("t2").startPatTime = store.advice("t2").startTime + 3600000L;
        AdviceTempViewActivity activity = Robolectric.buildActivity(AdviceTempViewActivity.class,
                sheetIntent(AdviceTempViewActivity.class)).setup().get();
        SmartTable table = activity.findViewById(R.id.smart_table);

        String[] rows = rows(table, 6);
        assertEquals(13, table.getTableData().getSpanSize());
        assertEquals("姓名|张三|性别|男|年龄|45|编号|YZ20240001", rows[0]);
        assertEquals("诊断|高血压；高脂血症", rows[1]);
        assertEquals("时间|医嘱|医生签名|病人签名|确认时间", rows[2]);
        // t1 is unsigned, so both its patient sign and confirm time show "-".
        assertEquals(day(store.advice("t1").startTime) + "|血常规检查|王建国|-|-", rows[3]);
        assertEquals(day(store.advice("t2").startTime) + "|心电图检查|王建国|张三|"
                + day(store.advice("t2").startPatTime), rows[4]);
        // The sixth row is the no-more-data footer after the two advices.
        assertEquals("暂无更多数据...", rows[5]);
    }
}
