/*
 * Draws an image view in one of four modes chosen by currMode, which comes from layout attributes
 * or setCurrMode: 1 clips the drawable to a bordered circle, 2 clips it to a rounded rectangle
 * with an optional translucent cover, 3 paints a filled circle with one letter of text, and any
 * other value draws the drawable through the image matrix. For modes 1 and 2, drawableToBitmap
 * renders the drawable scaled into a view-sized bitmap, which onDraw paints through a BitmapShader
 * on the shared paint. onMeasure makes the view square in mode 1 so the circle fits. Setters other
 * than setText only store a value, which shows at the next redraw.
 */
package app.com.kk_doctor.view;

import app.util.ScreenUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;

import app.com.kk_doctor.R;


public class RoundImageView extends AppCompatImageView {

    private Context context;
    private Paint paint, borderPaint, coverPaint;
    /**
     * textSize and cornerRadius are in pixels, from 16sp and 10dp set in each constructor.
     */
    private int currMode = 0, textSize, cornerRadius;
    /**
     * Replaced by the text attribute when read from XML, and that attribute can give null; onDraw
     * then falls back to "K".
     */
    private String text = "K";
    private int textColor, backgroundColor;
    private boolean covered;


    public RoundImageView(Context context) {
        super(context);
        this.context = context;
        currMode = 0;
        cornerRadius = dpToPx(10);
        textSize = ScreenUtils.spToPx(context, 16);
        initPaints();
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        currMode = 0;
        cornerRadius = dpToPx(10);
        textSize = ScreenUtils.spToPx(context, 16);
        // Runs after the defaults above, so a missing corner radius attribute keeps the 10dp
        // value.
        readAttributes(context, attrs, defStyleAttr);
        initPaints();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        currMode = 0;
        cornerRadius = dpToPx(10);
        textSize = ScreenUtils.spToPx(context, 16);
        readAttributes(context, attrs, 0);
        initPaints();
    }

    /**
     * The cast truncates: 10dp at a density of 2.625 gives 26.25, stored as 26.
     */
    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void initPaints() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        borderPaint.setColor(Color.parseColor("#E5E5E5"));
        borderPaint.setStyle(Paint.Style.STROKE);
        // The width is not converted, so the border is 1 pixel at any density.
        borderPaint.setStrokeWidth(1);
        coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        coverPaint.setColor(context.getResources().getColor(R.color.transparent_30));
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // The indexes follow the order of R.styleable.RoundImageView: 0 covered, 1 corner radius,
        // 2 text, 3 mode. Reordering that array changes which value each read picks up.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyleAttr, 0);
        currMode = arr.getInt(3, 0);
        cornerRadius = arr.getDimensionPixelSize(1, cornerRadius);
        text = arr.getString(2);
        covered = arr.getBoolean(0, false);
        arr.recycle();

    }

    /**
     * Does not call the View method, so the view's own background stays unchanged; the color only
     * fills the circle in mode 3.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * Measuring also reads currMode, so switching to or from mode 1 changes the size only after
     * the next layout pass.
     */
    public void setCurrMode(int currMode) {
        this.currMode = currMode;
    }

    public void setIsCovered(boolean isCovered) {
        this.covered = isCovered;
    }

    /**
     * @param image Drawable to be converted to bitmap
     * @return Bitmap produced from Drawable
     */
    private Bitmap drawableToBitmap(Drawable image) {
        if (image == null) {
            return null;
        }
        // The bitmap has the view's full size, padding included, and a new one is allocated on
        // each call, so each draw in modes 1 and 2 allocates one.
        final Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas bitmapCanvas = new Canvas(bitmap);
        // A copy, so the view's own image matrix is not scaled again on every draw.
        final Matrix matrix = new Matrix(getImageMatrix());
        setPivotX(0);
        setPivotY(0);
        float scale;
        // Scales by the drawable's shorter side so that side fills the view: a 50x40 drawable in a
        // 100x100 view is wider, so scale = 100 / 40 = 2.5.
        if (image.getIntrinsicWidth() > image.getIntrinsicHeight()) {
            scale = getHeight() / (image.getIntrinsicHeight() + 0f);
        } else {
            scale = getWidth() / (image.getIntrinsicWidth() + 0f);
        }
        if (matrix != null) {
            matrix.postScale(scale, scale);
            // Shifts back by half the growth so the scaling is centered on the view: with scale
            // 2.5 and width 100, dx = -1.5 * 100 / 2 = -75.
            final float dx = -(scale - 1) * getWidth() / 2f;
            final float dy = -(scale - 1) * getHeight() / 2f;
            matrix.postTranslate(dx, dy);
            bitmapCanvas.concat(matrix);
        }
        image.draw(bitmapCanvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable img = getDrawable();
        Matrix matrix = getImageMatrix();
        // Mode 3 needs no drawable, so only the other modes stop when there is none or when it has
        // no intrinsic size.
        if (currMode != 3) {
            if (null == img) {
                return;
            } else if (img.getIntrinsicWidth() == 0 || img.getIntrinsicHeight() == 0) {
                return;
            }
        }
        if (matrix == null && getPaddingTop() == 0 && getPaddingLeft() == 0) {
            img.draw(canvas);
        } else {
            // Taking the count before save lets restoreToCount undo the clip and translation below
            // in one step.
            int saveCount = canvas.getSaveCount();
            canvas.save();
            if (getCropToPadding()) {
                final int scrollX = getScrollX();
                final int scrollY = getScrollY();
                canvas.clipRect(scrollX + getPaddingLeft(), scrollY + getPaddingTop(),
                        scrollX + getRight() - getLeft() - getPaddingRight(),
                        scrollY + getBottom() - getTop() - getPaddingBottom());
            }
            canvas.translate(getPaddingLeft(), getPaddingTop());
            if (currMode == 1) {
                Bitmap bmp = drawableToBitmap(img);
                BitmapShader shader = new BitmapShader(bmp, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
                paint.setShader(shader);
                // Centre and radius use integer halves of the width; onMeasure has made the view
                // square in this mode, so the circle spans it.
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, borderPaint);
            } else if (currMode == 2) {  //1 circle 2 round corner 3 text_circle
                Bitmap bmp = drawableToBitmap(img);
                BitmapShader shader = new BitmapShader(bmp, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
                paint.setShader(shader);
                // These bounds are inset by padding within a canvas that is already translated by
                // the left and top padding.
                RectF rect = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                // The cover repeats the same rounded shape in the translucent transparent_30 color
                // over the image.
                if (covered) {
                    RectF cover = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
                    canvas.drawRoundRect(cover, cornerRadius, cornerRadius, coverPaint);
                }
            } else if (currMode == 3) {
                paint.setColor(backgroundColor);
                RectF rect = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
                // The radius is 5 pixels less than half the width.
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - 5, paint);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setColor(textColor);
                paint.setTextSize(textSize);
                paint.setTextAlign(Paint.Align.CENTER);
                Paint.FontMetrics fm = paint.getFontMetrics();
                // Moves the baseline down by half the glyph box so the letter is centered
                // vertically: with top -40, bottom 10 and centerY 50, baseline = 50 + 20 - 5 = 65.
                int baseline = (int) (rect.centerY() - fm.top / 2 - fm.bottom / 2);
                if (text != null && !text.equals("")) {
                    // Only the first character of the text is drawn.
                    canvas.drawText(text.charAt(0) + "", rect.centerX(), baseline, paint);
                } else {
                    canvas.drawText("K", rect.centerX(), baseline, paint);
                }
            } else {
                // Any other mode draws the drawable through the image matrix.
                if (matrix != null) {
                    canvas.concat(matrix);
                }
                img.draw(canvas);
            }
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (currMode == 1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Shrinks the longer side to the shorter one, so 200x120 becomes 120x120.
            int size = Math.min(getMeasuredHeight(), getMeasuredWidth());
            setMeasuredDimension(size, size);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
