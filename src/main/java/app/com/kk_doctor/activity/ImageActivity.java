package app.com.kk_doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.adapter.FragmentListPagerAdapter;
import app.com.kk_doctor.R;
import app.com.kk_doctor.view.BigImagePager;
import app.ui.BigImageFragment;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer of chat images: a pager of BigImageFragment pages over the images visible in
 * the chat (urls), opened on the tapped one (currentPath). location, width and height are the
 * tapped thumbnail's place on screen and size; a tap on the image shrinks it back onto that
 * thumbnail and closes the screen.
 */
public class ImageActivity extends BaseActivity {
    private BigImagePager pager;
    private List<String> urls;
    private int[] location;
    private int width;
    private int height;
    private int startPosition;
    private boolean exiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String currentPath = intent.getStringExtra("currentPath");
        location = intent.getIntArrayExtra("location");
        width = intent.getIntExtra("width", 0);
        height = intent.getIntExtra("height", 0);
        urls = intent.getStringArrayListExtra("urls");
        if (urls == null) {
            urls = new ArrayList<>();
        }
        startPosition = urls.indexOf(currentPath);
        // The tapped image is always shown, even when it is not in the list.
        if (startPosition < 0) {
            urls.add(0, currentPath);
            startPosition = 0;
        }
    }

    @Override
    protected void initViews() {
        pager = findViewById(R.id.image_big_pager);
        // The scale that takes the thumbnail to its full-screen fit, i.e. the image's size at 1x.
        float animationScale = 1;
        if (width > 0 && height > 0) {
            animationScale = Math.min((float) ScreenUtils.getScreenWidth(this) / width,
                    (float) ScreenUtils.getScreenHeight(this) / height);
        }
        List<Fragment> pages = new ArrayList<>();
        for (String url : urls) {
            pages.add(BigImageFragment.newInstance(url, width, height, animationScale));
        }
        pager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), pages));
        pager.setCurrentItem(startPosition);
    }

    /**
     * Called by the page while the image is panned: true lets the pager take the swipe.
     */
    public void setPagerFlag(boolean flag) {
        pager.swipeEnabled = flag;
    }

    /**
     * Shrinks the pager onto the thumbnail the viewer was opened from (200 ms), then finishes.
     * When another image is showing, or the thumbnail's place is unknown, it finishes at once.
     */
    public void showThumbnailAndExit() {
        if (exiting) {
            return;
        }
        exiting = true;
        if (pager.getCurrentItem() != startPosition || location == null || width <= 0 || height <= 0
                || pager.getWidth() == 0 || pager.getHeight() == 0) {
            finishWithoutAnimation();
            return;
        }
        int[] pagerLocation = new int[2];
        pager.getLocationOnScreen(pagerLocation);
        pager.setPivotX(0);
        pager.setPivotY(0);
        pager.animate()
                .scaleX((float) width / pager.getWidth())
                .scaleY((float) height / pager.getHeight())
                .translationX(location[0] - pagerLocation[0])
                .translationY(location[1] - pagerLocation[1])
                .setDuration(200)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        finishWithoutAnimation();
                    }
                })
                .start();
    }

    private void finishWithoutAnimation() {
        finish();
        overridePendingTransition(0, 0);
    }
}
