package format;

/**
 * Stand-in for SmartTable's com.bin.david.form.data.format.IFormat (SmartTable is not on Maven
 * Central): turns a cell object into the text SmartTable draws.
 */
public interface Formatter<T> {
    String format(T t);
}
