package com.jirbo.adcolony;

import android.app.Activity;

/**
 * Stand-in for the AdColony SDK's AdColony (the SDK is served nowhere; the ad service can't be
 * had): told which activity is in front, over which the SDK would show its ads; as no ad is ever
 * fetched, there is nothing to show.
 */
public final class AdColony {

    private AdColony() {
    }

    public static void resume(Activity activity) {
    }

    public static void pause() {
    }
}
