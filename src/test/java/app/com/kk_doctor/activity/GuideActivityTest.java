/*
 * Checks the first-use guide: the pager has one page per guide title, and the join button is
 * visible only while the last page is current. Clicking it starts the login screen in mode 2, sets
 * the isFirst preference and finishes the guide. Every page change is followed by two seconds of
 * main-looper time so the slider's visibility update runs before the button is read.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import app.com.kk_doctor.R;
import app.com.kk_doctor.view.ImageSlider;
import app.util.PreferenceHelper;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import testsupport.BackendTest;

public class GuideActivityTest extends BackendTest {

    /** One page per guide title; the join button shows only on the last page and opens the login screen. */
    @Test
    public void swipingToTheLastPageAndJoiningOpensLogin() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ImageSlider slider = guide.findViewById(R.id.image_slider);
        // The ViewPager is taken as the slider's first child, so this cast depends on that child
        // order inside ImageSlider.
        ViewPager pager = (ViewPager) slider.getChildAt(0);
        int pages = guide.getResources().getStringArray(R.array.guide_title).length;
        assertEquals(pages, pager.getAdapter().getCount());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // On page 0 the button may be hidden or gone, so the check is only that it is not VISIBLE.
        assertNotEquals(View.VISIBLE, slider.getButton().getVisibility());

        pager.setCurrentItem(pages - 1); // swipe to the last page
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, slider.getButton().getVisibility());
        assertEquals(guide.getString(R.string.join_in), slider.getButton().getText().toString());
        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotEquals(View.VISIBLE, slider.getButton().getVisibility());

        pager.setCurrentItem(pages - 1);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // performClick returns true only when a click listener is set, so this also checks that
        // the button is wired.
        assertTrue(slider.getButton().performClick());
        Intent login = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginNewActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(2, login.getIntExtra("param_mode", 0));
        assertTrue(new PreferenceHelper("isFirstUse", Context.MODE_PRIVATE).getBoolean("isFirst", false));
        assertTrue(guide.isFinishing());
    }
}
