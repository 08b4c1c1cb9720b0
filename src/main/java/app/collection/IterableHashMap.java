/*
 * Answers key lookups from its own HashMap of keys to Node entries, on top of IterableMap.
 */
package app.collection;

import java.util.HashMap;

public class IterableHashMap<K, V> extends IterableMap<K, V> {

    private HashMap<K, Node<K, V>> map = new HashMap<>();

    public boolean contains(K key) {
        return map.containsKey(key);
    }
}
