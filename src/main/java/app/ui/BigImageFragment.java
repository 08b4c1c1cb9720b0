/*
 * Shows one full-size image loaded by Glide and lets the user pinch-zoom and drag it through a
 * single shared Matrix. newInstance stores the url, the width, the height and the animation scale
 * as fragment arguments, and onCreate reads them back. onViewCreated loads the image and installs
 * the touch handling. Pinches grow or shrink the matrix and then recentre it, and drags are
 * clamped by limitTranslation, which also tells the hosting activity whether its pager may take
 * the swipe. A single tap hands control back to the activity, and resetMatrix returns the view to
 * its fitted, unzoomed state.
 */
package app.ui;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.com.kk_doctor.R;
import app.com.kk_doctor.activity.ImageActivity;

import app.util.ScreenUtils;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.request.RequestOptions;

public class BigImageFragment extends Fragment {

    /**
     * Together with height and animationScale, this gives the image size that limitTranslation
     * scales by the matrix and compares against the screen.
     */
    private int width;
    private int height;
    private float animationScale;
    /**
     * Shared transform for the image. onScale posts a scale to it, and centerImage and
     * limitTranslation post translations. resetMatrix replaces it with a new identity matrix.
     */
    private Matrix matrix;
    private ImageActivity activity;
    private String url;
    private ImageView imageView;

    /**
     * The keys put here must match those read in onCreate. Because the values travel in the
     * arguments bundle, they are still there when the system recreates the fragment.
     */
    public static BigImageFragment newInstance(String url, int width, int height, float animationScale){
        BigImageFragment imageFragment = new BigImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        bundle.putInt("width",width);
        bundle.putInt("height",height);
        bundle.putFloat("animationScale",animationScale);
        imageFragment.setArguments(bundle);
        return imageFragment;
    }

    /**
     * imageView is assigned only in onViewCreated, so call this only after the view exists. Going
     * back to FIT_CENTER with an identity matrix makes getCurrentScale return 1, so the next pinch
     * starts from no zoom.
     */
    public void resetMatrix(){
        matrix = new Matrix();
        imageView.setImageMatrix(matrix);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the host is an ImageActivity. The tap, scroll
        // and pager-flag calls all depend on that host.
        activity = (ImageActivity) getActivity();
        url = getArguments().getString("url");
        width = getArguments().getInt("width");
        height = getArguments().getInt("height");
        animationScale = getArguments().getFloat("animationScale");
        matrix = new Matrix();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = view.findViewById(R.id.image_scale);
        // The image skips the disk cache and is sized to the screen. The same load-fail icon
        // serves as both the placeholder and the error image.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(ScreenUtils.getScreenWidth(getActivity()), ScreenUtils.getScreenHeight(getActivity()))
                .error(getResources().getDrawable(R.mipmap.icon_96_photo_loadfail))
                .placeholder(getResources().getDrawable(R.mipmap.icon_96_photo_loadfail));
        Glide.with(this)
                .load(url)
                .apply(options)
                .into(imageView);
        setupGestures(imageView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_big_image, container, false);
    }


    /**
     * Every touch event goes to the gesture detector first, and reaches the scale detector only
     * when the gesture detector does not report it as handled. onTouch returns true in both
     * branches, so the view keeps receiving the whole touch sequence.
     */
    private void setupGestures(final ImageView imageView) {

        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getActivity(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // Because this returns true, the gesture detector reports the down event as
                // handled, so the scale detector does not receive it.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning false lets the up event that ends the tap also reach the scale
                // detector.
                activity.showThumbnailAndExit();
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are the previous position minus the new one, so a finger moving
                // left gives a positive distanceX. limitTranslation clamps that value and posts
                // its negative.
                imageView.setImageMatrix(limitTranslation(matrix, distanceX, distanceY));
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(getActivity(), new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                // The scale factor is the ratio of the current finger span to the previous one.
                // The current zoom is read from MSCALE_X alone, which holds because this method
                // always posts the same factor on both axes.
                float scaleBy = scaleGestureDetector.getScaleFactor();
                float globalScale = getCurrentScale();

                // With no drawable there is nothing to scale. Returning true still ends this step
                // for the detector, so the factor is measured afresh on the next event.
                if (imageView.getDrawable() == null) {
                    return true;
                }

                // Zoom is kept between 1x and 8x; each gesture step is doubled
                if (globalScale < 8.0F && scaleBy > 1
                        || globalScale > 1 && scaleBy < 1) {

                    // Worked example: a step of 1.1 becomes 1.2, and a step of 0.9 becomes 0.8.
                    if (scaleBy > 1) {
                        scaleBy = ((scaleBy - 1) * 2) + 1;
                    } else if (scaleBy < 1) {
                        scaleBy = 1 - ((1 - scaleBy) * 2);
                    }

                    // These two checks land the zoom exactly on a bound instead of passing it. At
                    // zoom 6, a step of 1.5 would give 9, so the step becomes 8/6 ≈ 1.33. At zoom
                    // 1.5, a step of 0.5 would give 0.75, so the step becomes 1/1.5 and the zoom
                    // ends at exactly 1.
                    if (scaleBy * globalScale < 1) {
                        scaleBy = 1 / globalScale;
                    }
                    if (scaleBy * globalScale > 8.0F) {
                        scaleBy = 8.0F / globalScale;
                    }

                    // Scaling about the focus point keeps the spot between the fingers fixed on
                    // screen. centerImage then removes any gap the scale opened at the edges.
                    matrix.postScale(scaleBy, scaleBy, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
                    centerImage(imageView);

                    // From here on, the view draws the drawable through the matrix instead of
                    // fitting it to the view.
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    imageView.setImageMatrix(matrix);
                }
                return true;
            }
        });

        imageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                } else {
                    scaleGestureDetector.onTouchEvent(event);
                    return true;
                }
            }
        });

    }

    // Clamps the scroll so the zoomed image stays on screen; when it cannot move horizontally the pager may take over
    private Matrix limitTranslation(Matrix matrix, float scrollX, float scrollY){

        // The displayed width is width × animationScale × MSCALE_X, and it is compared with the
        // screen width. The pager flag is cleared first, and every horizontal branch that blocks
        // movement sets it again.
        float[] array = new float[9];
        matrix.getValues(array);
        activity.setPagerFlag(false);
        // A negative scrollX moves the image right. This is allowed only while the left edge is
        // off-screen and the image is wider than the screen.
        if(scrollX<0){
            if(array[Matrix.MTRANS_X]<0 && width * animationScale * array[Matrix.MSCALE_X] > ScreenUtils.getScreenWidth(activity)){
                // Example: with MTRANS_X at −30 and scrollX at −50, 50 > 30, so scrollX becomes
                // −30 and the left edge stops exactly at 0.
                if(-scrollX > -array[Matrix.MTRANS_X]){
                    scrollX = array[Matrix.MTRANS_X];
                }
            }else if(array[Matrix.MTRANS_X]>0){
                activity.setPagerFlag(true);
                scrollX = 0;
            }else{
                activity.setPagerFlag(true);
                scrollX = 0;
            }
        }else if(scrollX>0){
            // A positive scrollX moves the image left. The furthest leftward translation is minus
            // the overflow, which is the displayed width less the screen width.
            if(array[Matrix.MTRANS_X]>-(width * animationScale * array[Matrix.MSCALE_X]-ScreenUtils.getScreenWidth(activity)) && width * animationScale * array[Matrix.MSCALE_X] > ScreenUtils.getScreenWidth(activity)){
                // Example: with a displayed width of 1500 and a screen of 1080, the overflow is
                // 420. At MTRANS_X −400, a scroll of 50 is cut to 20, so the right edge meets the
                // right side of the screen.
                if(scrollX > width * animationScale * array[Matrix.MSCALE_X]-ScreenUtils.getScreenWidth(activity)+array[Matrix.MTRANS_X]){
                    scrollX = width * animationScale * array[Matrix.MSCALE_X]-ScreenUtils.getScreenWidth(activity)+array[Matrix.MTRANS_X];
                }
            }else if(array[Matrix.MTRANS_X]<-(width * animationScale * array[Matrix.MSCALE_X]-ScreenUtils.getScreenWidth(activity))){
                activity.setPagerFlag(true);
                scrollX = 0;
            }else{
                activity.setPagerFlag(true);
                scrollX = 0;
            }
        }else{
            // A purely vertical drag also hands horizontal control to the pager.
            activity.setPagerFlag(true);
            scrollX = 0;
        }
        // The vertical axis follows the same rules with height and screen height, but it never
        // changes the pager flag. An image no taller than the screen cannot move vertically.
        if(scrollY<0){
            if(array[Matrix.MTRANS_Y]<0 && height * animationScale * array[Matrix.MSCALE_Y] > ScreenUtils.getScreenHeight(activity)){
                if(-scrollY > -array[Matrix.MTRANS_Y]){
                    scrollY = array[Matrix.MTRANS_Y];
                }
            }else{
                scrollY = 0;
            }
        }else if(scrollY>0){
            if(array[Matrix.MTRANS_Y]>-(height * animationScale * array[Matrix.MSCALE_Y]-ScreenUtils.getScreenHeight(activity)) && height * animationScale * array[Matrix.MSCALE_Y] > ScreenUtils.getScreenHeight(activity)){
                if(scrollY > height * animationScale * array[Matrix.MSCALE_Y]-ScreenUtils.getScreenHeight(activity)+array[Matrix.MTRANS_Y]){
                    scrollY = height * animationScale * array[Matrix.MSCALE_Y]-ScreenUtils.getScreenHeight(activity)+array[Matrix.MTRANS_Y];
                }
            }else{
                scrollY = 0;
            }
        }else{
            scrollY = 0;
        }
        // The values are negated because scroll distances run opposite to the finger's motion.
        matrix.postTranslate(-scrollX, -scrollY);
        return matrix;
    }

    /**
     * On an axis where the image is at least as large as the view, an edge that has moved inside
     * the view is snapped back to the view's border. On an axis where it is smaller, the image is
     * centred. Example: in a view 1080 wide, a rect from 100 to 700 gives deltaX = 540 − 700 + 300
     * = 140, so the rect moves to 240–840 with 240 on each side.
     */
    private void centerImage(ImageView imageView) {
        RectF rect = getDisplayRect(imageView);
        int viewWidth = imageView.getMeasuredWidth();
        int viewHeight = imageView.getMeasuredHeight();
        float deltaX = 0, deltaY = 0;
        if (rect.width() >= viewWidth) {
            if (rect.left > 0) {
                deltaX = -rect.left;
            }
            if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }

        if (rect.height() >= viewHeight) {
            if (rect.top > 0) {
                deltaY = -rect.top;
            }
            if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        if (rect.width() < viewWidth) {
            deltaX = viewWidth / 2f - rect.right + rect.width() / 2;
        }
        if (rect.height() < viewHeight) {
            deltaY = viewHeight / 2f - rect.bottom + rect.height() / 2;
        }
        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Only MSCALE_X is read; this holds because onScale always scales both axes by the same
     * factor.
     */
    private float getCurrentScale() {
        float[] array = new float[9];
        matrix.getValues(array);
        return array[Matrix.MSCALE_X];
    }

    /**
     * Maps the drawable's intrinsic bounds through the matrix to get its current on-screen
     * rectangle. With no drawable, the rect stays empty.
     */
    private RectF getDisplayRect(ImageView imageView) {
        Matrix matrix = this.matrix;
        RectF rect = new RectF();

        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
        }

        return rect;
    }
}
