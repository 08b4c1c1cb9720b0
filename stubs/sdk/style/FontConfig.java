package style;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * Stand-in for SmartTable's com.bin.david.form.data.style.FontStyle (SmartTable is not on Maven
 * Central): size and colour of the cell text.
 */
public class FontConfig {
    private float textSize = 28;
    private int textColor = Color.parseColor("#333333");

    /** Sets the text size in sp (FontStyle.setTextSpSize), kept in pixels of the context's screen. */
    public FontConfig apply(Context context, int sp) {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
        return this;
    }

    /** Text size in pixels. */
    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }
}
