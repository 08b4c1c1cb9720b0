/*
 * Extends an EditText so digits come in through normal text input but are painted by onDraw as a
 * row of CODE_LENGTH square boxes. init, shared by all three constructors, limits input to numbers
 * and CODE_LENGTH characters, hides the cursor and background, and attaches a watcher that calls
 * the listener once the text reaches full length. onDraw reads the current text on each pass, so
 * any edit that leads to a redraw updates the boxes.
 */
package app.com.kk_doctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Input for an SMS code: a number field drawn as one box per digit. When all digits are typed, the
 * listener gets the code.
 */
public class VerificationCodeView extends AppCompatEditText {

    public interface OnCodeFinishListener {
        void onCodeFinish(String code);
    }

    /**
     * Shared by the length filter, the completion check and the box layout, so changing it changes
     * all three together.
     */
    private static final int CODE_LENGTH = 6;

    /**
     * Null until setOnCodeFinishListener is called; the watcher checks for null, so a finished
     * code with no listener is ignored.
     */
    private OnCodeFinishListener onCodeFinishListener;
    private Paint boxPaint;
    private Paint digitPaint;
    private final RectF box = new RectF();

    public VerificationCodeView(Context context) {
        super(context);
        init();
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter rejects characters beyond CODE_LENGTH, so the text never holds more
        // digits than there are boxes to draw them in.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
        boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boxPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp converted with the display density; onDraw subtracts it from the
        // height so the box outlines are not clipped at the top and bottom.
        boxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        digitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        digitPaint.setTextAlign(Paint.Align.CENTER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change that leaves exactly CODE_LENGTH characters, so deleting
                // and retyping the last digit reports the code again.
                if (s.length() == CODE_LENGTH && onCodeFinishListener != null) {
                    onCodeFinishListener.onCodeFinish(s.toString());
                }
            }
        });
    }

    public void setOnCodeFinishListener(OnCodeFinishListener onCodeFinishListener) {
        this.onCodeFinishListener = onCodeFinishListener;
    }

    /**
     * Draws the boxes and the typed digits instead of the plain text. The box at the next position
     * to fill is drawn in the text colour, the others in grey.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        String code = getText() == null ? "" : getText().toString();
        // The gap between boxes is a quarter of each box's share of the width: a 600 px wide view
        // gives spacing = 600 / 24 = 25.
        float spacing = getWidth() / (CODE_LENGTH * 4f);
        // The box side is the width left after the five gaps, split six ways, capped by the height
        // less the stroke: with 600x100 and a 4 px stroke, min((600 - 125) / 6 ≈ 79.2, 96) ≈ 79.2.
        float size = Math.min((getWidth() - spacing * (CODE_LENGTH - 1)) / CODE_LENGTH, getHeight() - boxPaint.getStrokeWidth());
        // Centres the row: when the width limits the size, left is 0; when the height limits it,
        // the spare width is split evenly on both sides.
        float left = (getWidth() - size * CODE_LENGTH - spacing * (CODE_LENGTH - 1)) / 2;
        float top = (getHeight() - size) / 2;
        digitPaint.setColor(getCurrentTextColor());
        digitPaint.setTextSize(getTextSize());
        // Ascent is negative, so subtracting the mean of descent and ascent moves the baseline
        // down until the glyph's vertical middle sits at the box centre.
        float baseline = top + size / 2 - (digitPaint.descent() + digitPaint.ascent()) / 2;
        for (int i = 0; i < CODE_LENGTH; i++) {
            float x = left + i * (size + spacing);
            box.set(x, top, x + size, top + size);
            // Only the box at index code.length() is highlighted; when all six are filled no index
            // matches and every box is grey.
            boxPaint.setColor(i == code.length() ? getCurrentTextColor() : Color.LTGRAY);
            canvas.drawRoundRect(box, size / 8, size / 8, boxPaint);
            if (i < code.length()) {
                canvas.drawText(code.substring(i, i + 1), box.centerX(), baseline, digitPaint);
            }
        }
    }
}
