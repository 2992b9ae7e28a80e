/*
 * Tracks releasable resources in a shared map, keyed by ids from a static counter, so a whole map
 * can be released at once. Each instance registers itself when built; cleanup runs its stored
 * action and unregisters it.
 */
package com.conviva.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

// Helper class to simplify object cleanup
public class Cleanable {
    static private int _nextCleanupId = 0;
    private Callable<Void> _cleanupAction = null;

    private int _id = 0;
    private Map<Integer, Cleanable> _cleanupCollection = null;

    public Cleanable(Map<Integer, Cleanable> cleanupCollection) {
        _cleanupCollection = cleanupCollection;
        _id = _nextCleanupId;
        _nextCleanupId++;
        _cleanupCollection.put(_id, this);
    }
    
    public void setCleanupAction(Callable<Void> cleanupAction) {
        _cleanupAction = cleanupAction;
    }

    /**
     * If the action throws, the entry stays in the map and only an error is logged; a failure to
     * log is also swallowed.
     */
    public void cleanup() {
        try {
            if (_cleanupAction != null) _cleanupAction.call();
            _cleanupCollection.remove(_id);
        } catch (Exception e) {
            try
            {
                Utils.getInstance().err("failed to cleanup");
            } catch (Exception e1)
            {}            
        }
    }

    public static void cleanupCollection(Map<Integer, Cleanable> collection) {
        // Values are copied first because each cleanup removes its own entry from the map being
        // walked; clear then drops entries whose action failed.
        List<Cleanable> toClean = new ArrayList<Cleanable>();
        for (Iterator<Cleanable> i = collection.values().iterator(); i.hasNext();) {
            Cleanable o = i.next();
            toClean.add(o);
        }
        for (Iterator<Cleanable> i = toClean.iterator(); i.hasNext();) {
            Cleanable o = i.next();
            o.cleanup();
        }
        collection.clear();
    }
};
