/*
 * Tests AdviceViewActivity, the long-term advice sheet, and how the web page's previewAdvice
 * bridge call opens it or the temporary sheet. sheetIntent and rows are shared with
 * AdviceTempViewActivityTest: sheetIntent sets the six String extras, rows waits for the table and
 * flattens each row's cell texts. Other checks cover the diagnosis line when a disease extra is
 * empty or "undefined", and the background painter that select-all and cancel swap.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;
import app.com.kk_doctor.R;
import app.login.JsBridge;
import backend.Store;
import cell.CellInfo;
import com.bin.david.form.core.SmartTable;
import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import painter.BackgroundPainter;
import table.TableData;
import testsupport.BackendTest;

/** Long-term advice sheet, and previewAdvice from the web page. */
public class AdviceViewActivityTest extends BackendTest {

    /** The six String extras the callers give both advice sheets. */
    static Intent sheetIntent(Class<?> screen) {
        // Age and gender go in as Strings too; the bridge test compares its extras against this
        // intent with getStringExtra.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("patName", "张三").putExtra("patAge", "45").putExtra("patGender", "1")
                .putExtra("disease", "高血压").putExtra("otherDis", "高脂血症").putExtra("relaId", "rel1");
    }

    /** Waits until the screen's table has count rows, then gives each row's cell texts joined by "|". */
    static String[] rows(final SmartTable table, final int count) {
        waitFor("a table of " + count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The table data is null until the first load lands, so it is checked before its
                // length.
                return table.getTableData() != null && table.getTableData().getData().length == count;
            }
        });
        TableData<?> data = table.getTableData();
        String[] rows = new String[count];
        for (int r = 0; r < count; r++) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < data.getData()[r].length; i++) {
                // Newlines inside a cell are dropped so a wrapped cell compares as one string.
                sb.append(i > 0 ? "|" : "").append(data.getCellText(r, i).replace("\n", ""));
            }
            rows[r] = sb.toString();
        }
        return rows;
    }

    static String day(long millis) {
        // Sheet dates use a two-digit year, unlike the yyyy-MM-dd of the list dialogs.
        return new SimpleDateFormat("yy-MM-dd").format(millis);
    }

    @Test
    public void showsTheLongSheetOfTheRelation() throws Exception {
        loginAs("13800000001", "123456");
        Store.Advice drug = store.advice("a2");
        // Frequency key "1" makes a2's last content field read 口服, while a1 without one shows "-".
        drug.medicineFrequency = "1";
        AdviceViewActivity activity = Robolectric.buildActivity(AdviceViewActivity.class, sheetIntent(AdviceViewActivity.class)).setup().get();
        SmartTable table = activity.findViewById(R.id.smart_table);

        // Nine rows: patient header, diagnosis, start/stop band, column titles, four advices and
        // the footer.
        String[] rows = rows(table, 9);
        assertEquals(12, table.getTableData().getSpanSize());
        assertEquals("姓名|张三|性别|男|年龄|45|编号|YZ20240001", rows[0]);
        assertEquals("诊断|高血压；高脂血症", rows[1]);
        assertEquals("开始|停止", rows[2]);
        assertEquals("时间|医嘱|医生签名|病人签名|时间|医生签名|病人签名", rows[3]);
        // Newest first: a1, a3, a4, a2; of the drug orders a2 has the frequency key 1, named 口服
        assertEquals(day(store.advice("a1").startTime) + "|苯磺酸氨氯地平片 5mg,5mg,1片,-|王建国|-|-|-|-", rows[4]);
        assertEquals(day(store.advice("a4").startTime) + "|低盐低脂饮食|王建国|张三|"
                + day(store.advice("a4").endTime) + "|王建国|张三", rows[6]);
        assertEquals(day(drug.startTime) + "|阿司匹林肠溶片 100mg,100mg,1片,口服|王建国|张三|-|-|-", rows[7]);
        assertEquals("暂无更多数据...", rows[8]);
    }

    @Test
    public void theDiagnosisShowsTheDiseasesGiven() {
        // No login here: with no advices loaded the long sheet still has five rows (header,
        // diagnosis, band, titles, footer) and the temporary one four.
        Intent onlyOther = sheetIntent(AdviceViewActivity.class).putExtra("disease", "");
        AdviceViewActivity sheet = Robolectric.buildActivity(AdviceViewActivity.class, onlyOther).setup().get();
        // With an empty disease only otherDis is shown, with no separator before it.
        assertEquals("诊断|高脂血症", rows((SmartTable) sheet.findViewById(R.id.smart_table), 5)[1]);
        AdviceTempViewActivity temp = Robolectric.buildActivity(AdviceTempViewActivity.class,
                onlyOther.setClass(sheet, AdviceTempViewActivity.class)).setup().get();
        assertEquals("诊断|高脂血症", rows((SmartTable) temp.findViewById(R.id.smart_table), 4)[1]);
        // An otherDis of "undefined" is dropped just like an empty one.
        Intent undefinedOther = sheetIntent(AdviceViewActivity.class).putExtra("otherDis", "undefined");
        sheet = Robolectric.buildActivity(AdviceViewActivity.class, undefinedOther).setup().get();
        assertEquals("诊断|高血压", rows((SmartTable) sheet.findViewById(R.id.smart_table), 5)[1]);
    }

    @Test
    public void selectAllShadesTheAdviceRowsAndCancelClearsThem() throws Exception {
        loginAs("13800000001", "123456");
        AdviceViewActivity activity = Robolectric.buildActivity(AdviceViewActivity.class, sheetIntent(AdviceViewActivity.class)).setup().get();
        SmartTable table = activity.findViewById(R.id.smart_table);
        // Waiting for all nine rows makes sure the painter is checked against the loaded sheet.
        rows(table, 9);
        int grey = activity.getResources().getColor(R.color.gray_lighter);
        int white = activity.getResources().getColor(R.color.white);

        // Select-all shades advice row 5 grey while header row 1 stays white.
        activity.findViewById(R.id.advice_view_select_all).performClick();
        assertEquals(grey, background(table, 5));
        assertEquals(white, background(table, 1));
        click(activity, R.id.stop_confirm);
        // stop_confirm, clicked after select-all, records no checkStopAdvice request.
        assertTrue("stop_confirm sends nothing", store.requests("checkStopAdvice").isEmpty());

        click(activity, R.id.advice_view_cancel);
        // back to stripes: odd advice rows white, even ones grey
        assertEquals(white, background(table, 5));
        assertEquals(grey, background(table, 4));
    }

    /** The colour the table's current background painter gives a cell of the row. */
    private static int background(SmartTable table, int row) {
        BackgroundPainter<CellInfo> painter = table.getConfig().getContentCellBackgroundFormat();
        CellInfo cell = new CellInfo();
        // The painter is asked for a cell at the given row and column 0 with empty text.
        cell.set(row, 0, null, "");
        Paint paint = new Paint();
        // draw sets its colour on paint, which is read back; the 10x10 bitmap only gives draw a
        // Canvas.
        painter.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)), new Rect(0, 0, 10, 10), cell, paint);
        return paint.getColor();
    }

    @Test
    public void previewAdviceFromThePageOpensTheLongOrTempSheet() {
        Intent page = new Intent().putExtra("param_url", "https://h5host.example/index.html").putExtra("param_mode", 2);
        UrlWebActivity web = Robolectric.buildActivity(UrlWebActivity.class, page).setup().get();
        ViewGroup x5 = web.findViewById(R.id.wv_webview);
        // The page's bridge object is fetched from the WebView inside wv_webview under the
        // JavaScript interface name "sonic".
        JsBridge bridge = (JsBridge) shadowOf((android.webkit.WebView) x5.getChildAt(0)).getJavascriptInterface("sonic");

        String fields = "\"patName\":\"张三\",\"patAge\":\"45\",\"patGender\":\"1\",\"disease\":\"高血压\",\"otherDis\":\"高脂血症\",\"relaId\":\"rel1\"}";
        // The name LongPreview opens the long sheet for result with request code 10000, passing
        // the six fields on as String extras.
        bridge.previewAdvice("{\"name\":\"LongPreview\"," + fields);
        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(AdviceViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10000, started.requestCode);
        Intent expected = sheetIntent(AdviceViewActivity.class);
        for (String key : new String[]{"patName", "patAge", "patGender", "disease", "otherDis", "relaId"}) {
            // The key is the assertion message, so a failure names the extra that differs.
            assertEquals(key, expected.getStringExtra(key), started.intent.getStringExtra(key));
        }

        // TempPreview opens AdviceTempViewActivity with the same request code and relaId.
        bridge.previewAdvice("{\"name\":\"TempPreview\"," + fields);
        started = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(AdviceTempViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10000, started.requestCode);
        assertEquals("rel1", started.intent.getStringExtra("relaId"));
    }
}
