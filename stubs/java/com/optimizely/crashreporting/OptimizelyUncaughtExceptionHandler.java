// Stand-in for the old Optimizely Android SDK's crash guard (see com.optimizely.Build): when an
// uncaught exception comes from Optimizely code, Optimizely is turned off for this app version
// (OptimizelyUtils.isDisabled); every crash then goes on to the previous handler.
package com.optimizely.crashreporting;

import com.optimizely.Core.OptimizelyStorageFactory;
import com.optimizely.Core.OptimizelyUtils;
import com.optimizely.Optimizely;
import com.optimizely.utils.VersionResolver;

public class OptimizelyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Optimizely optimizely;
    private final Thread.UncaughtExceptionHandler previous;

    private OptimizelyUncaughtExceptionHandler(Optimizely optimizely, Thread.UncaughtExceptionHandler previous) {
        this.optimizely = optimizely;
        this.previous = previous;
    }

    /** Installs the handler once; later calls keep the one installed. */
    public static synchronized void start(Optimizely optimizely) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof OptimizelyUncaughtExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new OptimizelyUncaughtExceptionHandler(optimizely, current));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try {
            if (comesFromOptimizely(error)) {
                OptimizelyStorageFactory.getSharedPreferenceInstance(optimizely).putString(
                        OptimizelyUtils.CRASHED_APP_VERSION_KEY, new VersionResolver(optimizely).getAppVersion());
            }
        } catch (RuntimeException e) {
            // The crash itself must still reach the previous handler.
        }
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }

    private static boolean comesFromOptimizely(Throwable error) {
        for (Throwable t = error; t != null; t = t.getCause()) {
            for (StackTraceElement frame : t.getStackTrace()) {
                if (frame.getClassName().startsWith("com.optimizely.")) {
                    return true;
                }
            }
        }
        return false;
    }
}
