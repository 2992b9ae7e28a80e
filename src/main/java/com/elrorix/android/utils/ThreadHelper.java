package com.elrorix.android.utils;

import android.content.Context;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Background work. invokeLater runs a task on the shared background pool and runOnNewThread on a
 * thread of its own; the injected instance also schedules delayed tasks and reuses its pool
 * threads for invokeReuse.
 */
public class ThreadHelper {

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    private final ScheduledExecutorService reusePool = Executors.newScheduledThreadPool(2);

    public ThreadHelper(Context context) {
    }

    public static void invokeLater(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }

    /** As invokeLater; the worker thread carries the name while it runs the task. */
    public static void invokeLater(Runnable runnable, String name) {
        BACKGROUND.execute(named(runnable, name));
    }

    public static void runOnNewThread(Runnable runnable) {
        new Thread(runnable).start();
    }

    /** Runs the task on this helper's reused pool threads. */
    public void invokeReuse(Runnable runnable) {
        reusePool.execute(runnable);
    }

    public void invokeReuse(Runnable runnable, String name) {
        reusePool.execute(named(runnable, name));
    }

    /** Runs the task on this helper's pool after delay milliseconds. */
    public void schedule(Runnable runnable, long delay) {
        reusePool.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    public boolean isNotMainThread() {
        return Looper.myLooper() != Looper.getMainLooper();
    }

    private static Runnable named(final Runnable runnable, final String name) {
        return new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                String oldName = thread.getName();
                thread.setName(name);
                try {
                    runnable.run();
                } finally {
                    thread.setName(oldName);
                }
            }
        };
    }
}
