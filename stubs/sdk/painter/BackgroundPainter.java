package painter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Stand-in for SmartTable's com.bin.david.form.data.format.bg.ICellBackgroundFormat (SmartTable is
 * not on Maven Central): paints the background of each content cell.
 */
public interface BackgroundPainter<T> {

    /** Paints the background of the cell inside rect, before its text is drawn. */
    void draw(Canvas canvas, Rect rect, T t, Paint paint);

    /**
     * Text colour for the cell (ICellBackgroundFormat.getTextColor); 0 keeps the colour of the
     * content style.
     */
    int getOrder(T t);
}
