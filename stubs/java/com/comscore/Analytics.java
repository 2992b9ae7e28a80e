// Stand-in for the comScore analytics entry point, 5.x-style API: the served comScore 6.x SDK lacks
// PublisherConfiguration.Builder.publisherSecret and streaming.StreamingTag, so the used classes
// are written here. It keeps the configuration and foreground state and sends nothing.
package com.comscore;

import android.content.Context;
import android.util.Log;

public final class Analytics {

    private static final Configuration sConfiguration = new Configuration();
    private static Context sContext;
    private static int sForegroundCount;

    private Analytics() {
    }

    public static Configuration getConfiguration() {
        return sConfiguration;
    }

    public static synchronized void start(Context context) {
        sContext = context.getApplicationContext();
        Log.d("comScore", "started with " + sConfiguration.getClients().size() + " publisher(s)");
    }

    /** Calls nest: the app counts as in the foreground while enters outnumber exits. */
    public static synchronized void notifyEnterForeground() {
        sForegroundCount++;
    }

    public static synchronized void notifyExitForeground() {
        if (sForegroundCount > 0) {
            sForegroundCount--;
        }
    }
}
