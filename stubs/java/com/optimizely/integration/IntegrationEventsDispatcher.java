// Stand-in for the old Optimizely Android SDK's event dispatcher (see com.optimizely.Build): tells
// the registered listeners about start, failed start and edit mode.
package com.optimizely.integration;

import com.optimizely.Core.OptimizelyData;
import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.Optimizely;

import java.util.ArrayList;
import java.util.List;

public class IntegrationEventsDispatcher {

    private final Optimizely optimizely;
    private final List<OptimizelyEventListener> listeners = new ArrayList<OptimizelyEventListener>();

    public IntegrationEventsDispatcher(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    /** Null and already added listeners are ignored. */
    public synchronized void addListener(OptimizelyEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static OptimizelyExperimentData getStateForExperiment(OptimizelyData data, OptimizelyExperiment experiment) {
        OptimizelyExperimentData state = new OptimizelyExperimentData();
        state.experimentId = experiment.experimentId;
        state.experimentName = experiment.description;
        state.variationId = data.getVisitedVariationId(experiment.experimentId);
        OptimizelyExperiment.Variation variation = experiment.getVariation(state.variationId);
        state.variationName = variation != null ? variation.description : null;
        state.visitedEver = state.variationId != null;
        state.state = experiment.isRunning() && data.isProjectEnabled()
                ? OptimizelyExperimentData.STATE_RUNNING : OptimizelyExperimentData.STATE_DISABLED;
        return state;
    }

    public void sendOptimizelyStarted() {
        for (OptimizelyEventListener listener : snapshot()) {
            listener.onOptimizelyStarted();
        }
    }

    public void sendOptimizelyFailedToStart(String errorMessage) {
        optimizely.verboseLog(true, "IntegrationEventsDispatcher", "%s", errorMessage);
        for (OptimizelyEventListener listener : snapshot()) {
            listener.onOptimizelyFailedToStart(errorMessage);
        }
    }

    public void sendOptimizelyEditorEnabled() {
        for (OptimizelyEventListener listener : snapshot()) {
            listener.onOptimizelyEditorEnabled();
        }
    }

    private synchronized List<OptimizelyEventListener> snapshot() {
        return new ArrayList<OptimizelyEventListener>(listeners);
    }
}
