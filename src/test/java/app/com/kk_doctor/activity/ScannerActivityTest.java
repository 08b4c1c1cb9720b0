/*
 * Checks the QR scanner screen under Robolectric by calling the ZXingView's onScanned callback
 * directly, as if a code had been decoded. With the camera permission granted, a scan should
 * vibrate for 200 ms and finish the activity with result code 10087 and the scanned text in
 * invitationCode. The lifecycle test pauses and stops the controller, scans, and expects nothing
 * to happen; it then restarts, resumes and scans again. Without the permission, setup is expected
 * to toast an error, and a later scan must not finish the screen.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Vibrator;
import app.com.kk_doctor.R;
import cn.bingoogolapple.qrcode.zxing.ZXingView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import testsupport.BackendTest;

public class ScannerActivityTest extends BackendTest {

    /** A scanned code vibrates and goes back as invitationCode with result 10087. */
    @Test
    public void scannedTextIsReturned() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission must be granted before setup builds the activity; cameraErrorIsToasted
        // leaves it out and so gets the error toast instead of a working camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class).setup().get();

        ((ZXingView) activity.findViewById(R.id.scanner_qr)).onScanned("https://h5.example/invite?drId=dr1&from=qr");

        assertEquals(10087, shadowOf(activity).getResultCode());
        // The scanned text is returned exactly as given, so URL, query and all reach the caller in
        // invitationCode.
        assertEquals("https://h5.example/invite?drId=dr1&from=qr", shadowOf(activity).getResultIntent().getStringExtra("invitationCode"));
        assertTrue(activity.isFinishing());
        // The vibrator shadow keeps the duration of the last vibrate call, so this checks that the
        // scan asked for 200 ms.
        assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /** The camera is let go while the screen is stopped (no scan arrives) and taken again when it comes back. */
    @Test
    public void cameraStopsWithScreenAndRestarts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ScannerActivity> controller = Robolectric.buildActivity(ScannerActivity.class).setup();
        ZXingView view = controller.get().findViewById(R.id.scanner_qr);
        controller.pause().stop();
        // The stopped screen's view still receives the callback here; isFinishing staying false
        // shows the scan was dropped while stopped.
        view.onScanned("100003");
        assertFalse(controller.get().isFinishing());
        controller.restart().resume();
        view.onScanned("100003");
        // After restart and resume the same view delivers scans again, and the code comes back
        // unchanged.
        assertEquals("100003", shadowOf(controller.get()).getResultIntent().getStringExtra("invitationCode"));
    }

    /** When the camera cannot be opened the user is told and nothing is returned. */
    @Test
    public void cameraErrorIsToasted() {
        ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        assertEquals("扫描失败，请重试", ShadowToast.getTextOfLatestToast());
        ((ZXingView) activity.findViewById(R.id.scanner_qr)).onScanned("drId=dr1&");
        assertFalse(activity.isFinishing());
    }
}
