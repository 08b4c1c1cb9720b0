package style;

import android.graphics.Paint;

/**
 * Stand-in for SmartTable's com.bin.david.form.data.form.IForm (SmartTable is not on Maven
 * Central): a form cell that says how many grid columns and rows it spans and how its text is
 * aligned.
 */
public interface TextStyleProvider {

    /** Number of grid columns the cell spans. */
    int getWidth();

    /** Number of grid rows the cell spans. */
    int getHeight();

    Paint.Align getAlign();
}
