// Stand-in for the old Optimizely Android SDK's experiment summary for integrations (see
// com.optimizely.Build).
package com.optimizely.integration;

public class OptimizelyExperimentData {

    public static final String STATE_RUNNING = "optimizelyExperimentDataStateRunning";
    public static final String STATE_DISABLED = "optimizelyExperimentDataStateDisabled";

    public String experimentId;
    public String experimentName;
    /** Null when the user never visited the experiment. */
    public String variationId;
    public String variationName;
    public boolean visitedEver;
    public String state;
}
