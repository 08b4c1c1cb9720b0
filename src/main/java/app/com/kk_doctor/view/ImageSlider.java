/*
 * Shows a swipeable run of pages with a row of dot indicators near the bottom and a finish button
 * that appears only on the last page. Construction adds the full-size ViewPager and then the
 * hidden button; setAdapter later supplies the pages and adds the indicator row, which is added
 * last and so drawn over both. Each page selection goes through one listener that forwards the
 * event to the optional PagerListener, moves the highlighted dot, and shows or hides the button by
 * comparing the position with pageCount, which setAdapter records.
 */
package app.com.kk_doctor.view;

import app.util.ScreenUtils;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.com.kk_doctor.R;

public class ImageSlider extends FrameLayout {

    private ViewPager pager;
    /**
     * Number of pages from the adapter given to setAdapter; it stays 0 until then, so the
     * last-page test in onPageSelected compares against -1 before that.
     */
    private int pageCount;
    private Button finishButton;
    private LinearLayout indicatorLayout;
    private PagerListener pagerListener;
    /**
     * Kept from the constructor because setAdapter needs a Context to build the indicator views
     * after construction.
     */
    private Context context;

    public ImageSlider(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    private void addButton(Context context) {
        finishButton = new Button(context);
        finishButton.setBackgroundResource(R.drawable.shape_btn_bg);
        finishButton.setPadding(ScreenUtils.dpToPx(context, 40), 0, ScreenUtils.dpToPx(context, 40), 0);
        finishButton.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The 130dp bottom margin places the button above the indicator row, which sits 40dp from
        // the bottom.
        params.setMargins(0,0,0, ScreenUtils.dpToPx(context, 130));
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        finishButton.setLayoutParams(params);
        // The button stays hidden until onPageSelected reports the last page (setAdapter shows it
        // for a single page).
        finishButton.setVisibility(GONE);
        addView(finishButton);
    }

    private void addIndicators(Context context, int count) {
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                .WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        params.setMargins(0, 0, 0, ScreenUtils.dpToPx(context, 40));
        indicatorLayout.setLayoutParams(params);
        indicatorLayout.setGravity(Gravity.CENTER);
        for (int i = 0; i < count; i++) {
            ImageView view = new ImageView(context);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout
                    .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageParams.setMargins(ScreenUtils.dpToPx(context, 4), 0, ScreenUtils.dpToPx(context, 4), 0);
            view.setLayoutParams(imageParams);
            // The first dot starts highlighted to match the pager's starting item 0.
            if (i == 0) {
                view.setBackgroundResource(R.drawable.shape_bg_indicator_start_select);
            }else {
                view.setBackgroundResource(R.drawable.shape_bg_indicator_start_nomal);
            }
            indicatorLayout.addView(view);
        }
        addView(indicatorLayout);
    }

    private void addPager(Context context) {
        pager = new ViewPager(context);
        FrameLayout.LayoutParams pagerParams = new FrameLayout.LayoutParams(LayoutParams
                .MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pager.setLayoutParams(pagerParams);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pagerListener != null) {
                    pagerListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pagerListener != null) {
                    pagerListener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (pagerListener != null) {
                    pagerListener.onPageSelected(position);
                }
                // The indicator update relies on setAdapter having run, since indicatorLayout is
                // only created there.
                setCurrentIndicator(position);

                // 只在最后一页显示按钮
                if (position == pageCount-1) {
                    finishButton.setVisibility(VISIBLE);
                }
                else {
                    finishButton.setVisibility(GONE);
                }
            }
        });
        addView(pager);
    }

    private void init(Context context) {
        // The pager is added before the button so the button is drawn above the pages.
        addPager(context);
        addButton(context);
    }

    private void setCurrentIndicator(int position) {
        // Every dot is reset to the normal drawable first, so exactly one dot, at position, ends
        // up highlighted; position must be below the dot count.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.shape_bg_indicator_start_nomal);
        }
        indicatorLayout.getChildAt(position).setBackgroundResource(R.drawable.shape_bg_indicator_start_select);
    }

    public void setAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
        // pageCount is read once here, so later changes to the adapter's count update neither it
        // nor the dots.
        pageCount = adapter.getCount();
        addIndicators(context, adapter.getCount());
        // No page change ever selects the only page of a one-page adapter, so it shows here.
        if (pageCount == 1) {
            finishButton.setVisibility(VISIBLE);
        }
    }

    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public ImageSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }

    /**
     * Exposes the button itself, for callers that need more than the text, listener and animation
     * setters below.
     */
    public Button getButton() {
        return finishButton;
    }

    public void startButtonAnimation(Animation animation) {
        finishButton.startAnimation(animation);
    }

    public void setButtonListener(View.OnClickListener listener) {
        finishButton.setOnClickListener(listener);
    }

    public void setButtonText(String text) {
        finishButton.setText(text);
    }

    /**
     * Goes through the pager, so a change of page fires onPageSelected and updates the dots and
     * button just as a swipe would.
     */
    public void setCurrentItem(int item) {
        pager.setCurrentItem(item);
    }

    /**
     * Only one listener is held; setting a new one replaces the old, and null turns forwarding
     * off.
     */
    public void setOnPagerListener(PagerListener listener) {
        pagerListener = listener;
    }

    /**
     * Receives the pager's page-change callbacks unchanged, each after the null check in the pager
     * listener.
     */
    public interface PagerListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onPageSelected(int position);
        void onPageScrollStateChanged(int state);
    }
}
