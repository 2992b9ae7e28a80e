// Stand-in for the old Optimizely Android SDK's SDK health metrics (see com.optimizely.Build): each
// metric is stored with its value and time, and flushed to the log.
package com.optimizely.LogAndEvent;

import com.google.gson.JsonObject;
import com.optimizely.Optimizely;

public class OptimizelyTimeSeriesEventsManager {

    static final String TABLE = "timeSeries";

    public enum OptimizelyTimeSeriesMetric {
        START_SUCCESS,
        START_FAILED,
        NO_RUNNING_EXP,
        WAIT_FOR_DATA_FILE,
        ERROR_OCCURRED
    }

    private final Optimizely optimizely;
    private final OptimizelyDataStore dataStore;

    public OptimizelyTimeSeriesEventsManager(Optimizely optimizely, OptimizelyDataStore dataStore) {
        this.optimizely = optimizely;
        this.dataStore = dataStore;
    }

    /** Counts one occurrence. */
    public void trackEventWithMetric(OptimizelyTimeSeriesMetric metric) {
        trackEventWithMetric(metric, 1);
    }

    public void trackEventWithMetric(OptimizelyTimeSeriesMetric metric, long value) {
        JsonObject entry = new JsonObject();
        entry.addProperty("metric", metric.name());
        entry.addProperty("value", value);
        entry.addProperty("timestamp", System.currentTimeMillis());
        dataStore.insert(TABLE, entry.toString());
        optimizely.dispatchEvents();
    }

    public void flushEvents() {
        dataStore.flush(TABLE);
    }

    /** A local flush cannot fail, so there is never a failure to back off from. */
    public void flushEventsWithExponentialBackoff() {
        flushEvents();
    }
}
