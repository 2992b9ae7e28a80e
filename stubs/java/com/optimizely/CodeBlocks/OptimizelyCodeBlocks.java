// Stand-in for the old Optimizely Android SDK's code blocks (see com.optimizely.Build): the branch
// chosen from the editor for each code block of the variation being edited.
package com.optimizely.CodeBlocks;

import com.optimizely.Optimizely;

import java.util.LinkedHashMap;
import java.util.Map;

public class OptimizelyCodeBlocks {

    private final Optimizely optimizely;
    private final Map<String, String> branches = new LinkedHashMap<String, String>();

    public OptimizelyCodeBlocks(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    public synchronized void setBranch(String blockName, String branchName) {
        branches.put(blockName, branchName);
        optimizely.verboseLog("OptimizelyCodeBlocks", "Code block %s set to branch %s", blockName, branchName);
    }

    /** Drops the branches set, as when the editor switches to another variation. */
    public synchronized void clear() {
        branches.clear();
    }
}
