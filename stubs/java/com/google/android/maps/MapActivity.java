package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for the Google Maps v1 add-on's MapActivity, the host of a MapView. The stand-in map
 * needs no map service, so this is a plain Activity.
 */
public abstract class MapActivity extends Activity {

    /** Whether the page shows route information; the stand-in draws no routes. */
    protected boolean isRouteDisplayed() {
        return false;
    }
}
