package com.bin.david.form.core;

import cell.CellInfo;
import painter.BackgroundPainter;
import style.FontConfig;

/**
 * Stand-in for SmartTable's com.bin.david.form.core.TableConfig (SmartTable is not on Maven
 * Central): the drawing settings of one SmartTable. The stand-in draws neither sequences nor a
 * table title, so those switches do nothing.
 */
public class TableConfig {
    private int horizontalPadding = 40;
    private int verticalPadding = 10;
    private FontConfig contentStyle = new FontConfig();
    private BackgroundPainter<CellInfo> contentCellBackgroundFormat;

    public TableConfig setShowXSequence(boolean showXSequence) {
        return this;
    }

    public TableConfig setShowYSequence(boolean showYSequence) {
        return this;
    }

    public TableConfig setShowTableTitle(boolean showTableTitle) {
        return this;
    }

    public TableConfig setFixedXSequence(boolean fixedXSequence) {
        return this;
    }

    public TableConfig setFixedYSequence(boolean fixedYSequence) {
        return this;
    }

    /** Space in pixels between a cell's side edges and its text. */
    public TableConfig setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        return this;
    }

    public int getHorizontalPadding() {
        return horizontalPadding;
    }

    /** Space in pixels between a cell's top and bottom edges and its text. */
    public TableConfig setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
        return this;
    }

    public int getVerticalPadding() {
        return verticalPadding;
    }

    public TableConfig setContentStyle(FontConfig contentStyle) {
        this.contentStyle = contentStyle;
        return this;
    }

    public FontConfig getContentStyle() {
        return contentStyle;
    }

    public TableConfig setContentCellBackgroundFormat(BackgroundPainter<CellInfo> contentCellBackgroundFormat) {
        this.contentCellBackgroundFormat = contentCellBackgroundFormat;
        return this;
    }

    public BackgroundPainter<CellInfo> getContentCellBackgroundFormat() {
        return contentCellBackgroundFormat;
    }
}
