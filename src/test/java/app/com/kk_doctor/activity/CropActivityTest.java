/*
 * Robolectric tests of the crop screen. A shared helper starts the activity with the path of a new
 * gallery photo in the "url" extra, then waits until the crop view shows it. Each test then clicks
 * controls and reads the result the activity set as it finished: one checks the done code and the
 * decoded size, the other checks that cancel leaves no intent.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import app.com.kk_doctor.R;
import app.com.kk_doctor.view.CropImageView;
import org.junit.Test;
import org.robolectric.Robolectric;
import testsupport.BackendTest;
import testsupport.Gallery;

public class CropActivityTest extends BackendTest {

    /**
     * Clicks sent before the photo is in the view would act on an empty image, so the helper
     * returns only once the drawable is set.
     */
    static CropActivity open() throws Exception {
        CropActivity a = Robolectric.buildActivity(CropActivity.class,
                new Intent().putExtra("url", Gallery.path(Gallery.addPhoto("crop.png")))).setup().get();
        CropImageView image = a.findViewById(R.id.crop_image);
        waitFor("the photo", () -> image.getDrawable() != null);
        return a;
    }

    /** The loaded photo is turned and cropped; crop_done returns the 100x100 PNG bytes with code 1003. */
    @Test
    public void cropDoneReturnsBytes() throws Exception {
        CropActivity a = open();
        // Turning one way and then the other runs both rotate controls before the reduce and done
        // steps.
        click(a, R.id.clockwise);
        click(a, R.id.counterclockwise);
        click(a, R.id.crop_reduce);
        click(a, R.id.crop_done);
        assertTrue(a.isFinishing());
        assertEquals(1003, shadowOf(a).getResultCode());
        // The returned "bytes" extra is decoded back into a bitmap so its size can be checked.
        byte[] bytes = shadowOf(a).getResultIntent().getByteArrayExtra("bytes");
        Bitmap cropped = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(100, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
    }

    /** crop_cancel closes with no result. */
    @Test
    public void cancelReturnsNothing() throws Exception {
        CropActivity a = open();
        click(a, R.id.crop_cancel);
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getResultIntent());
    }
}
