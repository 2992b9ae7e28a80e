// Stand-in for Conviva LivePass 2.x's Eventer: a one-shot event that runs its listeners when
// dispatched (Utils uses it to signal that the client id has been loaded).
package com.conviva.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class Eventer {

    private List<Callable<Void>> _listeners = new ArrayList<Callable<Void>>();
    private boolean _dispatched = false;

    /** A listener added after the dispatch runs at once. */
    public synchronized void AddEventListener(Callable<Void> listener) throws Exception {
        if (_dispatched) {
            listener.call();
        } else if (_listeners != null) {
            _listeners.add(listener);
        }
    }

    public void DispatchEvent() {
        List<Callable<Void>> toRun;
        synchronized (this) {
            if (_dispatched || _listeners == null) {
                return;
            }
            _dispatched = true;
            toRun = new ArrayList<Callable<Void>>(_listeners);
            _listeners.clear();
        }
        for (Callable<Void> listener : toRun) {
            try {
                listener.call();
            } catch (Exception e) {
                try {
                    Utils.getInstance().err("Eventer listener failed: " + e);
                } catch (Exception noUtils) {
                    // Nothing to log to before CreateUtils.
                }
            }
        }
    }

    /** Drops the listeners without running them; later dispatches do nothing. */
    public synchronized void Cleanup() {
        _listeners = null;
    }
}
