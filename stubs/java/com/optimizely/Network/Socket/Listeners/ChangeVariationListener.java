// Stand-in for the old Optimizely Android SDK's editor message listener (see com.optimizely.Build):
// on "changeVariation" (experimentId, variationId) drops what was edited and puts this device in that variation.
package com.optimizely.Network.Socket.Listeners;

import com.google.gson.JsonObject;
import com.optimizely.CodeBlocks.OptimizelyCodeBlocks;
import com.optimizely.Network.OptimizelySocket;
import com.optimizely.Optimizely;
import com.optimizely.Variable.OptimizelyVariables;
import com.optimizely.View.OptimizelyViews;

public class ChangeVariationListener implements OptimizelySocket.Listener {

    private final OptimizelyViews views;
    private final OptimizelyCodeBlocks codeBlocks;
    private final OptimizelyVariables variables;
    private final Optimizely optimizely;

    public ChangeVariationListener(OptimizelyViews views, OptimizelyCodeBlocks codeBlocks, OptimizelyVariables variables,
            Optimizely optimizely) {
        this.views = views;
        this.codeBlocks = codeBlocks;
        this.variables = variables;
        this.optimizely = optimizely;
    }

    @Override
    public void onMessage(JsonObject message) {
        String experimentId = OptimizelySocket.string(message, "experimentId");
        if (experimentId == null) {
            optimizely.verboseLog(true, "ChangeVariationListener", "No experiment given");
            return;
        }
        if (views != null) {
            views.getActiveChanges().revertAll();
        }
        codeBlocks.clear();
        variables.clear();
        optimizely.getOptimizelyData().forceVariation(experimentId, OptimizelySocket.string(message, "variationId"));
    }
}
