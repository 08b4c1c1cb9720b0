/*
 * Circular progress view. It draws a filled disc, a full background ring, and a progress arc that
 * starts at the top and sweeps clockwise in proportion to progress/maxProgress. It also draws
 * optional centred text, but only once progress is above zero. The constructors read the styled
 * attributes and build the paints, and building the paints starts a background thread. That thread
 * raises progress every 500 ms up to maxProgress and requests redraws.
 */
package app.com.kk_doctor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.com.kk_doctor.R;

public class ArcProgressBar extends View {

    /**
     * Written by the animation thread and read by onDraw on the UI thread, hence volatile.
     */
    private volatile int progress;
    private int maxProgress;
    private Paint outerPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private int progressColor;
    private int backgroundColor;

    private float radius;
    private String text;
    private float strokeWidth;
    private float textSize;
    private int textColor;
    private Paint fillPaint;
    private int fillColor;

    public ArcProgressBar(Context context) {
        super(context);

        initAttributes(context,null,0);
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context,attrs,0);
    }

    public ArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context,attrs,defStyleAttr);
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        outerPaint = new Paint();
        outerPaint.setAntiAlias(true);
        outerPaint.setColor(backgroundColor);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        // The animation starts during construction, before the view has a size or is attached.
        startAnimation();
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // The indices must match the order of the R.styleable.ArcProgressBar array. Defaults in
        // pixels are radius 150, text size 16 and stroke 25. Default max is 100 and default
        // progress is 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArcProgressBar,defStyle,0);
        radius = typedArray.getDimension(5,150);
        textSize = typedArray.getDimension(9,16);
        textColor = typedArray.getColor(8,getResources().getColor(R.color.black));
        text = typedArray.getString(7);
        maxProgress = typedArray.getInt(3,100);
        progress = typedArray.getInt(4,0);
        backgroundColor = typedArray.getColor(0,getResources().getColor(R.color.gray_lighter));
        progressColor = typedArray.getColor(1,getResources().getColor(R.color.indigo_light));
        strokeWidth = typedArray.getDimension(2,25);
        fillColor = typedArray.getColor(6, getResources().getColor(R.color.white));
        initPaints();
    }

    private void startAnimation() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Pre-increment: from 0 with max 100 it redraws at 1 through 100, about 50 s, and
                // the failing test leaves progress at 101.
                while (++progress <= maxProgress) {
                    // postInvalidate is used because this runs off the UI thread.
                    postInvalidate();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is centred in the view, but its radius comes from the attribute and is not
        // fitted to the view's size.
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        canvas.drawCircle(x, y, radius, fillPaint);

        RectF oval = new RectF();
        oval.left = x - radius;
        oval.top = y - radius;
        // This equals x + radius, so the oval is the circle's bounding square.
        oval.right = x - radius + radius * 2;
        oval.bottom = y - radius + radius * 2;
        // A 360° sweep draws the background ring; the stroke is centred on the radius, so it
        // extends strokeWidth/2 on each side.
        canvas.drawArc(oval, 0, 360, false, outerPaint);

        if (progress > 0) {
            RectF progressOval = new RectF();
            progressOval.left = x - radius;
            progressOval.top = y - radius;
            progressOval.right = x - radius + radius * 2;
            progressOval.bottom = y - radius + radius * 2;
            // The float cast avoids integer division: progress 25 of 100 gives 0.25 × 360 = 90°.
            float sweepAngle = (float) progress / maxProgress * 360f;
            // -90° starts the arc at twelve o'clock, and a positive sweep runs clockwise.
            canvas.drawArc(progressOval, -90, sweepAngle, false, progressPaint);

            Paint.FontMetrics fm = textPaint.getFontMetrics();
            int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
            if (text != null) {
                float textWidth = textPaint.measureText(text, 0, text.length());
                // Offsetting the baseline by a quarter of the line height roughly centres the text
                // vertically; textHeight/4 is integer division, so a height of 22 gives 5.
                canvas.drawText(text, x - textWidth / 2f, y + textHeight / 4, textPaint);
            }
        }
    }

    /**
     * Only stores the value; it shows at the next draw.
     */
    private void setProgress(int progress) {
        this.progress = progress;
    }
}
