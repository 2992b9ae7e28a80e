// Stand-in for the old Optimizely Android SDK's goal events (see com.optimizely.Build): each
// custom event is stored with the user and the variations they visited, and flushed to the log.
package com.optimizely.LogAndEvent;

import com.google.gson.JsonObject;
import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.Optimizely;

import java.util.concurrent.Executor;

public class OptimizelyEventsManager {

    static final String TABLE = "events";

    private final Optimizely optimizely;
    private final OptimizelyDataStore dataStore;
    private final Executor executor;

    public OptimizelyEventsManager(Optimizely optimizely, OptimizelyDataStore dataStore, Executor executor) {
        this.optimizely = optimizely;
        this.dataStore = dataStore;
        this.executor = executor;
    }

    /** Resolves with the stored row id. The event is built off the calling thread. */
    public Result<Long> storeGoalDataForCustomEvent(final String description) {
        final Result<Long> result = new Result<Long>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JsonObject event = new JsonObject();
                event.addProperty("type", "custom");
                event.addProperty("description", description);
                event.addProperty("userId", optimizely.instanceGetUserId(optimizely.getCurrentContext()));
                event.addProperty("timestamp", System.currentTimeMillis());
                JsonObject variations = new JsonObject();
                for (OptimizelyExperiment experiment : optimizely.getOptimizelyData().getExperimentsById().values()) {
                    String variationId = optimizely.getOptimizelyData().getVisitedVariationId(experiment.experimentId);
                    if (variationId != null) {
                        variations.addProperty(experiment.experimentId, variationId);
                    }
                }
                event.add("variations", variations);
                dataStore.insert(TABLE, event.toString()).then(new Result.Handler<Long>() {
                    @Override
                    public void onResolve(boolean ok, Long rowId) {
                        result.resolve(ok, rowId);
                        optimizely.dispatchEvents();
                    }
                });
            }
        });
        return result;
    }

    public void flushEvents() {
        dataStore.flush(TABLE);
    }

    /** A local flush cannot fail, so there is never a failure to back off from. */
    public void flushEventsWithExponentialBackoff() {
        flushEvents();
    }
}
