// Stand-in for the old Optimizely Android SDK's background executor (see com.optimizely.Build).
package com.optimizely.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OptimizelyThreadPoolExecutor extends ThreadPoolExecutor {

    private static OptimizelyThreadPoolExecutor instance;

    /** Up to 2 daemon threads, idle ones end after 30 s; tasks beyond that wait in order. */
    private OptimizelyThreadPoolExecutor() {
        super(2, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "Optimizely");
                thread.setDaemon(true);
                return thread;
            }
        });
        allowCoreThreadTimeOut(true);
    }

    public static synchronized OptimizelyThreadPoolExecutor instance() {
        if (instance == null) {
            instance = new OptimizelyThreadPoolExecutor();
        }
        return instance;
    }
}
