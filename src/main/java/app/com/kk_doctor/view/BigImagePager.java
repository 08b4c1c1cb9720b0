/*
 * ViewPager whose paging can be switched off through swipeEnabled. Move events are intercepted
 * only when the flag is true, while other actions still reach ViewPager so its gesture state stays
 * consistent. The field defaults to false, so by default drags go to the child views.
 */
package app.com.kk_doctor.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BigImagePager extends ViewPager {
    public boolean swipeEnabled;

    public BigImagePager(Context context) {
        super(context);
    }

    public BigImagePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return event.getAction() != MotionEvent.ACTION_MOVE ? super.onInterceptTouchEvent(event) : this.swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
