package table;

import com.bin.david.form.core.SmartTable;

import format.Formatter;
import style.TextStyleProvider;

/**
 * Stand-in for SmartTable's com.bin.david.form.data.table.FormTableData (SmartTable is not on
 * Maven Central): a form given as rows of cells, each spanning some of spanSize grid columns.
 * It keeps the cells and their grid places so SmartTable can draw them and a caller can read
 * them back.
 */
public class TableData<T extends TextStyleProvider> {
    private final int spanSize;
    private final T[][] data;
    /** Grid row and first grid column of data[row][index]. */
    private final int[][] gridRows;
    private final int[][] gridCols;
    private int gridRowCount;
    private Formatter<T> formatter;
    private Integer selectedRow;

    private TableData(int spanSize, T[][] data) {
        this.spanSize = spanSize;
        this.data = data;
        gridRows = new int[data.length][];
        gridCols = new int[data.length][];
        placeCells();
    }

    /**
     * Builds the form data of table with spanSize grid columns; row i of data starts at grid row i
     * and its cells fill the columns left to right, skipping columns taken by cells of earlier
     * rows that span several rows.
     */
    public static <T extends TextStyleProvider> TableData<T> create(SmartTable table, String tableName, int spanSize, T[][] data) {
        return new TableData<>(spanSize, data);
    }

    private void placeCells() {
        boolean[][] taken = new boolean[data.length + 1][spanSize];
        for (int row = 0; row < data.length; row++) {
            T[] cells = data[row];
            int count = cells != null ? cells.length : 0;
            gridRows[row] = new int[count];
            gridCols[row] = new int[count];
            int col = 0;
            for (int i = 0; i < count; i++) {
                while (col < spanSize && taken[row][col]) {
                    col++;
                }
                gridRows[row][i] = row;
                gridCols[row][i] = col;
                int width = getColSpan(row, i);
                int height = getRowSpan(row, i);
                for (int r = row; r < row + height; r++) {
                    if (r >= taken.length) {
                        taken = grow(taken, r + 1);
                    }
                    for (int c = col; c < col + width && c < spanSize; c++) {
                        taken[r][c] = true;
                    }
                }
                gridRowCount = Math.max(gridRowCount, row + height);
                col += width;
            }
            gridRowCount = Math.max(gridRowCount, row + 1);
        }
    }

    private boolean[][] grow(boolean[][] taken, int rows) {
        boolean[][] bigger = new boolean[rows][spanSize];
        for (int r = 0; r < taken.length; r++) {
            bigger[r] = taken[r];
        }
        return bigger;
    }

    public void setFormatter(Formatter<T> formatter) {
        this.formatter = formatter;
    }

    /** Marks one row as selected (SmartTable shades it); null clears the mark. */
    public void setSelectedRow(Integer row) {
        this.selectedRow = row;
    }

    public Integer getSelectedRow() {
        return selectedRow;
    }

    public int getSpanSize() {
        return spanSize;
    }

    /** The rows of cells as given to create. */
    public T[][] getData() {
        return data;
    }

    /** Number of grid rows the form takes. */
    public int getGridRowCount() {
        return gridRowCount;
    }

    public int getGridRow(int row, int index) {
        return gridRows[row][index];
    }

    public int getGridCol(int row, int index) {
        return gridCols[row][index];
    }

    /** Grid columns cell data[row][index] spans; a null cell or a span below 1 counts as 1. */
    public int getColSpan(int row, int index) {
        T cell = data[row][index];
        return cell == null || cell.getWidth() < 1 ? 1 : cell.getWidth();
    }

    public int getRowSpan(int row, int index) {
        T cell = data[row][index];
        return cell == null || cell.getHeight() < 1 ? 1 : cell.getHeight();
    }

    /** The text drawn for data[row][index]: the formatter's, else the cell's toString. */
    public String getCellText(int row, int index) {
        T cell = data[row][index];
        if (formatter != null) {
            return formatter.format(cell);
        }
        return cell == null ? "" : cell.toString();
    }
}
