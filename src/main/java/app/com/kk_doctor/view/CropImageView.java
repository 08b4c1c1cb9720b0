package app.com.kk_doctor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.io.ByteArrayOutputStream;

/**
 * Image view for cropping: a square frame sits in the middle of the view and the image lies under
 * it. A drag moves the image, a pinch zooms it, and it turns by 90 degrees either way. reduce()
 * puts it back to where it started. getCroppedBytes renders the part of the image inside the frame
 * as a PNG of the asked size.
 */
public class CropImageView extends AppCompatImageView {

    // Side of the frame as a part of the view's smaller side
    private static final float FRAME_RATIO = 0.8f;

    private Matrix matrix;
    private RectF frame;
    private Paint maskPaint;
    private Paint framePaint;
    private ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        frame = new RectF();
        maskPaint = new Paint();
        maskPaint.setColor(0x99000000);
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        resetImage();
    }

    /**
     * Scales the image so that it just covers the frame, centred on it, with no rotation.
     */
    private void resetImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || frame.isEmpty()
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        float scale = Math.max(frame.width() / width, frame.height() / height);
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(frame.centerX() - width * scale / 2f, frame.centerY() - height * scale / 2f);
        setImageMatrix(matrix);
    }

    private void rotate(float degrees) {
        matrix.postRotate(degrees, frame.centerX(), frame.centerY());
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor may set a drawable before init has run.
        if (matrix != null) {
            resetImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float side = Math.min(w, h) * FRAME_RATIO;
        frame.set((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
        resetImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Darken everything outside the frame, then outline the frame.
        canvas.drawRect(0, 0, getWidth(), frame.top, maskPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, maskPaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // When the first finger lifts, the second one carries on the drag.
        int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        float x = event.getX(index);
        float y = event.getY(index);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
            matrix.postTranslate(x - lastX, y - lastY);
            setImageMatrix(matrix);
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * 顺时针旋转90度
     */
    public void rotateClockwise() {
        rotate(90);
    }

    /**
     * 逆时针旋转90度
     */
    public void rotateCounterclockwise() {
        rotate(-90);
    }

    /**
     * 还原：the image goes back to its starting size, place and angle.
     */
    public void reduce() {
        resetImage();
    }

    /**
     * Draws what lies inside the frame into a width x height bitmap and returns it as PNG bytes;
     * parts of the frame the image does not cover stay transparent.
     *
     * @param filter whether the image is filtered (smoothed) when it is scaled
     * @return the PNG bytes, or null while there is no image or no frame yet
     */
    public byte[] getCroppedBytes(int width, int height, boolean filter) {
        Drawable drawable = getDrawable();
        if (drawable == null || frame.isEmpty()) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(width / frame.width(), height / frame.height());
        canvas.translate(-frame.left, -frame.top);
        canvas.concat(matrix);
        // In MATRIX mode the image view gives the drawable its own size; set it here as well
        // in case the view has not been laid out.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.setFilterBitmap(filter);
        drawable.draw(canvas);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        bitmap.recycle();
        return stream.toByteArray();
    }
}
