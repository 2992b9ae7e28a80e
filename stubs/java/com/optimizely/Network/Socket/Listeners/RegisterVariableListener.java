// Stand-in for the old Optimizely Android SDK's editor message listener (see com.optimizely.Build):
// applies "setVariable" (key, value).
package com.optimizely.Network.Socket.Listeners;

import com.google.gson.JsonObject;
import com.optimizely.Network.OptimizelySocket;
import com.optimizely.Optimizely;
import com.optimizely.Variable.OptimizelyVariables;

public class RegisterVariableListener implements OptimizelySocket.Listener {

    private final OptimizelyVariables variables;
    private final Optimizely optimizely;

    public RegisterVariableListener(OptimizelyVariables variables, Optimizely optimizely) {
        this.variables = variables;
        this.optimizely = optimizely;
    }

    @Override
    public void onMessage(JsonObject message) {
        String key = OptimizelySocket.string(message, "key");
        if (key == null) {
            optimizely.verboseLog(true, "RegisterVariableListener", "No variable given");
            return;
        }
        variables.setValue(key, OptimizelySocket.string(message, "value"));
    }
}
