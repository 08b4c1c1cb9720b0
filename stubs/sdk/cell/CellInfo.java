package cell;

/**
 * Stand-in for SmartTable's com.bin.david.form.data.CellInfo (SmartTable is not on Maven Central):
 * where one content cell sits in the table grid and what it shows. SmartTable hands it to the
 * background painter of each cell.
 */
public class CellInfo {
    /** Grid row of the cell (row index of the TableData array). */
    public int row;
    /** First grid column the cell covers. */
    public int col;
    /** The cell object from the TableData array, may be null. */
    public Object data;
    /** The text the formatter made of data. */
    public String value;

    public void set(int row, int col, Object data, String value) {
        this.row = row;
        this.col = col;
        this.data = data;
        this.value = value;
    }
}
