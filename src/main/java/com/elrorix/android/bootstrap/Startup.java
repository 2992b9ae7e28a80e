/*
 * Collects the individual startup steps that StartupTaskManager schedules; each is a thin call
 * into a data, account, location or SDK helper. Several steps keep a static HasRun flag that
 * nothing here clears, so they run at most once per process however often the task manager reruns
 * its task sets after onAppStart. fetchProperties continues to postFetchPropertiesTasks only on a
 * successful response. showDiagnosticsOrRateDialog picks at most one dialog for the current
 * activity.
 */
package com.elrorix.android.bootstrap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.amazon.device.ads.AdRegistration;
import com.facebook.AppEventsLogger;
import com.elrorix.android.activity.common.DaoHandler;
import com.elrorix.android.activity.common.DialogDecoratedActivity;
import com.elrorix.android.activity.decorator.ThirdPartyTrackingDecorator;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.data.TicketDao;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.gp.GooglePlayHelper;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.utils.rate.AppRater;
import com.elrorix.android.view.DialogBuilder;
import com.optimizely.Optimizely;
import com.optimizely.integration.DefaultOptimizelyEventListener;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.Starter;
import net.elrorix.android.data.MiscDao;
import net.elrorix.android.util.ErrorHandler;

public class Startup {
    private static boolean configureOptimizelyHasRun;

    private static boolean fetchRetailUserIdHasRun;

    private static boolean enableWebViewDebuggingHasRun;
    
    private static boolean setAppKeyAmazonAdsHasRun;
    private static boolean configureOmnitureHasRun;

    public static void reportCrash() {
        ErrorHandler.reportCrash();
    }

    public static void getCachedProperties(Context context) {
        MiscDao.getCachedProperties(context, null, null);
    }

    protected static void fetchProperties(Activity activity) {
        MiscDao.fetchProperties(activity, new DaoHandler() {
            @Override
            public void handleMessage(Message msg) {
                // A failed fetch stops here; postFetchPropertiesTasks is reached only on success,
                // using the activity captured from the enclosing call.
                if (this.isMsgSuccess()) {
                    postFetchPropertiesTasks(activity);
                }
            }
        });
    }

    protected static void postFetchPropertiesTasks(Activity activity) {
        // The response can arrive after the activity has closed, so a null or finishing activity
        // ends the chain.
        if (activity == null || activity.isFinishing()) {
            return;
        }

    }

    protected static void fetchApiUrls(Activity activity) {
        MiscDao.fetchApiUrls(activity, null);
    }

    protected static void refreshUserSession(Activity activity) {
        // The activity argument is not used; only the string passed here reaches the session
        // refresh.
        AccountManager.instance().refreshUserSession("NB");
    }

    protected static void getAdvertisingId(Activity activity) {
        GooglePlayHelper.getAdvertisingId(activity);
    }

    protected static void requestLocationUpdate(Activity activity) {
        DiWrap.elrorixComponent(activity).locationControl().startLocation(60);
    }

    protected static void updateSessionCount(Context context) {
        AppRater.appLaunched(context);
    }

    public static void setupComScore() {
        ThirdPartyTrackingDecorator.configureComScore();
    }

    protected static void reportFacebookInstall(Context context) {
        try {
            // Any exception from app-event activation is logged as a warning and swallowed, so it
            // never propagates into the posted Runnable that calls this.
            AppEventsLogger.activateApp(context, context.getString(R.string.FACEBOOK_APP_ID));
        } catch (final Exception e) {
            Logger.w("FlxMain", "Startup.reportFacebookInstall", e);
        }
    }

    protected static void setAppKeyAmazonAds() {
        // The flag is set before the SDK calls, so even a failing call is never repeated.
        if (!setAppKeyAmazonAdsHasRun) {
            setAppKeyAmazonAdsHasRun = true;
            AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY");
            AdRegistration.enableLogging(false);
        }
    }

    protected static void configureOmniture() {
        if (!configureOmnitureHasRun) {
            configureOmnitureHasRun = true;
            ThirdPartyTrackingDecorator.configureOmniture();
        }
    }

    protected static void configureOptimizely(ElrorixApplication app) {
        // The flag is set only when the experiment value is true or editor mode is on. If neither
        // holds, the flag stays false, so a later call can still start it once the experiment
        // value changes.
        if (!configureOptimizelyHasRun
                && (DiWrap.elrorixComponent(app).experiments().optimizely().getValue().booleanValue() || ElrorixApplication
                        .isOptimizelyEditorMode())) {
            configureOptimizelyHasRun = true;
            if (ElrorixApplication.isOptimizelyEditorMode()) {
                Optimizely.enableEditor();
            }

            // The listener only logs the outcome, and a failure is not retried because the HasRun
            // flag is already set.
            Optimizely.startOptimizelyWithAPIToken(app.getString(R.string.OPTIMIZELY_APP_ID), app, new DefaultOptimizelyEventListener() {
                @Override
                public void onOptimizelyStarted() {
                    Logger.d("FlxMain", "Optimizely started successfully");
                }

                @Override
                public void onOptimizelyFailedToStart(String error) {
                    Logger.d("FlxMain", "Optimizely startup falied: " + error);
                }
            });
        }
    }

    protected static void fetchRetailUserId() {
        if (!fetchRetailUserIdHasRun) {
            fetchRetailUserIdHasRun = true;
            // The fetch is skipped when a retail user id is already held, but the flag is set
            // either way, so a missing id is fetched at most once per process.
            if (ElrorixApplication.getRetailUserId() == null) {
                TicketDao.fetchRetailUser();
            }
        }
    }

    protected static void enableWebViewDebugging() {
        if (!enableWebViewDebuggingHasRun) {
            enableWebViewDebuggingHasRun = true;
        }
    }

    public static void showDiagnosticsOrRateDialog(final Activity activity) {
        // Nothing is shown offline or when the activity cannot host dialogs. The order is: the
        // expired-session dialog first, then the crash-report dialog if ErrorHandler.emailCrash
        // returns an intent, otherwise the rate dialog unless the origin is "push".
        if (ElrorixApplication.isConnected() && activity instanceof DialogDecoratedActivity) {
            if (Properties.instance().hasUserSessionExpired()) {
                ((DialogDecoratedActivity) activity).showDialog(1000000904, (DialogBuilder.DialogListener) null);
            } else {
                final Intent intent = ErrorHandler.emailCrash();
                if (intent != null) {
                    ((DialogDecoratedActivity) activity).showDialog(1000001000, new DialogBuilder.DialogListener() {
                        @Override
                        public void onPositiveButtonClick(int dialogId) {
                            // The positive button launches the prepared crash intent; the negative
                            // and neutral callbacks do nothing.
                            Starter.tryLaunch(activity, intent);
                        }

                        @Override
                        public void onNegativeButtonClick(int dialogId) {}

                        @Override
                        public void onNeutralButtonClick(int dialogId) {}

                    });
                } else if (!"push".equals(DiWrap.elrorixComponent(activity).gaTracker().getOrigin())) {
                    AppRater.showRateDialog(activity);
                }
            }
        }
    }
}
