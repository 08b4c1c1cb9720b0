/*
 * Measures and draws a TableData as a grid. Each grid row is as tall as its tallest one-row cell's
 * text lines plus twice the vertical padding. Each grid column gets an equal share of the inner
 * width, so 300 px over a span size of 3 gives 100 px. Every cell is filled by the config's
 * painter, whose non-zero getOrder replaces the text colour. A cell is shaded if it lies in the
 * selected grid row, then outlined, and its lines are centred vertically.
 */
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cell.CellInfo;
import painter.BackgroundPainter;
import style.TextStyleProvider;
import table.TableData;

/**
 * Stand-in for SmartTable's com.bin.david.form.core.SmartTable (SmartTable is not on Maven
 * Central): a view that keeps one TableData and draws it as a grid, each cell's background by the
 * config's painter, its border and its text lines. getTableData gives the data back.
 */
public class SmartTable extends View {
    private static final int GRID_COLOR = Color.parseColor("#DDDDDD");
    private static final int SELECTED_COLOR = Color.parseColor("#33000000");

    private final TableConfig config = new TableConfig();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    private final CellInfo cellInfo = new CellInfo();
    private TableData<?> tableData;

    public SmartTable(Context context) {
        super(context);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TableConfig getConfig() {
        return config;
    }

    /** Whether the table may be zoomed, and between which scales; the stand-in does not zoom. */
    public void setZoom(boolean zoom, float maxZoom, float minZoom) {
    }

    /** Shows tableData in place of the current data. */
    public void setTableData(TableData<?> tableData) {
        this.tableData = tableData;
        requestLayout();
        invalidate();
    }

    public TableData<?> getTableData() {
        return tableData;
    }

    private float lineHeight() {
        paint.setTextSize(config.getContentStyle().getTextSize());
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    private static int lineCount(String text) {
        return text == null ? 1 : text.split("\n", -1).length;
    }

    /** Height in pixels of each grid row: its tallest one-row cell, text lines plus padding. */
    private int[] rowHeights() {
        int rows = tableData.getGridRowCount();
        int[] heights = new int[rows];
        int minHeight = (int) Math.ceil(lineHeight()) + 2 * config.getVerticalPadding();
        for (int r = 0; r < rows; r++) {
            heights[r] = minHeight;
        }
        TextStyleProvider[][] data = tableData.getData();
        for (int row = 0; row < data.length; row++) {
            int count = data[row] == null ? 0 : data[row].length;
            for (int i = 0; i < count; i++) {
                if (tableData.getRowSpan(row, i) == 1) {
                    int h = (int) Math.ceil(lineCount(tableData.getCellText(row, i)) * lineHeight())
                            + 2 * config.getVerticalPadding();
                    int gridRow = tableData.getGridRow(row, i);
                    heights[gridRow] = Math.max(heights[gridRow], h);
                }
            }
        }
        return heights;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getPaddingTop() + getPaddingBottom();
        if (tableData != null) {
            for (int h : rowHeights()) {
                height += h;
            }
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tableData == null || tableData.getSpanSize() <= 0) {
            return;
        }
        int[] heights = rowHeights();
        int[] tops = new int[heights.length + 1];
        tops[0] = getPaddingTop();
        for (int r = 0; r < heights.length; r++) {
            tops[r + 1] = tops[r] + heights[r];
        }
        float unit = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) tableData.getSpanSize();
        float lineHeight = lineHeight();
        BackgroundPainter<CellInfo> painter = config.getContentCellBackgroundFormat();
        TextStyleProvider[][] data = tableData.getData();
        for (int row = 0; row < data.length; row++) {
            int count = data[row] == null ? 0 : data[row].length;
            for (int i = 0; i < count; i++) {
                int gridRow = tableData.getGridRow(row, i);
                int gridCol = tableData.getGridCol(row, i);
                int lastRow = Math.min(gridRow + tableData.getRowSpan(row, i), heights.length);
                rect.set(getPaddingLeft() + Math.round(gridCol * unit), tops[gridRow],
                        getPaddingLeft() + Math.round((gridCol + tableData.getColSpan(row, i)) * unit), tops[lastRow]);
                String text = tableData.getCellText(row, i);
                cellInfo.set(gridRow, gridCol, data[row][i], text);

                int textColor = config.getContentStyle().getTextColor();
                if (painter != null) {
                    paint.setStyle(Paint.Style.FILL);
                    painter.draw(canvas, rect, cellInfo, paint);
                    if (painter.getOrder(cellInfo) != 0) {
                        textColor = painter.getOrder(cellInfo);
                    }
                }
                Integer selectedRow = tableData.getSelectedRow();
                if (selectedRow != null && selectedRow == gridRow) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(SELECTED_COLOR);
                    canvas.drawRect(rect, paint);
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1);
                paint.setColor(GRID_COLOR);
                canvas.drawRect(rect, paint);

                drawText(canvas, text, data[row][i], textColor, lineHeight);
            }
        }
    }

    private void drawText(Canvas canvas, String text, TextStyleProvider cell, int color, float lineHeight) {
        if (text == null) {
            return;
        }
        Paint.Align align = cell != null && cell.getAlign() != null ? cell.getAlign() : Paint.Align.CENTER;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextSize(config.getContentStyle().getTextSize());
        paint.setTextAlign(align);
        float x;
        if (align == Paint.Align.LEFT) {
            x = rect.left + config.getHorizontalPadding();
        } else if (align == Paint.Align.RIGHT) {
            x = rect.right - config.getHorizontalPadding();
        } else {
            x = rect.centerX();
        }
        String[] lines = text.split("\n", -1);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float top = rect.centerY() - lines.length * lineHeight / 2;
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], x, top + i * lineHeight - metrics.ascent, paint);
        }
    }
}
