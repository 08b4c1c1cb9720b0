/*
 * Shows a list of images as a swipeable full-size pager above a horizontal thumbnail strip, with
 * replaceable header and footer areas, zoom and pan on each page, and per-image selection.
 * Construction only inflates the layout; setImages must run first, as it builds one ImageView per
 * image, both adapters, and then the listeners that use them. Paging and thumbnail taps keep the
 * pager and the highlighted thumbnail in step, and each page change resets zoom and calls the
 * CheckListener. Every page view shares imageMatrix, which pinch, drag and page changes update in
 * turn.
 */
package app.com.kk_doctor.view;

import app.util.ScreenUtils;
import app.util.DebugLog;
import app.util.ConversationItemDecoration;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.ImageSelectBean;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.PageViewAdapter;
import app.adapter.ThumbnailAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class RecyclerPager extends LinearLayout {

    private RecyclerView thumbnailList;
    private BigImagePager imagePager;
    private FrameLayout headerContainer;
    private FrameLayout footerContainer;
    private LinearLayout allFooter;

    private PageViewAdapter pagerAdapter;
    private ThumbnailAdapter thumbnailAdapter;
    private LinearLayoutManager thumbnailLayoutManager;

    private List<ImageSelectBean> images;
    private List<View> pageViews;
    /**
     * One matrix serves every page's ImageView; it is replaced with identity on each page change
     * so zoom from one page does not carry over to the next.
     */
    private Matrix imageMatrix;

    private CheckListener checkListener;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Despite its name, true means the next single tap hides the header and footer;
     * setHeaderVisible flips it.
     */
    private boolean headerVisible = true;

    public RecyclerPager(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    public RecyclerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    public RecyclerPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    // 初始化控件，设置布局管理器和分隔
    private void initViews() {
        // Inflating with this as root attaches the layout's children to this LinearLayout, so the
        // lookups below search them.
        View view = inflater.inflate(R.layout.recycler_pager, this);
        imagePager = view.findViewById(R.id.image_view_pager);
        thumbnailList = view.findViewById(R.id.image_view_recycler);
        headerContainer = view.findViewById(R.id.recycler_pager_header);
        footerContainer = view.findViewById(R.id.recycler_pager_footer);
        allFooter = view.findViewById(R.id.all_footer);

        thumbnailLayoutManager = new LinearLayoutManager(context);
        thumbnailLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        thumbnailList.setLayoutManager(thumbnailLayoutManager);
        thumbnailList.addItemDecoration(new ConversationItemDecoration(context, ScreenUtils
                .dpToPx(context, 5), ScreenUtils.dpToPx(context, 8), ScreenUtils.dpToPx(context,
                5), ScreenUtils.dpToPx(context, 8)));
        imageMatrix = new Matrix();
    }

    // 添加页面监听和对适配器点击事件的判断
    private void setListeners() {
        imagePager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The cast holds because loadImages puts only ImageViews into pageViews.
                resetMatrix((ImageView) pageViews.get(position));// 切换页面时重置缩放
                thumbnailAdapter.setSelectedPosition(position);
                // Called without a null check, so setCheckListener must be set before the user pages.
                checkListener.onSelectionChanged();
                // Scrolls the strip only when the new page's thumbnail lies outside the visible
                // range; with thumbnails 0 to 4 visible, page 6 scrolls to 6 while page 3 leaves
                // the strip still.
                if (getVisibleItem()[0] > position || getVisibleItem()[1] < position) {
                    thumbnailList.scrollToPosition(position);
                }
            }
        });

        // Tapping a thumbnail moves the pager, which fires onPageSelected for a different page and
        // repeats the selection, listener call and scroll there.
        thumbnailAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                thumbnailAdapter.setSelectedPosition(position);
                imagePager.setCurrentItem(position);
            }
        });
    }

    /**
     * Swaps in a fresh identity matrix and returns the view to FIT_CENTER, so the next pinch
     * starts from scale 1.
     */
    public void resetMatrix(ImageView imageView) { // 重置缩放和位置
        imageMatrix = new Matrix();
        imageView.setImageMatrix(imageMatrix);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    private int[] getVisibleItem() {
        // Adapter indices of the first and last thumbnails at least partly on screen, or -1 when
        // none are laid out.
        int firstItem = thumbnailLayoutManager.findFirstVisibleItemPosition();
        int lastItem = thumbnailLayoutManager.findLastVisibleItemPosition();
        return new int[] {firstItem, lastItem};
    }

    // 处理图片的放大缩小后的位置
    private void constrainMatrix(final ImageView imageView) {
        // dx and dy stay 0 unless an edge gap or centring needs them, and the shift is appended to
        // imageMatrix after the scale it corrects.
        float dx = 0f, dy = 0f;
        RectF rect = getDisplayRect(imageView); // 图片当前的显示区域
        int width = imageView.getMeasuredWidth();    // 获取控件的宽高
        int height = imageView.getMeasuredHeight();

        // When the image is at least as wide as the view, a gap on the left pulls it left and a
        // gap on the right pushes it right.
        if (rect.width() >= width) {    // 图片不小于控件时，消除边缘留白
            if (rect.left > 0f) {
                dx = -rect.left;
            }

            if (rect.right < width) {
                dx = width - rect.right;
            }
        }

        if (rect.height() >= height) {
            if (rect.top > 0f) {
                dy = -rect.top;
            }

            if (rect.bottom < height) {
                dy = height - rect.bottom;
            }
        }

        // Centring: dx = width / 2 - rect.right + rect.width() / 2, the distance from image centre
        // to view centre; a 1080px view and an image at 200..800 gives 540 - 800 + 300 = 40,
        // moving it to 240..840.
        if (rect.width() < width) {     // 图片小于控件时居中
            dx = width / 2.0f - rect.right;
            dx += rect.width() / 2.0f;
        }

        if (rect.height() < height) {
            dy = (height / 2.0f) - rect.bottom;
            dy += rect.height() / 2.0f;
        }
        imageMatrix.postTranslate(dx, dy);  // 缩放后需要移动的距离
    }

    private void setupGestures(final ImageView imageView) {
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(context, new GestureDetector.OnGestureListener(){
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                // Passing headerVisible toggles the bars: the first tap hides them and sets the
                // flag false, and the next tap shows them again.
                setHeaderVisible(headerVisible);
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Each scroll step moves the shared matrix by the finger's distance, bounded by
                // translateImageMatrix.
                imageView.setImageMatrix(translateImageMatrix(imageView, distanceX, distanceY));
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] data = new float[9];
                // scale is read from the shared matrix, so it is 1 after resetMatrix until a pinch
                // changes it.
                imageMatrix.getValues(data);
                    float scaleFactor = detector.getScaleFactor();
                    float scale = data[Matrix.MSCALE_X];
                    if (imageView.getDrawable() == null) {
                        // 防止崩溃
                        return true;
                    }
                    DebugLog.log("scaleFactor", scaleFactor + "-");

                // Only zooming in below 8 or zooming out above 0.5 changes the matrix; other pinch
                // steps are skipped but still reported as handled.
                if ((scale < 8.0f && scaleFactor > 1.0f) || (scale > 0.5 && scaleFactor < 1.0f)) {
                    // 加快缩放速度
                    if (scaleFactor > 1.0f) {
                        // The step's distance from 1 is doubled, so 1.05 becomes 1.10 and 0.95
                        // becomes 0.90.
                        scaleFactor = 1.0f + (scaleFactor - 1.0f) * 2;
                    } else if (scaleFactor < 1.0f) {
                        scaleFactor = 1.0f - (1.0f - scaleFactor) * 2;
                    }
                    // 缩放范围限制在 1 ~ 8
                    if (scale * scaleFactor < 1.0f) {  // 缩小
                        // Clamps the result to 1..8: at scale 2 a factor of 0.4 would give 0.8, so
                        // the factor becomes 0.5 and the scale lands on 1; at scale 6 a factor of
                        // 1.5 becomes 8 / 6.
                        scaleFactor = 1.0f / scale;
                    }
                    if (scale * scaleFactor > 8.0f) {
                        scaleFactor = 8.0f / scale;
                    }

                    // Scaling about the pinch focus keeps the point under the fingers in place
                    // before constrainMatrix shifts edges or centres.
                    imageMatrix.postScale(scaleFactor, scaleFactor,
                            detector.getFocusX(), detector.getFocusY());

                    constrainMatrix(imageView);
                    // The view must be in MATRIX mode for setImageMatrix to take effect;
                    // resetMatrix switches it back to FIT_CENTER.
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    imageView.setImageMatrix(imageMatrix);
                    float[] imageValue = new float[9];
                    imageMatrix.getValues(imageValue);
                }

                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        });


        imageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // 先交给gestureDetector处理，未处理时再交给缩放检测
                if (gestureDetector.onTouchEvent(motionEvent)) {
                    return true;
                }
                scaleDetector.onTouchEvent(motionEvent);
                // Returning true keeps the rest of each touch sequence coming to this view.
                return true;
            }
        });
    }

    // 返回图片的Rect
    private RectF getDisplayRect(ImageView imageView) {
        // With no drawable loaded yet, the rect stays empty at 0,0,0,0.
        RectF rect = new RectF();
        Drawable d = imageView.getDrawable();
        if (null != d) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());  // 左，上，右，下
            // Maps the drawable's intrinsic bounds through imageMatrix, giving where the image
            // sits in view coordinates under the current zoom and pan.
            imageMatrix.mapRect(rect);  // 用imageMatrix变换rect
        }

        return rect;
    }

    // 在这个位置对图片进行移动
    private Matrix translateImageMatrix(ImageView imageView, float dx, float dy) {
        // dx and dy come from onScroll, where positive means the finger moved left or up; each is
        // clamped or zeroed, and the image then moves by their negation.
        float[] imageValue = new float[9];
        imageMatrix.getValues(imageValue);
        Drawable drawable = imageView.getDrawable();    //被加载的图片资源对象
        if (drawable != null) {
            int drawableWidth = drawable.getBounds().width();
            int drawableHeight = drawable.getBounds().height();
            int viewHeight = imageView.getMeasuredHeight();

            // The pager flag is cleared on each step with a drawable and set again only in the
            // branch below where dx is zeroed.
            imagePager.swipeEnabled = false;
            // ScreenUtils gets context cast to Activity, so this view needs an Activity context.
            // Moving right is allowed while the left edge is off screen and the scaled width
            // exceeds the screen; dx is capped so the left edge stops at 0, so a translation of
            // -30 and a dx of -50 gives -30.
            if (dx < 0
                    && imageValue[Matrix.MTRANS_X] < 0
                    && drawableWidth * 1.0f * imageValue[Matrix.MSCALE_X] > ScreenUtils.getScreenWidth((Activity)context)) {
                // 图片宽于屏幕时移动，不超过左边缘
                if (-dx > -imageValue[Matrix.MTRANS_X])
                    dx = imageValue[Matrix.MTRANS_X];
            } else if (dx > 0
                    && imageValue[Matrix.MTRANS_X] > -(imageValue[Matrix.MSCALE_X] * drawableWidth * 1.0f - ScreenUtils.getScreenWidth((Activity)context))
                    && imageValue[Matrix.MSCALE_X] * drawableWidth * 1.0f > ScreenUtils.getScreenWidth((Activity)context)) {

                // 不超过右边缘
                if (dx > imageValue[Matrix.MSCALE_X] * drawableWidth * 1.0f - ScreenUtils.getScreenWidth((Activity)context) + imageValue[Matrix.MTRANS_X]) {
                    // Caps dx at scaledWidth - screenWidth + translateX so the right edge stops at
                    // the screen's right edge; 2000px scaled, a 1080px screen and a translation of
                    // -900 allow at most 20.
                    dx = imageValue[Matrix.MSCALE_X] * drawableWidth * 1.0f - ScreenUtils.getScreenWidth((Activity)context) + imageValue[Matrix.MTRANS_X];
                }
            } else {    // 不能移动时交给ViewPager滑动
                dx = 0;
                imagePager.swipeEnabled = true;
            }

            // Vertical panning follows the same pattern, with the downward move checked against
            // screen height minus view height and the upward move against screen height; when
            // neither applies, dy is zeroed without touching the pager flag.
            if (dy < 0 &&
                    imageValue[Matrix.MTRANS_Y] < ScreenUtils.getScreenHeight((Activity)context)-viewHeight &&
                    drawableHeight * 1.0f * imageValue[Matrix.MSCALE_Y] > viewHeight) {
                if (-dy > -imageValue[Matrix.MTRANS_Y])
                    dy = imageValue[Matrix.MTRANS_Y];
            } else if (dy > 0 &&
                    imageValue[Matrix.MTRANS_Y] > -(imageValue[Matrix.MSCALE_Y] * drawableHeight * 1.0f - ScreenUtils.getScreenHeight((Activity)context)) &&
                    imageValue[Matrix.MSCALE_Y] * drawableHeight * 1.0f > ScreenUtils.getScreenHeight((Activity)context)) {

                if (dy > imageValue[Matrix.MSCALE_Y] * drawableHeight * 1.0f - ScreenUtils.getScreenHeight((Activity)context) + imageValue[Matrix.MTRANS_Y]) {
                    dy = imageValue[Matrix.MSCALE_Y] * drawableHeight * 1.0f - ScreenUtils.getScreenHeight((Activity)context) + imageValue[Matrix.MTRANS_Y];
                }
            } else {
                dy = 0;
            }

            imageMatrix.postTranslate(-dx, -dy);     // 按滑动距离的相反方向平移图片
        }
        return imageMatrix;
    }

    private void loadImages() {
        pageViews = new ArrayList<View>();
        for (int i = 0; i < images.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            setupGestures(imageView);
            // Glide loads each URL into its view asynchronously, so a drawable may still be absent
            // when gestures start, which the drawable checks above handle.
            Glide.with(context).load(images.get(i).getUrl()).into(imageView);
            pageViews.add(imageView);
        }

        // Both adapters are built from the same list order, so a page index and a thumbnail index
        // name the same image.
        pagerAdapter = new PageViewAdapter(pageViews);
        thumbnailAdapter = new ThumbnailAdapter(context, images);
        imagePager.setAdapter(pagerAdapter);
        thumbnailList.setAdapter(thumbnailAdapter);
    }

    /**
     * Replaces any earlier header view, so at most one is shown.
     */
    public void setHeaderView(View view) {
        headerContainer.removeAllViews();
        headerContainer.addView(view);
    }

    public void setFooterView(View view) {
        footerContainer.removeAllViews();
        footerContainer.addView(view);
    }

    // 为true时隐藏头部和底部，否则显示
    public void setHeaderVisible(boolean visible) {
        // Passing true hides the header and allFooter rather than showing them, and headerVisible
        // is stored inverted.
        if (visible) {
            headerContainer.setVisibility(GONE);
            allFooter.setVisibility(GONE);
        } else {
            headerContainer.setVisibility(VISIBLE);
            allFooter.setVisibility(VISIBLE);
        }
        headerVisible = !visible;
    }

    public void setImages(List<ImageSelectBean> images) {
        this.images = images;
        loadImages();
        // Listeners are attached after loadImages because they use thumbnailAdapter and pageViews,
        // which it creates.
        setListeners();
    }

    /**
     * This and the other accessors below need images from setImages first.
     */
    public int getCount() {
        return images.size();
    }

    public ImageSelectBean getCurrentItem() {
        return images.get(imagePager.getCurrentItem());
    }

    public void setCheckListener(CheckListener listener) {
        this.checkListener = listener;
    }

    /**
     * Marks the item the thumbnail adapter holds for the current page; call notifyDataChanged to
     * redraw the thumbnails.
     */
    public void setIsChecked(boolean isChecked) {
        thumbnailAdapter.getItem(imagePager.getCurrentItem()).setSelected(isChecked);
    }

    public int getSelectCount() {
        int count = 0;
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).isSelected()) {
                count++;
            }
        }
        return count;
    }

    public List<ImageSelectBean> getSelectImages() {
        // Keeps list order and returns an empty list when nothing is selected.
        List<ImageSelectBean> selectedImages = new ArrayList<ImageSelectBean>();
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).isSelected()) {
                selectedImages.add(images.get(i));
            }
        }
        return selectedImages;
    }

    public void notifyDataChanged() {
        // Only the thumbnail strip is refreshed; the page views are left as built.
        thumbnailAdapter.notifyDataSetChanged();
    }

    /**
     * Called from onPageSelected after each page change.
     */
    public interface CheckListener {
        void onSelectionChanged();
    }
}
