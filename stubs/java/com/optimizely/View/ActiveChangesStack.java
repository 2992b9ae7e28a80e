// Stand-in for the old Optimizely Android SDK's stack of visual changes (see com.optimizely.Build):
// each change applied to a view keeps how to undo it, and the changes can be reverted newest first.
package com.optimizely.View;

import com.optimizely.Optimizely;

import java.util.ArrayDeque;
import java.util.Deque;

public class ActiveChangesStack {

    private final Optimizely optimizely;
    private final Deque<Runnable> undos = new ArrayDeque<Runnable>();

    public ActiveChangesStack(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    public synchronized void push(Runnable undo) {
        undos.push(undo);
    }

    public synchronized void revertAll() {
        int reverted = undos.size();
        while (!undos.isEmpty()) {
            undos.pop().run();
        }
        optimizely.verboseLog("ActiveChangesStack", "Reverted %d changes", reverted);
    }
}
