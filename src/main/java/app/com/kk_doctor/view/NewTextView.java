/*
 * Draws its text line by line itself, justifying every line except the last and any line ending in
 * a newline by spreading the spare width evenly between characters. onDraw takes the line breaks
 * from the TextView's own Layout and tracks the baseline in lineY and the view width in viewWidth.
 * It hands each justifiable line to drawJustifiedLine, which reads both fields. Two leading ASCII
 * spaces or two full-width spaces are drawn as an indent before the spreading starts.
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

public class NewTextView extends AppCompatTextView {
    private int viewWidth;
    private int lineY;

    public NewTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void drawJustifiedLine(Canvas canvas, int start, String line, float desiredWidth) {
        float currentX = 0;

        if (hasIndent(start, line)) {
            // 绘制缩进的字符（两个空格）
            String indentation = "  ";
            canvas.drawText(indentation, 0, lineY, getPaint());
            currentX += StaticLayout.getDesiredWidth(indentation, getPaint());

            // 去掉行首的两个空格
            line = line.substring(2);
        }

        // Spare width per gap = (viewWidth - desiredWidth) / (characters - 1), with desiredWidth
        // being the width of the whole line as passed in; a 300px view and a 280px line of 11
        // characters gives 10 gaps of 2px, so the last character ends at the right edge.
        int charCount = line.length() - 1;
        float remainingWidth = viewWidth - desiredWidth;

        // 检查行首是否有两个全角空格
        int startOffset = 0;
        if (line.length() > 2 && line.charAt(0) == '\u3000'
                && line.charAt(1) == '\u3000') {
            String twoSpaces = line.substring(0, 2);
            // Reassigning desiredWidth here does not change remainingWidth, which was already
            // computed from the full line width.
            desiredWidth = StaticLayout.getDesiredWidth(twoSpaces, getPaint());

            // 绘制两个全角空格并偏移当前X坐标
            canvas.drawText(twoSpaces, currentX, lineY, getPaint());
            currentX += desiredWidth;
            startOffset = 2;
        }

        // 计算要添加的额外空间
        float extraSpacePerChar = remainingWidth / charCount;

        // 逐个字符绘制，并在每个字符之间添加额外空间
        for (int i = startOffset; i < line.length(); i++) {
            String character = String.valueOf(line.charAt(i));
            float characterWidth = StaticLayout.getDesiredWidth(character, getPaint());

            canvas.drawText(character, currentX, lineY, getPaint());

            // Each step adds the spare share after the character, including the last one, where it
            // no longer affects what is drawn.
            currentX += characterWidth + extraSpacePerChar;
        }
    }


    private boolean hasIndent(int start, String line) {
        // A line needs more than three characters, not just the two leading spaces, to count as
        // indented.
        return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ';
    }

    private boolean isJustifiable(String text) {
        // A line ending in a newline closes a paragraph, so it is drawn unjustified; null or empty
        // text is not justifiable either.
        return text != null && text.length() != 0 && text.charAt(text.length() - 1) != '\n';
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = (TextPaint) getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        viewWidth = getMeasuredWidth();
        String text = getText().toString();
        lineY = 0;
        // The first baseline sits one text size below the top, and drawing starts at x = 0.
        lineY += getTextSize();
        Layout layout = getLayout();
        // With no Layout yet, nothing is drawn at all, since super.onDraw is never called.
        if (layout == null) {
            return;
        }
        float spacingMult = layout.getSpacingMultiplier();
        Paint.FontMetrics fm = paint.getFontMetrics();
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        // Line step = ceil(descent - ascent) times the Layout's spacing multiplier plus its extra
        // spacing, truncated to whole pixels; a 40px height, multiplier 1.2 and extra 0 give 48.
        textHeight = (int) (textHeight * spacingMult + layout.getSpacingAdd());

        // 遍历绘制每行文本，并处理最后一行
        for (int i = 0; i < layout.getLineCount(); i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            float desiredWidth = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
            String line = text.substring(lineStart, lineEnd);

            if (isJustifiable(line) && i < layout.getLineCount() - 1) {
                // 对非最后一行文本进行两端对齐处理
                drawJustifiedLine(canvas, lineStart, line, desiredWidth);
            } else {
                // 最后一行或以换行结尾的行不进行两端对齐处理
                canvas.drawText(line, 0, lineY, paint);
            }
            lineY += textHeight;

        }
    }

}
