/*
 * Shows a row of dots for paging: setPointCount builds the dots as equal-size child views spaced
 * horizontally and marks the first as selected. setSelectedPosition then swaps the selected and
 * normal backgrounds between two dots. setPointCount must have built the dots list before
 * setSelectedPosition is called.
 */
package app.com.kk_doctor.view;

import app.util.ScreenUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.com.kk_doctor.R;

import java.util.ArrayList;

public class ViewPagerIndicator extends LinearLayout {

    private Context context;
    private int dotSize;
    /**
     * Both defaults are in dp and are converted to pixels in each constructor.
     */
    private int defaultSize = 10;
    private int dotSpacing;
    private int defaultSpacing = 15;
    private ArrayList<View> dots;

    public ViewPagerIndicator(Context context) {
        super(context);
        this.context = context;
        dotSize = ScreenUtils.dpToPx(context, defaultSize);
        dotSpacing = ScreenUtils.dpToPx(context, defaultSpacing);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        dotSize = ScreenUtils.dpToPx(context, defaultSize);
        dotSpacing = ScreenUtils.dpToPx(context, defaultSpacing);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        dotSize = ScreenUtils.dpToPx(context, defaultSize);
        dotSpacing = ScreenUtils.dpToPx(context, defaultSpacing);
    }


    public void setPointCount(int pointCount) {
        // Replaces any earlier dots; a count of zero leaves the row empty.
        dots = new ArrayList<>();
        removeAllViews();
        for (int i = 0; i < pointCount; i++) {
            View point = new View(context);
            LayoutParams layoutParams = new LayoutParams(dotSize, dotSize);
            // Only gaps between dots get a margin, so n dots span n * dotSize + (n - 1) *
            // dotSpacing.
            if (i != 0) {
                layoutParams.leftMargin = dotSpacing;
            }
            point.setLayoutParams(layoutParams);
            if (i == 0) {
                point.setBackgroundResource(R.drawable.shape_bg_indicator_point_select);
            } else {
                point.setBackgroundResource(R.drawable.shape_bg_indicator_point_nomal);
            }
            dots.add(point);
            this.addView(point);
        }


    }

    public void setSelectedPosition(int lastPosition, int selectedPosition) {
        if (lastPosition < 0 || selectedPosition < 0) {
            lastPosition = 0;
            selectedPosition = 0;
        }
        if (selectedPosition == lastPosition) {
            lastPosition = 0;
            selectedPosition = 0;
        }

        // Only these two dots change, so lastPosition must be the dot marked before, and both
        // positions must be below the count set by setPointCount.
        View lastDot = dots.get(lastPosition);
        View selectedDot = dots.get(selectedPosition);
        // The normal background is set after the selected one, so when both positions are 0, dot 0
        // ends up with the normal background.
        selectedDot.setBackgroundResource(R.drawable.shape_bg_indicator_point_select);
        lastDot.setBackgroundResource(R.drawable.shape_bg_indicator_point_nomal);

    }
}
