// Stand-in for the old Optimizely Android SDK's pre-run check (see com.optimizely.Build). With no
// action endpoint here, the kill switch is the "enabled" flag of the data file loaded so far.
package com.optimizely.Network;

import com.optimizely.Optimizely;

public final class OptimizelyPreRunActions {

    private OptimizelyPreRunActions() {
    }

    public static boolean checkIfOptimizelyShouldRun(Optimizely optimizely) {
        return optimizely.getOptimizelyData().isProjectEnabled();
    }
}
