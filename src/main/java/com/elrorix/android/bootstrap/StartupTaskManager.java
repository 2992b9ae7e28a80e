/*
 * Process-wide singleton that schedules three groups of startup work and remembers which have run.
 * The pre-activity and post-activity groups each build a TaskRunner whose UI tasks run on the
 * calling thread and whose non-blocking tasks are handed to ThreadHelper.invokeLater. Each of
 * those two groups runs once until onAppStart clears its flag. The secondary group has no reset in
 * this class, so it runs once per process. BootstrapActivity checks hasSecondaryAppProcTasksRun to
 * choose between launching at once and running the secondary tasks first.
 */
package com.elrorix.android.bootstrap;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.Handler;

import com.elrorix.android.data.AccountManager;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.mobilepush.MobilePushManager;
import com.elrorix.android.utils.Logger;

import net.elrorix.android.ElrorixApplication;

public class StartupTaskManager {
    /**
     * Created eagerly, so instance() always returns the same object, with every flag initially
     * false.
     */
    private static final StartupTaskManager INSTANCE = new StartupTaskManager();

    private boolean hasPostActivityTasksRun;

    private boolean hasPreActivityTasksRun;

    private boolean hasSecondaryAppProcTasksRun;

    private StartupTaskManager() {}

    public static StartupTaskManager instance() {
        return INSTANCE;
    }

    /*
     * Runs the pre-activity tasks once until the next onAppStart
     */
    public void runPreActivityTasks(final Activity activity) {
        // The flag is set before the work starts, so a repeated call during or after the run
        // returns at once instead of scheduling a second runner.
        if (!hasPreActivityTasksRun) {
            hasPreActivityTasksRun = true;
            Logger.si("FlxMain", "StartupTaskManager.runPreActivityTasks");

            new TaskRunner() {
                @Override
                public void init() {
                    // nothing required
                }

                @Override
                public void runUiTasks() {
                    // UI tasks run synchronously inside run(), so these calls finish before
                    // runPreActivityTasks returns; only getAdvertisingId is deferred to the
                    // background.
                    Startup.requestLocationUpdate(activity);

                    // amazon ads
                    Startup.setAppKeyAmazonAds();
                    Startup.configureOmniture();

                    // preactivity
                    Startup.fetchProperties(activity);
                    Startup.fetchApiUrls(activity);
                    Startup.refreshUserSession(activity);

                }

                @Override
                public void runBlockingBgTasks() {
                    // no blocking tasks, nothing to do
                }

                @Override
                public void runNonBlockingBgTasks() {
                    Startup.getAdvertisingId(activity);
                }

                @Override
                protected boolean hasBlockingBgTasks() {
                    // Returning false means run() neither creates the condition variable nor
                    // blocks on it, so the caller never waits up to 5000 ms.
                    return false;
                }

                @Override
                protected boolean hasNonBlockingBgTasks() {
                    return true;
                }
            }.setName("PreActivity").run();

        }
    }

    /*
     * Runs the post-activity tasks once until the next onAppStart
     */
    public void runPostActivityTasks(Activity activity) {
        if (!hasPostActivityTasksRun) {
            hasPostActivityTasksRun = true;

            Logger.si("FlxMain", "StartupTaskManager.runPostActivityTasks");

            new TaskRunner() {
                @Override
                public void init() {
                }

                @Override
                public void runUiTasks() {
                    // Posting to a Handler on the current looper defers the dialog and reporting
                    // until the current message finishes, for example after the calling lifecycle
                    // method returns.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Startup.showDiagnosticsOrRateDialog(activity);
                            Startup.enableWebViewDebugging();
                            Startup.reportFacebookInstall(activity);
                        }
                    });
                }

                @Override
                public void runBlockingBgTasks() {
                    // no blocking tasks, nothing to do

                }

                @Override
                public void runNonBlockingBgTasks() {
                    // postactivity
                    Startup.updateSessionCount(activity);
                    Startup.fetchRetailUserId();

                    // Push setup runs in the non-blocking background task, with init called before
                    // standardUpdateHandler on the same instance.
                    MobilePushManager mpm = DiWrap.elrorixComponent(activity).mobilePush();
                    mpm.init();
                    mpm.standardUpdateHandler(activity);
                }

                @Override
                protected boolean hasBlockingBgTasks() {
                    return false;
                }

                @Override
                protected boolean hasNonBlockingBgTasks() {
                    return true;
                }
            }.setName("PostActivity").run();

        }
    }

    /**
     * Allows the pre-activity and post-activity tasks to run again.
     */
    public void onAppStart() {
        // Only these two flags reset; hasSecondaryAppProcTasksRun stays set, so a new app start in
        // the same process does not repeat the secondary tasks.
        hasPostActivityTasksRun = false;
        hasPreActivityTasksRun = false;
    }

    public void runSecondaryAppProcTasks(Context context) {
        if (!hasSecondaryAppProcTasksRun) {
            hasSecondaryAppProcTasksRun = true;
            Logger.si("FlxMain", "StartupTaskManager.runSecondaryAppProcTasks");

            // apptask
            AccountManager.instance().restoreUserSession("NA");

            Context appContext;
            // Activities and services hand back their Application directly, and any other context
            // falls back to getApplicationContext(); the instanceof check below covers an
            // application of another type.
            if (context instanceof Activity)
                appContext = ((Activity)context).getApplication();
            else if (context instanceof Service)
                appContext = ((Service)context).getApplication();
            else
                appContext = context.getApplicationContext();
            
            // GTM and Optimizely start only for a ElrorixApplication. Otherwise they are logged
            // and skipped, and with the flag already set they are never retried.
            if (appContext instanceof ElrorixApplication) {
                ((ElrorixApplication) appContext).initGtmTask();
                Startup.configureOptimizely((ElrorixApplication) appContext);
            } else {
                Logger.w("FlxMain", "StartupTaskManager.runSecondaryAppProcTasks fail to get application from " + context);
            }

            // Runs whether or not the application check succeeded.
            Startup.reportCrash();
        }
    }

    /**
     * True from the moment the secondary tasks begin, not when they finish, because the flag is
     * set on entry.
     */
    public boolean hasSecondaryAppProcTasksRun() {
        return hasSecondaryAppProcTasksRun;
    }
}
