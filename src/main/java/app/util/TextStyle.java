/*
 * Holds a label's text with a width, height and paint alignment for the TextStyleProvider
 * interface; alignment falls back to centered when none was given.
 */
package app.util;

import android.graphics.Paint;

import style.TextStyleProvider;

public class TextStyle implements TextStyleProvider {

    private int width, height;
    private String text;
    private Paint.Align align;


    public TextStyle(String text, int width, int height) {
        this.text = text;
        this.width = width;
        this.height = height;
    }
    public TextStyle(String text, int width, int height,Paint.Align align) {
        this.text = text;
        this.width = width;
        this.height = height;
        this.align=align;
    }


    /**
     * DEFAULT is built by the one-argument constructor, so its width and height stay 0.
     */
    public static TextStyle DEFAULT=new TextStyle("");

    public TextStyle(String text) {
        this.text = text;
    }
    @Override
    public int getHeight() {
        return height;
    }
    @Override
    public Paint.Align getAlign() {
        // Only the four-argument constructor sets align.
        if(align!=null)
            return align;
        return Paint.Align.CENTER;
    }
    @Override
    public int getWidth() {
        return width;
    }

    public String getText() {
        return text;
    }

}
