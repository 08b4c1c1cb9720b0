/*
 * Tests UploadImageDialog on an ImageWebActivity host. Clicking the gallery or camera entry either
 * requests a permission or starts an activity for result, and both are read back through the
 * host's shadow. One test grants the permissions through the application shadow and the other
 * leaves them missing. A pick listener set on the dialog replaces the gallery intent, and a
 * dismiss listener counts each way the dialog closes.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import app.com.kk_doctor.R;
import app.com.kk_doctor.activity.ImageWebActivity;
import app.util.AppFlags;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import testsupport.BackendTest;

public class UploadImageDialogTest extends BackendTest {

    static ImageWebActivity host() {
        // The host only supplies the activity the dialog attaches to; its mode and url list are
        // not examined here.
        return Robolectric.buildActivity(ImageWebActivity.class, new Intent().putExtra("mode", 1)
                .putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList("/sdcard/r0.jpg")))).setup().get();
    }

    /** Gallery → ACTION_PICK (1001) or the caller's album; camera → ACTION_IMAGE_CAPTURE into imageDir through the FileProvider (1002). */
    @Test
    public void galleryAndCameraIntents() {
        ImageWebActivity a = host();
        // Granting both permissions up front lets each entry go straight to its intent instead of
        // asking first.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        UploadImageDialog dialog = new UploadImageDialog(a);
        dialog.show();
        dialog.findViewById(R.id.upload_from_local).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1001, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        dialog.findViewById(R.id.upload_from_camera).performClick();
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1002, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("app.com.kk_doctor.fileprovider", output.getAuthority());
        assertEquals(AppFlags.imageDir, dialog.getImageFile().getParent());
        // The photo file name must be 13 decimal digits followed by 8 lowercase hex digits and
        // .jpg.
        assertTrue(dialog.getImageFile().getName().matches("\\d{13}[0-9a-f]{8}\\.jpg"));

        // A one-element array lets the lambda record the call, since captured locals must be
        // effectively final.
        final boolean[] picked = new boolean[1];
        dialog.setPickListener(() -> picked[0] = true);
        dialog.findViewById(R.id.upload_from_local).performClick();
        assertTrue(picked[0]);
        // With a pick listener set, the gallery entry calls the listener instead of starting
        // ACTION_PICK.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    /** Checks: without the permissions only a request (code 2) goes out; cancel and the background dismiss and tell the caller. */
    @Test
    public void permissionsAndDismiss() {
        ImageWebActivity a = host();
        UploadImageDialog dialog = new UploadImageDialog(a);
        final int[] dismissed = new int[1];
        dialog.setDismissListener(() -> dismissed[0]++);
        dialog.show();
        dialog.findViewById(R.id.upload_from_local).performClick();
        // Both entries use request code 2; only the permission asked for differs.
        assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        dialog.findViewById(R.id.upload_from_camera).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // No photo file is set up while the camera permission is missing.
        assertNull(dialog.getImageFile());

        dialog.findViewById(R.id.upload_cancel).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.dialog_bg).performClick();
        assertFalse(dialog.isShowing());
        // Cancel and the background tap each call the dismiss listener once, giving 2.
        assertEquals(2, dismissed[0]);
    }
}
