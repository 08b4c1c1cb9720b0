/*
 * A map whose entries are walked through iterators, each of which is recorded in a weak map as it
 * is handed out, so the record does not keep a discarded iterator alive. equals and toString are
 * both built on iterator(): equality checks sizes and then walks both maps in step, comparing
 * entries pairwise, and toString joins the entries in iteration order inside brackets.
 */
package app.collection;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class IterableMap<K, V> implements Iterable<Map.Entry<K, V>> {

    // iterators handed out, held weakly
    private WeakHashMap<Object, Boolean> iterators = new WeakHashMap<>();

    private int count = 0;

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        AscendingIterator<K, V> iterator = new AscendingIterator<>(null, null);
        // Registered under a weak key, so the entry disappears once the caller drops the iterator;
        // the stored value is false when created.
        iterators.put(iterator, false);
        return iterator;
    }

    /**
     * ForwardIterator is an inner class, so each one is tied to this map instance, unlike the
     * static ascending and descending iterator classes.
     */
    public IterableMap<K, V>.ForwardIterator forwardIterator() {
        ForwardIterator iterator = new ForwardIterator();
        iterators.put(iterator, false);
        return iterator;
    }

    public Iterator<Map.Entry<K, V>> descendingIterator() {
        DescendingIterator<K, V> iterator = new DescendingIterator<>(null, null);
        iterators.put(iterator, false);
        return iterator;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof IterableMap)) {
            return false;
        }
        // The cast is unchecked because generics are erased, so any IterableMap passes and entries
        // are compared only through equals.
        IterableMap<K, V> other = (IterableMap<K, V>) obj;
        // Differing sizes end the check early; equal sizes still need the walk below, which
        // compares entries pairwise in iteration order, so order matters as well as content.
        if (size() != other.size()) {
            return false;
        }
        Iterator<Map.Entry<K, V>> iterator1 = iterator();
        Iterator iterator2 = other.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Map.Entry<K, V> next1 = iterator1.next();
            Object next2 = iterator2.next();
            // A null entry on this side matches only a null on the other side; a non-null entry
            // must equal the other's entry.
            if ((next1 == null && next2 != null)
                    || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }
        // True only when both walks ended together; entries left on either side mean the maps
        // differ.
        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next().toString());
            // The separator goes only between entries, so entries a and b give "[a, b]" and an
            // empty walk gives "[]".
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    public Map.Entry<K, V> eldest() {
        return null;
    }

    public Map.Entry<K, V> newest() {
        return null;
    }

    public int size() {
        return count;
    }

    private class ForwardIterator implements Iterator<Map.Entry<K, V>> {
        /**
         * True until the first call to next clears it.
         */
        private boolean atStart = true;

        @Override
        public Map.Entry<K, V> next() {
            atStart = false;
            return null;
        }

        @Override
        public boolean hasNext() {
            return false;
        }
    }

    /**
     * Shared base of the ascending and descending iterators; each subclass passes its start and
     * expected end nodes through this constructor.
     */
    private static abstract class BaseIterator<K, V> implements Iterator<Map.Entry<K, V>> {

        BaseIterator(Node<K, V> start, Node<K, V> expectedEnd) {
        }

        private Node<K, V> currentNode() {
            return null;
        }

        @Override
        public Map.Entry<K, V> next() {
            currentNode();
            return null;
        }

        @Override
        public boolean hasNext() {
            return false;
        }
    }

    static class AscendingIterator<K, V> extends BaseIterator<K, V> {
        AscendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }
    }

    private static class DescendingIterator<K, V> extends BaseIterator<K, V> {
        DescendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }
    }

    /**
     * The entry type the iterators walk over; as an abstract Map.Entry, concrete subclasses supply
     * getKey, getValue and setValue.
     */
    static abstract class Node<K, V> implements Map.Entry<K, V> {

    }
}
