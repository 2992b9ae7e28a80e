// Stand-in for the old Optimizely Android SDK's editor message listener (see com.optimizely.Build):
// applies "setCodeTest" (blockName, branchName).
package com.optimizely.Network.Socket.Listeners;

import com.google.gson.JsonObject;
import com.optimizely.CodeBlocks.OptimizelyCodeBlocks;
import com.optimizely.Network.OptimizelySocket;
import com.optimizely.Optimizely;

public class RegisterCodeBlockListener implements OptimizelySocket.Listener {

    private final OptimizelyCodeBlocks codeBlocks;
    private final Optimizely optimizely;

    public RegisterCodeBlockListener(OptimizelyCodeBlocks codeBlocks, Optimizely optimizely) {
        this.codeBlocks = codeBlocks;
        this.optimizely = optimizely;
    }

    @Override
    public void onMessage(JsonObject message) {
        String blockName = OptimizelySocket.string(message, "blockName");
        if (blockName == null) {
            optimizely.verboseLog(true, "RegisterCodeBlockListener", "No code block given");
            return;
        }
        codeBlocks.setBranch(blockName, OptimizelySocket.string(message, "branchName"));
    }
}
