package com.elrorix.android.bootstrap;

import android.os.ConditionVariable;

import com.elrorix.android.utils.ThreadHelper;

/**
 * init runs first, then the background tasks start, then the UI tasks run on the calling thread.
 * Finally run() optionally waits for the blocking tasks.
 */
public abstract class TaskRunner {
    private ConditionVariable lock;
    /**
     * If setName is never called, the thread names begin with "null".
     */
    private String threadName;

    public void run() {
        this.init();

        if (this.hasBlockingBgTasks()) {
            // A new ConditionVariable is created on each run. The background thread opens it once
            // the blocking tasks finish.
            lock = new ConditionVariable();
            ThreadHelper.invokeLater(new Runnable() {
                public void run() {
                    runBlockingBgTasks();
                    lock.open();
                }
            }, threadName + ".runBlockingBgTasks");
        }

        if (this.hasNonBlockingBgTasks()) {
            ThreadHelper.invokeLater(new Runnable() {
                public void run() {
                    runNonBlockingBgTasks();
                }
            }, threadName + ".runNonBlockingBgTasks");
        }

        // The UI tasks run while the background tasks are already under way.
        this.runUiTasks();

        // hasBlockingBgTasks is called a second time here. It must return the same value as
        // before, or lock is null.
        if (this.hasBlockingBgTasks()) {
            // Waits at most 5000 ms. On timeout, run() returns while the blocking tasks may still
            // be running.
            lock.block(5000);
        }
    }

    /**
     * Runs first, on the calling thread.
     */
    public abstract void init();

    /**
     * These tasks run in the background; run() waits up to 5 seconds for them after the UI tasks.
     */
    public abstract void runBlockingBgTasks();

    protected boolean hasBlockingBgTasks() {
        return true;
    }

    /**
     * These tasks happen simultaneously with UI and data need not be ready beforehand.
     */
    public abstract void runNonBlockingBgTasks();

    protected boolean hasNonBlockingBgTasks() {
        return true;
    }

    /**
     * Start all relevant UI tasks.
     */
    public abstract void runUiTasks();

    public TaskRunner setName(String name) {
        this.threadName = name;
        return this;
    }
}
