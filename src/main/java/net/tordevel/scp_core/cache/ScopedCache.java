/*
 * Lazily creates one DataBag per key in a concurrent map. After drop or clear, the next of call
 * returns a new, empty bag.
 */
package net.tordevel.scp_core.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ScopedCache<K> {

    private final Map<K, DataBag> bags = new ConcurrentHashMap<>();

    DataBag of(K key) {
        return bags.computeIfAbsent(key, k -> new DataBag());
    }

    void drop(K key) {
        bags.remove(key);
    }

    void clear() {
        bags.clear();
    }

}
