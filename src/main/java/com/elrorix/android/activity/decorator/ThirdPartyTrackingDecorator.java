package com.elrorix.android.activity.decorator;

import android.app.Activity;

import com.adobe.mobile.Config;
import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.elrorix.android.utils.Logger;

import net.elrorix.android.ElrorixApplication;

/**
 * Reports each screen's foreground time to Adobe (Omniture) lifecycle tracking and to comScore.
 * configureOmniture and configureComScore set the two libraries up once per process.
 */
public class ThirdPartyTrackingDecorator extends ActivityDecorator {

    private static boolean isComScoreConfigured;

    public ThirdPartyTrackingDecorator(Activity activity) {
        super(activity);
    }

    @Override
    public void onResume() {
        Config.collectLifecycleData(activity);
        if (isComScoreConfigured) {
            Analytics.notifyEnterForeground();
        }
    }

    @Override
    public void onPause() {
        Config.pauseCollectingLifecycleData();
        if (isComScoreConfigured) {
            Analytics.notifyExitForeground();
        }
    }

    /**
     * Gives the Adobe library the application context; it must run before any Analytics call.
     */
    public static void configureOmniture() {
        Logger.d("FlxMain", "ThirdPartyTrackingDecorator.configureOmniture");
        Config.setContext(ElrorixApplication.getContext());
        Config.setDebugLogging(false);
    }

    /**
     * Starts comScore with the app's publisher id. Later calls do nothing.
     */
    public static synchronized void configureComScore() {
        if (!isComScoreConfigured) {
            Logger.d("FlxMain", "ThirdPartyTrackingDecorator.configureComScore");
            Analytics.getConfiguration().addClient(new PublisherConfiguration.Builder()
                    .publisherId("YOUR_COMSCORE_PUBLISHER_ID").build());
            Analytics.start(ElrorixApplication.getContext());
            isComScoreConfigured = true;
        }
    }
}
