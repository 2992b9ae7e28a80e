// Stand-in for the old Optimizely Android SDK's experiment model (see com.optimizely.Build). One
// experiment of the data file, read with Gson; field names are the data file's keys.
package com.optimizely.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptimizelyExperiment {

    public static final String STATUS_RUNNING = "Running";

    public String experimentId;
    public String description;
    /** "Running", "Paused" or "Archived"; only running experiments bucket users. */
    public String status;
    /** Audience conditions, dimension name to required value; empty means everyone. */
    public Map<String, String> audience = new HashMap<String, String>();
    public List<Variation> variations = new ArrayList<Variation>();

    public boolean isRunning() {
        return STATUS_RUNNING.equals(status) && variations != null && !variations.isEmpty();
    }

    public Variation getVariation(String variationId) {
        if (variations != null && variationId != null) {
            for (Variation v : variations) {
                if (variationId.equals(v.variationId)) {
                    return v;
                }
            }
        }
        return null;
    }

    public static class Variation {
        public String variationId;
        public String description;
        /** Share of users, in basis points (10000 = everyone). */
        public int traffic;
        /** Live variable values, variable key to value. */
        public Map<String, String> variables = new HashMap<String, String>();
        /** Code block branches, block name to branch name. */
        public Map<String, String> codeBlocks = new HashMap<String, String>();
    }
}
