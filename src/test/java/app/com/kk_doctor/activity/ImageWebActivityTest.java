/*
 * Exercises the image viewer in its two modes. Mode 0 pages local files and, with canDelete, lets
 * pages be removed, reporting which original indexes and urls went. Mode 1 shows inspection-report
 * images with their ids and a title, and lets a picked photo replace a report's image on the
 * backend. pickPhoto drives the replace flow by granting storage write access, tapping reload,
 * choosing local upload in the dialog and answering the picker's request 1001. The report tests
 * then check the store, the toasts and the result codes.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import app.com.kk_doctor.R;
import backend.Store;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import testsupport.BackendTest;
import testsupport.Gallery;

public class ImageWebActivityTest extends BackendTest {

    /**
     * Builds the viewer intent from a mode and a mutable list of the urls; callers add position,
     * canDelete, ids or title as each test needs.
     */
    static Intent viewer(int mode, String... urls) {
        return new Intent().putExtra("mode", mode).putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList(urls)));
    }

    /**
     * The counter reads position over total, with position counted from 1, so index 1 of three
     * urls shows 2/3.
     */
    static String counter(Activity a) {
        return ((TextView) a.findViewById(R.id.image_number)).getText().toString();
    }

    /**
     * Depth-first search through a view tree. It returns v itself when it is an ImageView, else
     * the first one found among its descendants, or null when there is none.
     */
    static ImageView firstImage(View v) {
        if (v instanceof ImageView) return (ImageView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ImageView found = firstImage(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** A deletable pager; deleting a page updates the counter, back returns the original index and url. */
    @Test
    public void deletesImageAndReturnsIndexes() {
        ImageWebActivity a = Robolectric.buildActivity(ImageWebActivity.class,
                viewer(0, "/sdcard/u0.jpg", "/sdcard/u1.jpg", "/sdcard/u2.jpg").putExtra("position", 1).putExtra("canDelete", true)).setup().get();
        assertEquals("2/3", counter(a));
        click(a, R.id.image_delete);
        // Deleting the page at index 1 drops the total from 3 to 2 while the shown position stays
        // 2.
        assertEquals("2/2", counter(a));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Result code 1 carries original positions and urls, so index 1 and u1.jpg are reported
        // even after the pages shifted.
        assertEquals(1, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Arrays.asList(1), result.getIntegerArrayListExtra("indexList"));
        assertEquals(Arrays.asList("/sdcard/u1.jpg"), result.getStringArrayListExtra("removeList"));
    }

    /** No delete button unless canDelete; a tap toggles the bars; deleting the last image closes the screen. */
    @Test
    public void deleteButtonTapAndLastDelete() {
        ImageWebActivity view = Robolectric.buildActivity(ImageWebActivity.class, viewer(0, "/sdcard/u0.jpg")).setup().get();
        // Without canDelete the delete button is GONE, not merely invisible.
        assertEquals(View.GONE, view.findViewById(R.id.image_delete).getVisibility());
        View bars = view.findViewById(R.id.image_guide2);
        int before = bars.getVisibility();
        ImageView image = firstImage(view.getSupportFragmentManager().getFragments().get(0).getView());
        // A down and an up at the same point 50 ms apart make a tap on the image. The bars only
        // need to differ from their state before, whichever way they toggle.
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(bars.getVisibility() != before);

        // With one deletable image, deleting it finishes the screen at once with index 0 in the
        // result.
        ImageWebActivity a = Robolectric.buildActivity(ImageWebActivity.class,
                viewer(0, "/sdcard/u0.jpg").putExtra("canDelete", true)).setup().get();
        click(a, R.id.image_delete);
        assertTrue(a.isFinishing());
        assertEquals(Arrays.asList(0), shadowOf(a).getResultIntent().getIntegerArrayListExtra("indexList"));
    }

    /**
     * A report viewer for one local image, the given report id and a fixed title; the id decides
     * which report a replacement upload targets.
     */
    static ImageWebActivity reportViewer(String reportId) {
        return Robolectric.buildActivity(ImageWebActivity.class, viewer(1, "/sdcard/r0.jpg")
                .putStringArrayListExtra("ids", new ArrayList<>(Arrays.asList(reportId))).putExtra("title", "检查报告")).setup().get();
    }

    /**
     * Adds a photo to the test gallery and picks it through the full flow.
     */
    static void pickPhoto(ImageWebActivity a) throws Exception {
        pickPhoto(a, Gallery.addPhoto("report.png"));
    }

    /**
     * Grants storage write access, taps reload, chooses local upload in the newest dialog, and
     * checks the picker was started for request 1001. It then answers with RESULT_OK and the photo
     * uri as data.
     */
    static void pickPhoto(ImageWebActivity a, Uri photo) {
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(a, R.id.image_reload);
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_from_local).performClick();
        IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1001, picker.requestCode);
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** A picked photo is uploaded and replaces the report's images; closing returns 3. */
    @Test
    public void replacesReportImage() throws Exception {
        loginAs("13800000001", "123456");
        ImageWebActivity a = reportViewer("ir1");
        assertEquals("检查报告", ((TextView) a.findViewById(R.id.image_title)).getText().toString());
        pickPhoto(a);
        // After the success toast the report holds exactly one image. Its imgUrl is the url of the
        // file the store received, and the store holds only that one file here.
        waitForToast("上传成功！");
        Store.InspectReport report = store.inspectReport("ir1");
        assertEquals(1, report.images.size());
        assertEquals(store.files.values().iterator().next().url, report.images.get(0).get("imgUrl").getAsString());
        click(a, R.id.image_close);
        // Closing after a replacement sets result code 3.
        assertEquals(3, shadowOf(a).getResultCode());
    }

    /** The server's refusal is shown as its message. */
    @Test
    public void replaceErrorShowsServerMessage() throws Exception {
        loginAs("13800000001", "123456");
        // The store does not know report id nope, so the server refuses and its message is
        // toasted. ir1 keeps no images.
        ImageWebActivity a = reportViewer("nope");
        pickPhoto(a);
        waitForToast("未找到该检查报告");
        assertTrue(store.inspectReport("ir1").images.isEmpty());
    }

    /** A picked file that no provider answers for is not uploaded, and the dialog stays. */
    @Test
    public void pickWithoutPathKeepsDialog() throws Exception {
        ImageWebActivity a = reportViewer("ir1");
        // No provider answers for this content authority, so the pick yields no file path. Nothing
        // is uploaded and the dialog remains showing.
        pickPhoto(a, Uri.parse("content://files.example/shared.png"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
    }

    /** After a page is deleted, a replacement goes to the report of the page shown, before and after a swipe (ir2 is unknown). */
    @Test
    public void replaceAfterDeleteGoesToShownReport() throws Exception {
        loginAs("13800000001", "123456");
        // Three report pages ir0, ir1 and ir2, showing index 0 since no position is given.
        ImageWebActivity a = Robolectric.buildActivity(ImageWebActivity.class, viewer(1, "/sdcard/r0.jpg", "/sdcard/r1.jpg", "/sdcard/r2.jpg")
                .putStringArrayListExtra("ids", new ArrayList<>(Arrays.asList("ir0", "ir1", "ir2"))).putExtra("canDelete", true)).setup().get();
        // Deleting index 0 leaves ir1 on screen, so the first replacement updates ir1.
        click(a, R.id.image_delete);
        pickPhoto(a);
        waitForToast("上传成功！");
        assertEquals(1, store.inspectReport("ir1").images.size());
        ((ViewPager) a.findViewById(R.id.image_pager_web)).setCurrentItem(1);
        pickPhoto(a);
        waitForToast("未找到该检查报告");
        assertEquals("ir2", store.requests("uploadInspectReportForUpdate").get(1).body.get("inspectReportId").getAsString());
    }
}
