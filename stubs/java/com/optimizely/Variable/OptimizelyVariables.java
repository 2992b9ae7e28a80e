// Stand-in for the old Optimizely Android SDK's live variables (see com.optimizely.Build): the
// variable values set from the editor for the variation being edited.
package com.optimizely.Variable;

import com.optimizely.Optimizely;

import java.util.LinkedHashMap;
import java.util.Map;

public class OptimizelyVariables {

    private final Optimizely optimizely;
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public OptimizelyVariables(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    public synchronized void setValue(String key, String value) {
        values.put(key, value);
        optimizely.verboseLog("OptimizelyVariables", "Variable %s set to %s", key, value);
    }

    /** Drops the values set, as when the editor switches to another variation. */
    public synchronized void clear() {
        values.clear();
    }
}
