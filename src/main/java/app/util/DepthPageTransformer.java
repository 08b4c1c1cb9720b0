package app.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page animation of the home pager: the page leaving to the left slides away as usual, the page
 * coming from the right fades in and grows from 75% while it stays in place behind it.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        if (position < -1) {
            // far off screen to the left
            page.setAlpha(0f);
        } else if (position <= 0) {
            // the page moving out to the left, or the current page
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else if (position <= 1) {
            // the page coming in from the right: fade it in, hold it in place and scale it up
            page.setAlpha(1 - position);
            page.setTranslationX(pageWidth * -position);
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else {
            // far off screen to the right
            page.setAlpha(0f);
        }
    }
}
