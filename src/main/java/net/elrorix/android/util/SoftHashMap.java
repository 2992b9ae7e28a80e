/*
 * Stores each value inside a SoftValue reference tied to one shared ReferenceQueue, kept in a
 * plain HashMap under its key. When the collector clears a value, its reference lands on that
 * queue. put, remove, size and entrySet first drain the queue through expunge, so entries whose
 * values are gone leave the backing map. get instead drops a cleared entry it meets directly.
 * entrySet returns a fresh set of immutable entries built from the values still reachable at that
 * moment.
 */
package net.elrorix.android.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A HashMap whose values are softly held: the garbage collector may drop them when memory runs
 * low, and their entries then disappear from the map. Not synchronized.
 */
public class SoftHashMap<K, V> extends AbstractMap<K, V> {

    private final Map<K, SoftValue<K, V>> map = new HashMap<K, SoftValue<K, V>>();
    private final ReferenceQueue<V> queue = new ReferenceQueue<V>();

    /**
     * The reference keeps its key because expunge only sees the reference coming off the queue and
     * needs the key to find the map entry.
     */
    private static class SoftValue<K, V> extends SoftReference<V> {
        final K key;

        SoftValue(K key, V value, ReferenceQueue<V> queue) {
            super(value, queue);
            this.key = key;
        }
    }

    @Override
    public V get(Object key) {
        SoftValue<K, V> ref = map.get(key);
        if (ref == null) {
            return null;
        }
        // The value can be cleared after the lookup; a cleared one is removed and reads as null,
        // just like a missing key.
        V value = ref.get();
        if (value == null) {
            map.remove(key);
        }
        return value;
    }

    @Override
    public V put(K key, V value) {
        expunge();
        SoftValue<K, V> old = map.put(key, new SoftValue<K, V>(key, value, queue));
        // The previous value comes back only if it has not been collected yet; a collected one
        // reads as null.
        return old == null ? null : old.get();
    }

    @Override
    public V remove(Object key) {
        expunge();
        SoftValue<K, V> old = map.remove(key);
        return old == null ? null : old.get();
    }

    @Override
    public void clear() {
        map.clear();
        // Emptying the queue here keeps references from before the clear from being handled later.
        while (queue.poll() != null) {
        }
    }

    @Override
    public int size() {
        // A value that is cleared but not yet on the queue still counts.
        expunge();
        return map.size();
    }

    /** A copy of the entries whose values are still held. */
    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        expunge();
        Set<Map.Entry<K, V>> entries = new HashSet<Map.Entry<K, V>>();
        for (Map.Entry<K, SoftValue<K, V>> e : map.entrySet()) {
            V value = e.getValue().get();
            if (value != null) {
                entries.add(new SimpleImmutableEntry<K, V>(e.getKey(), value));
            }
        }
        return entries;
    }

    /** Drops the entries whose values were collected. */
    @SuppressWarnings("unchecked")
    private void expunge() {
        Reference<? extends V> ref;
        while ((ref = queue.poll()) != null) {
            SoftValue<K, V> value = (SoftValue<K, V>) ref;
            // The identity check keeps a newer value put under the same key. Example: after put(k,
            // a), put(k, b) and the collection of a, the queue yields a's reference while the map
            // holds b's, so nothing is removed.
            if (map.get(value.key) == value) {
                map.remove(value.key);
            }
        }
    }
}
