// Stand-in for the old Optimizely Android SDK's deferred result (see com.optimizely.Build): a value
// that arrives later; handlers added before or after it arrives each get it once.
package com.optimizely.LogAndEvent;

import java.util.ArrayList;
import java.util.List;

public class Result<T> {

    public interface Handler<T> {
        void onResolve(boolean ok, T value);
    }

    private final List<Handler<T>> handlers = new ArrayList<Handler<T>>();
    private boolean resolved;
    private boolean ok;
    private T value;

    public Result<T> then(Handler<T> handler) {
        synchronized (this) {
            if (!resolved) {
                handlers.add(handler);
                return this;
            }
        }
        handler.onResolve(ok, value);
        return this;
    }

    /** Only the first call counts. */
    public void resolve(boolean ok, T value) {
        List<Handler<T>> toCall;
        synchronized (this) {
            if (resolved) {
                return;
            }
            resolved = true;
            this.ok = ok;
            this.value = value;
            toCall = new ArrayList<Handler<T>>(handlers);
            handlers.clear();
        }
        for (Handler<T> handler : toCall) {
            handler.onResolve(ok, value);
        }
    }
}
