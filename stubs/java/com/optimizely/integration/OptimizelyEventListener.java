// Stand-in for the old Optimizely Android SDK's event listener (see com.optimizely.Build).
package com.optimizely.integration;

public interface OptimizelyEventListener {
    void onOptimizelyStarted();

    void onOptimizelyFailedToStart(String errorMessage);

    void onOptimizelyEditorEnabled();
}
