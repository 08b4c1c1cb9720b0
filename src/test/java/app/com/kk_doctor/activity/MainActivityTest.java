/*
 * Checks MainActivity's runtime permission flow under Robolectric. On create it requests the four
 * permissions in PERMISSIONS together with request code 1, and a result denying one of them
 * finishes the screen. When all four are granted beforehand nothing is requested, and the login
 * button starts no activity.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import app.com.kk_doctor.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import testsupport.BackendTest;

public class MainActivityTest extends BackendTest {

    /**
     * Order matters: assertArrayEquals compares the requested array with this one position by
     * position.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};

    /** The four permissions are asked together; denying one closes the screen. */
    @Test
    public void asksPermissionsAndClosesOnDenial() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(screen.findViewById(R.id.user_name));
        assertNotNull(screen.findViewById(R.id.chat_to));
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        // The third entry, audio recording, is denied; the result is delivered directly with the
        // same request code the screen used.
        screen.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
    }

    /** All granted → nothing is asked and the screen stays; the login button does nothing. */
    @Test
    public void allGrantedAsksNothing() {
        // Granting on the application shadow before the build makes the screen's permission check
        // pass during create.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(screen).getLastRequestedPermission());
        click(screen, R.id.login);
        // The login button starts nothing and leaves the screen open.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }
}
