// Stand-in for the old Optimizely Android SDK's listener base (see com.optimizely.Build): ignores
// every event, so callers override only the ones they need.
package com.optimizely.integration;

public class DefaultOptimizelyEventListener implements OptimizelyEventListener {
    @Override
    public void onOptimizelyStarted() {
    }

    @Override
    public void onOptimizelyFailedToStart(String errorMessage) {
    }

    @Override
    public void onOptimizelyEditorEnabled() {
    }
}
