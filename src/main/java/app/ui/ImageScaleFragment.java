/*
 * Shows one remote image, loaded with Glide into an ImageView, that the user can pinch-zoom
 * between 1x and 8x, drag once zoomed, and single-tap to toggle the host activity's guide. All
 * zoom and pan state lives in one Matrix. The scale listener post-scales it and recentres it
 * through centerImage. The scroll listener shifts it through translateMatrix. Both write the
 * matrix back into the view. While dragging, the fragment turns the host's paging off, and turns
 * it back on once the image can no longer move horizontally, so further swipes reach the host.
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
import app.com.kk_doctor.activity.ImageWebActivity;
import app.util.ScreenUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ImageScaleFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ImageScaleFragment extends Fragment {

	/**
	 * Set in onViewCreated and null before it, so the gesture code and loadImage may only run
	 * after the view exists.
	 */
	private ImageView imageView;
	/**
	 * Single transform for both zoom and pan, shared by every gesture callback. Scales are always
	 * applied equally on both axes, so MSCALE_X alone gives the zoom level.
	 */
	private Matrix matrix;
	private String imageUrl;
	/**
	 * Host activity, cast in onCreate; used for guide toggling, paging control and screen size.
	 */
	private ImageWebActivity webActivity;

	public ImageScaleFragment() {
		// Required empty public constructor
	}

	/**
	 * Computes a shift from the image's mapped bounds and applies it to the shared matrix. For
	 * example, with a view width of 1000 and an image rect of 100..700 (width 600), deltaX = 500 -
	 * 700 + 300 = 100, which moves the image to 200..800.
	 */
	private void centerImage(ImageView imageView) {
		RectF rect = getImageRect(imageView);
		float deltaX = 0f;
		float deltaY = 0f;

		int viewWidth = imageView.getMeasuredWidth();
		int viewHeight = imageView.getMeasuredHeight();
		
		// Keep the image edges against the view bounds when the image is
		// larger than the view.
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
		
		// Center the image around the view when its width is smaller than
		// the view width.
		if (rect.width() < viewWidth) {
			deltaX = (viewWidth / 2f) - rect.right;
			deltaX += (rect.width() / 2f);
		}
		
		// Center the image around the view when its height is smaller than
		// the view height.
		if (rect.height() < viewHeight) {
			deltaY = (viewHeight / 2f) - rect.bottom;
			deltaY += (rect.height() / 2f);
		}
		
		// Only a translation is added, so the scale just applied in onScale is kept.
		matrix.postTranslate(deltaX, deltaY);
	}

	private void setupGestures(final ImageView imageView) {
		final GestureDetectorCompat mDetector =
				new GestureDetectorCompat(getActivity(), new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Returning false leaves the tap event unconsumed by the detector, so the scale
				// detector in onTouch still receives it.
				webActivity.toggleGuide();
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				imageView.setImageMatrix(translateMatrix(matrix, distanceX, distanceY));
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

		final ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(getActivity(), new ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
				float mScaleFactor = scaleGestureDetector.getScaleFactor();
				float scale = getCurrentScale();
				if(imageView.getDrawable() == null)
					return true;

				// Acts only while the zoom can still move in the pinch direction: growing below
				// 8x, or shrinking above 1x.
				if((scale < 8f && mScaleFactor > 1f) || (scale > 1f && mScaleFactor < 1f)) {
					// Doubles the pinch change for faster zooming; a raw 1.1 becomes 1.2, and 0.9
					// becomes 0.8.
					if(mScaleFactor > 1f)
						mScaleFactor = 1f + (mScaleFactor - 1f) * 2;
					else
						if(mScaleFactor < 1f)
							mScaleFactor = 1f - (1f - mScaleFactor) * 2;
					// Clamps the result to 1x..8x. For example, at scale 7 a factor of 1.2 would
					// give 8.4, so the factor becomes 8/7.
					if(scale * mScaleFactor < 1f)
						mScaleFactor = 1f / scale;
					if(scale * mScaleFactor > 8f)
						mScaleFactor = 8f / scale;
					// Scales around the pinch focus, then recentres. The scale type switches to
					// MATRIX so the view draws with the matrix instead of fitting the image.
					matrix.postScale(mScaleFactor, mScaleFactor, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
					centerImage(imageView);
					imageView.setScaleType(ImageView.ScaleType.MATRIX);
					imageView.setImageMatrix(matrix);
				}

				return true;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
			}
		});

		// The gesture detector sees each event first. When it reports the event handled (always on
		// a down, since onDown returns true), the scale detector skips that event. The view
		// consumes every touch.
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(mDetector.onTouchEvent(motionEvent))
					return true;
				mScaleDetector.onTouchEvent(motionEvent);
				return true;
			}
		});
	}

	/**
	 * Clamps a scroll distance (positive dx means the content moves left) so the zoomed image
	 * stops at the screen edges, then shifts the passed matrix in place. The shared field is
	 * passed in, so it is changed and returned.
	 */
	private Matrix translateMatrix(Matrix matrix, float dx, float dy) {
		Matrix m = matrix;
		float[] values = new float[9];
		m.getValues(values);

		if(imageView.getDrawable() != null) {
			int imageWidth = imageView.getDrawable().getBounds().width();
			int imageHeight = imageView.getDrawable().getBounds().height();

			int height = imageView.getMeasuredHeight();
			// Paging stays off while the image can still move horizontally; the branches below
			// turn it back on when horizontal movement is blocked.
			webActivity.setPagingEnabled(false);
			//最左边
			if(dx < 0 && values[Matrix.MTRANS_X] < 0 && (imageWidth) * 1.0f * values[Matrix.MSCALE_X] > ScreenUtils.getScreenWidth(webActivity)) {
				if(-dx > -values[Matrix.MTRANS_X])
					dx = values[Matrix.MTRANS_X];
			}
			else if(dx > 0) {
				// If the right edge is already at or inside the screen, or the image is no wider
				// than the screen, there is no horizontal move. Otherwise dx is capped at the
				// remaining overhang. For example, with a screen of 1080, a scaled width of 2160
				// and MTRANS_X of -500, the cap is 580, which leaves the right edge exactly at
				// 1080.
				if(values[Matrix.MTRANS_X] <= -((values[Matrix.MSCALE_X] * imageWidth) - ScreenUtils.getScreenWidth(webActivity)) || values[Matrix.MSCALE_X] * imageWidth <= ScreenUtils.getScreenWidth(webActivity)) {
					webActivity.setPagingEnabled(true);
					dx = 0;
				}
				else if(dx > ((values[Matrix.MSCALE_X] * imageWidth - ScreenUtils.getScreenWidth(webActivity)) + values[Matrix.MTRANS_X])) {
					dx = (values[Matrix.MSCALE_X] * imageWidth - ScreenUtils.getScreenWidth(webActivity)) + values[Matrix.MTRANS_X];
				}
			}
			else {
				// Reached for dx of 0, or for a rightward drag refused by the first condition.
				webActivity.setPagingEnabled(true);
				dx = 0;
			}

			// Vertical drags follow the same clamping, using the view height and screen height;
			// paging is not touched here.
			if(dy < 0 && values[Matrix.MTRANS_Y] < (ScreenUtils.getScreenHeight(webActivity) - height) && imageHeight * 1.0f * values[Matrix.MSCALE_Y] > height) {
				if(-dy > -values[Matrix.MTRANS_Y])
					dy = values[Matrix.MTRANS_Y];
			}
			else if(dy > 0) {
				if(values[Matrix.MTRANS_Y] <= -((values[Matrix.MSCALE_Y] * imageHeight) - ScreenUtils.getScreenHeight(webActivity)) || values[Matrix.MSCALE_Y] * imageHeight <= ScreenUtils.getScreenHeight(webActivity)) {
					dy = 0;
				}
				else if(dy > ((values[Matrix.MSCALE_Y] * imageHeight - ScreenUtils.getScreenHeight(webActivity)) + values[Matrix.MTRANS_Y])) {
					dy = (values[Matrix.MSCALE_Y] * imageHeight - ScreenUtils.getScreenHeight(webActivity)) + values[Matrix.MTRANS_Y];
				}
			}
			else {
				dy = 0;
			}
			// Negated because a scroll distance points opposite to the finger's movement.
			m.postTranslate(-dx, -dy);
		}
		return m;
	}

	/**
	 * The image's bounds in view coordinates, found by mapping its intrinsic size through the
	 * matrix. The rect stays empty at the origin when there is no drawable.
	 */
	private RectF getImageRect(ImageView imageView) {
		Matrix m = matrix;
		RectF rect = new RectF();
		Drawable d = imageView.getDrawable();
		if (null != d) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			m.mapRect(rect);
		}
		return rect;
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment ImageScaleFragment.
	 */
	public static ImageScaleFragment newInstance(String url) {
		ImageScaleFragment fragment = new ImageScaleFragment();
		Bundle args = new Bundle();
		// Read back in onCreate; fragment arguments are kept when the fragment is recreated.
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Discards all zoom and pan and returns to FIT_CENTER. The next pinch starts again from scale
	 * 1 and switches the view back to MATRIX.
	 */
	public void initMatrix(){
		matrix = new Matrix();
		imageView.setImageMatrix(matrix);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be an ImageWebActivity, or this cast throws ClassCastException.
		webActivity = (ImageWebActivity) getActivity();
		imageUrl = getArguments().getString("url");
		matrix = new Matrix();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		imageView = view.findViewById(R.id.scale_image);
		// The same drawable serves as both placeholder and error image.
		RequestOptions options = new RequestOptions()
				.error(getResources().getDrawable(R.mipmap.icon_96_photo_loadfail))
				.placeholder(getResources().getDrawable(R.mipmap.icon_96_photo_loadfail));
		Glide.with(this).load(imageUrl).apply(options).into(imageView);
		setupGestures(imageView);
	}

	/**
	 * Reading MSCALE_X is enough because every postScale uses one factor for both axes; a fresh
	 * matrix gives 1.
	 */
	private float getCurrentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_image_scale, container, false);
	}

	/**
	 * Loads another URL into the same view, without the placeholder and error options, and leaves
	 * the matrix unchanged.
	 */
	public void loadImage(String imageUrl){
		Glide.with(this).load(imageUrl).into(imageView);
	}

}
