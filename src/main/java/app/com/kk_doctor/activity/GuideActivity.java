/*
 * Shows a swipeable intro pager with one page per entry in the guide title array, each page being
 * an image over a title and a body text. onCreate must call initData, then initViews, then
 * initListeners, in that order: the lists and arrays must exist before createPage fills them, and
 * initViews sets imageSlider before the listeners are attached. createPage records each page's
 * three views in parallel lists, so startPageAnimation can find them by page index. The slider's
 * page-selected callback replays that animation for each new page. The join button opens the login
 * screen and writes a preference flag.
 */
package app.com.kk_doctor.activity;

import app.util.PreferenceHelper;
import app.util.ScreenUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.com.kk_doctor.R;
import app.com.kk_doctor.view.CenterTextView;
import app.com.kk_doctor.view.ImageSlider;

import app.adapter.PageViewAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    private ImageSlider imageSlider;
    private PageViewAdapter pagerAdapter;
    /**
     * imageViews, titleViews and contentViews are parallel lists: createPage appends exactly one
     * entry to each, so index i in all three always refers to page i.
     */
    private List<ImageView> imageViews;
    private List<TextView> titleViews;
    private List<CenterTextView> contentViews;
    /**
     * Drawable ids paired by index with titles and contents; initViews reads imageResIds[i] for
     * every title index, so it needs at least as many entries as the title array.
     */
    private int[] imageResIds;
    private String[] titles;
    private String[] contents;

    /**
     * Builds one page as a vertical stack. The image has layout weight 4 and the title and body
     * weight 1 each, so with WRAP_CONTENT heights any spare height is shared about 4:1:1. The page
     * also reserves 180dp of bottom padding. The new views are recorded in the three lists for
     * startPageAnimation.
     */
    private LinearLayout createPage(int imageResId, String title, String content) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(0, 0, 0, ScreenUtils.dpToPx(context, 180));
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams imageParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        4.f
                );
        imageParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(imageParams);

        Glide.with(context)
                .load(imageResId)
                .into(imageView);

        linearLayout.addView(imageView);
        imageViews.add(imageView);

        TextView titleView = new TextView(this);
        LinearLayout.LayoutParams textParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1.f
                );
        textParams.gravity = Gravity.CENTER;
        titleView.setLayoutParams(textParams);
        titleView.setText(title);
        titleView.setTextSize(24f);
        titleView.setTextColor(getResources().getColor(R.color.black));
        linearLayout.addView(titleView);
        titleViews.add(titleView);

        CenterTextView contentView = new CenterTextView(this);
        // Reuses the title's textParams, so the body text gets the same weight of 1 and centred
        // gravity.
        contentView.setLayoutParams(textParams);
        contentView.setText(content);
        contentView.setTextSize(14f);
        contentView.setTextColor(getResources().getColor(R.color.black));
        // Adds 30 pixels of extra line spacing, with a multiplier of 1 so line height is not
        // otherwise scaled.
        contentView.setLineSpacing(30f, 1.f);
        contentViews.add(contentView);
        linearLayout.addView(contentView);

        return linearLayout;
    }

    /**
     * Plays the entry effect for page index: the title slides in from the left while the image
     * slides in from the right. The body stays hidden until the image's slide ends and then fades
     * in. index must be a valid position in the three view lists.
     */
    private void startPageAnimation(final int index) {
        Animation leftAnimation = AnimationUtils.loadAnimation(context, R.anim.translate_from_left_anime);
        final Animation rightAnimation = AnimationUtils.loadAnimation(context, R.anim.translate_from_right_anime);
        final Animation finalAnimation = AnimationUtils.loadAnimation(context, R.anim.start_fade_in_anim);

        rightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Hides the body and the join button while the image slides, so neither shows
                // before its fade.
                contentViews.get(index).setVisibility(View.INVISIBLE);
                imageSlider.getButton().setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentViews.get(index).setVisibility(View.VISIBLE);
                contentViews.get(index).startAnimation(finalAnimation);
                // Show the join button once the last page has animated in
                if (index == pagerAdapter.getCount() - 1) {
                    imageSlider.getButton().setVisibility(View.VISIBLE);
                    imageSlider.startButtonAnimation(finalAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Both slides start together, but only the image's animation carries the listener, so the
        // image's end drives the body and button fades.
        imageViews.get(index).startAnimation(rightAnimation);
        titleViews.get(index).startAnimation(leftAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        initViews();
        initListeners();

        // Animates page 0 directly once the views exist; later pages are animated from the
        // page-selected listener.
        startPageAnimation(0);
    }

    @Override
    protected void initData() {
        imageViews = new ArrayList<>();
        titleViews = new ArrayList<>();
        contentViews = new ArrayList<>();
        imageResIds = new int[]{
                R.mipmap.img_doctor,
                R.mipmap.img_manager
        };

        // Titles and contents come from string arrays whose lengths must match, because initViews
        // reads contents[i] for every title index.
        titles = getResources().getStringArray(R.array.guide_title);
        contents = getResources().getStringArray(R.array.guide_content);
    }

    @Override
    protected void initListeners() {
        imageSlider.setButtonText(getResources().getString(R.string.join_in));
        imageSlider.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent(GuideActivity.this, LoginNewActivity.class);
                loginIntent.putExtra("param_url", "https://app.medsite.example/");
                loginIntent.putExtra("param_mode", 2);
                loginIntent.putExtra("clickTime", System.currentTimeMillis());
                startActivity(loginIntent);
                // Finishing removes the guide from the back stack, so pressing back from login
                // does not return here.
                finish();
                // Writes isFirst = true to the private isFirstUse preference file once the user
                // leaves the guide.
                new PreferenceHelper("isFirstUse", Context.MODE_PRIVATE).putBoolean("isFirst", true);
            }
        });

        imageSlider.setOnPagerListener(new ImageSlider.PagerListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Replays the entry animation for every newly selected page, including when
                // swiping back to an earlier one.
                startPageAnimation(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initViews() {
        imageSlider = findViewById(R.id.image_slider);
        List<View> views = new ArrayList<>();
        // Creates one page per title; for example, two titles give two pages built from
        // imageResIds[0] and imageResIds[1].
        for (int i = 0; i < titles.length; i++) {
            LinearLayout container = createPage(imageResIds[i], titles[i], contents[i]);
            views.add(container);
        }
        pagerAdapter = new PageViewAdapter(views);
        imageSlider.setAdapter(pagerAdapter);
    }
}
