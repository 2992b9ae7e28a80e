// Stand-in for the old Optimizely Android SDK's editor message listener (see com.optimizely.Build):
// takes the code block branches (block to branch) that "getAll" carries.
package com.optimizely.Network.Socket.Listeners;

import com.google.gson.JsonObject;
import com.optimizely.CodeBlocks.OptimizelyCodeBlocks;
import com.optimizely.Network.OptimizelySocket;

import java.util.Map;

public class CodeBlockListener implements OptimizelySocket.Listener {

    private final OptimizelyCodeBlocks codeBlocks;

    public CodeBlockListener(OptimizelyCodeBlocks codeBlocks) {
        this.codeBlocks = codeBlocks;
    }

    @Override
    public void onMessage(JsonObject message) {
        for (Map.Entry<String, String> block : OptimizelySocket.strings(message, "codeBlocks").entrySet()) {
            codeBlocks.setBranch(block.getKey(), block.getValue());
        }
    }
}
