/*
 * Robolectric check that the doctor-details screen, started with no extras, inflates one root
 * layout with no children and does not finish itself.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import org.junit.Test;
import org.robolectric.Robolectric;
import testsupport.BackendTest;

public class DoctorDetailsActivityTest extends BackendTest {

    /** Launched directly it shows its empty screen (activity_doctordetails) and stays open. */
    @Test
    public void showsEmptyScreen() {
        DoctorDetailsActivity activity = Robolectric.buildActivity(DoctorDetailsActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        // The content frame holds only the inflated layout root, and zero children under that root
        // is what makes the screen empty.
        assertEquals(0, ((ViewGroup) content.getChildAt(0)).getChildCount());
        assertFalse(activity.isFinishing());
    }
}
