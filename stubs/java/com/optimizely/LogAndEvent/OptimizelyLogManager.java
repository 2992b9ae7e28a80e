// Stand-in for the old Optimizely Android SDK's error log (see com.optimizely.Build): errors are
// stored and flushed to the log.
package com.optimizely.LogAndEvent;

import com.google.gson.JsonObject;
import com.optimizely.Optimizely;

import java.util.concurrent.Executor;

public class OptimizelyLogManager {

    static final String TABLE = "logs";

    private final Optimizely optimizely;
    private final OptimizelyDataStore dataStore;
    private final Executor executor;

    public OptimizelyLogManager(Optimizely optimizely, OptimizelyDataStore dataStore, Executor executor) {
        this.optimizely = optimizely;
        this.dataStore = dataStore;
        this.executor = executor;
    }

    public void log(final String exceptionMessage, final String message) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JsonObject entry = new JsonObject();
                entry.addProperty("exception", exceptionMessage);
                entry.addProperty("message", message);
                entry.addProperty("projectId", optimizely.getProjectId());
                entry.addProperty("timestamp", System.currentTimeMillis());
                dataStore.insert(TABLE, entry.toString());
            }
        });
    }

    public void flushLogs() {
        dataStore.flush(TABLE);
    }
}
