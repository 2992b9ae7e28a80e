// Stand-in for the old Optimizely Android SDK's editor message listener (see com.optimizely.Build):
// takes the variable values (key to value) that "getAll" carries.
package com.optimizely.Network.Socket.Listeners;

import com.google.gson.JsonObject;
import com.optimizely.Network.OptimizelySocket;
import com.optimizely.Variable.OptimizelyVariables;

import java.util.Map;

public class VariableListener implements OptimizelySocket.Listener {

    private final OptimizelyVariables variables;

    public VariableListener(OptimizelyVariables variables) {
        this.variables = variables;
    }

    @Override
    public void onMessage(JsonObject message) {
        for (Map.Entry<String, String> variable : OptimizelySocket.strings(message, "variables").entrySet()) {
            variables.setValue(variable.getKey(), variable.getValue());
        }
    }
}
