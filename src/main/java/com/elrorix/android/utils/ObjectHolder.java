package com.elrorix.android.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide hand-over of objects between screens, by key. Callers take an object out with
 * remove once they have it.
 */
public class ObjectHolder {

    private static final ObjectHolder INSTANCE = new ObjectHolder();

    private final Map<String, Object> objects = new HashMap<String, Object>();

    private ObjectHolder() {
    }

    public static ObjectHolder instance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Object value) {
        objects.put(key, value);
    }

    public synchronized Object get(String key) {
        return objects.get(key);
    }

    public synchronized Object remove(String key) {
        return objects.remove(key);
    }

    public synchronized int size() {
        return objects.size();
    }

    public synchronized void clear() {
        objects.clear();
    }
}
