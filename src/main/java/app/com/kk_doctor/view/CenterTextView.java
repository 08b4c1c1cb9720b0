/*
 * TextView that draws its text through a StaticLayout centred horizontally instead of the usual
 * drawing. The layout is rebuilt from the current text, size, colour and line spacing whenever the
 * view's size changes.
 */
package app.com.kk_doctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

public class CenterTextView extends AppCompatTextView {

    private StaticLayout textLayout;
    private TextPaint layoutPaint;

    public CenterTextView(Context context) {
        super(context);
    }

    public CenterTextView(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    public CenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initLayout() {
        layoutPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        layoutPaint.setTextSize(getTextSize());
        layoutPaint.setColor(getCurrentTextColor());
        // The layout width comes from getWidth, so it is valid only once a size is known. Later
        // changes to text or colour show only after the next size change.
        textLayout = new StaticLayout(getText(),layoutPaint,getWidth(), Layout.Alignment.ALIGN_CENTER,getLineSpacingMultiplier(),getLineSpacingExtra(),false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only this layout is drawn, from the top-left, without
        // padding or gravity. textLayout is null until the first onSizeChanged.
        textLayout.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initLayout();
    }
}
