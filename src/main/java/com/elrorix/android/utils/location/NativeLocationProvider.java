/*
 * Gets one location fix from Android's LocationManager and reports it to a caller's Handler.
 * startLocation clears any earlier request, starts a timeout and picks a coarse, low-power
 * provider, falling back to the network provider. It then requests updates and fills mLocation
 * from the last known fix of the enabled providers. The first onLocationChanged stores the fix,
 * sends it as message 0, cancels the timeout and unregisters. If the timeout fires first, updates
 * are removed and an empty message 0 goes to the same handler.
 */
package com.elrorix.android.utils.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.elrorix.android.utils.Logger;

import java.util.List;

import net.elrorix.android.ElrorixApplication;

public class NativeLocationProvider implements LocationListener, LocationProvider {

    /**
     * Latest fix, written by the cached-location scan in startLocation or by onLocationChanged; it
     * can be null.
     */
    private Location mLocation;
    private final LocationManager mLocationManager;
    private Handler mLocationHandler;
    /**
     * Kept separate from mLocationHandler because stopLocation clears only mLocationHandler, so
     * the timeout can still notify the caller after updates are removed.
     */
    protected Handler mTimeoutHandler;
    /**
     * Seconds, not milliseconds: startLocationTimeout multiplies by 1000, so 30 becomes a 30000 ms
     * delay.
     */
    protected int mTimeout;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this object, and the timeout runs on that thread.
     */
    private final Handler timer = new Handler();
    private final Runnable timeoutAction = new Runnable() {
        public void run() {
            stopLocation();
            if (mTimeoutHandler != null) {
                mTimeoutHandler.sendEmptyMessage(0);
            }
        }
    };
    /**
     * Lets exactly one request through while the location-service flag is off; it is cleared on
     * that first pass.
     */
    private boolean isFirstCapture;

    public NativeLocationProvider(Context context) {
        isFirstCapture = true;
        mLocationManager = (LocationManager) context.getSystemService(
                Context.LOCATION_SERVICE);
    }

    public Location getLocation() {
        return mLocation;
    }

    public void startLocation(int timeout) {
        startLocation(null, timeout);
    }

    /**
     * stopLocation must come before the handlers are stored, because it nulls mLocationHandler and
     * would otherwise drop the new one. The timeout is started before any request so that every
     * path reaches it.
     */
    public void startLocation(Handler locationHandler, int timeout) {
        mTimeout = timeout;
        stopLocation();
        startLocationTimeout();
        mLocationHandler = locationHandler;
        mTimeoutHandler = locationHandler;
        String bestProvider;
        Criteria c = new Criteria();
        c.setAltitudeRequired(false);
        c.setCostAllowed(false); // don't charge user
        c.setSpeedRequired(false); // ignore this

        // When the flag is off and the first capture has already happened, the method returns
        // here. The timeout is already running, so the caller still gets message 0 once it
        // expires.
        final boolean useService = ElrorixApplication.getUseLocationServiceFlag();
        Logger.d("FlxGps", "NativeLocationControl.startLocation active:" + useService);
        if (useService) {
            c.setAccuracy(Criteria.ACCURACY_COARSE);
            c.setPowerRequirement(Criteria.POWER_LOW);
            bestProvider = mLocationManager.getBestProvider(c, /*enabledOnly*/true);
            if (bestProvider == null) {
                bestProvider = LocationManager.NETWORK_PROVIDER;
            }
        } else if (isFirstCapture) {
            isFirstCapture = false;
            // let get a quick location
            c.setAccuracy(Criteria.ACCURACY_COARSE);
            c.setPowerRequirement(Criteria.POWER_LOW);
            bestProvider = mLocationManager.getBestProvider(c, /*enabledOnly*/true);
            if (bestProvider == null) {
                bestProvider = LocationManager.NETWORK_PROVIDER;
            }
        } else {
            return;
        }
        if (bestProvider != null) {
            Logger.d("FlxGps", "NativeLocationControl.startLocation requesting provider:" + bestProvider);
            try {
                // 20*60*1000, 2000 => +2km, -20min
                mLocationManager.requestLocationUpdates(bestProvider, 20 * 60 * 1000, 2000.0f, this);
            } catch (Exception e) {
                // A failed request is reported as a null location, which also cancels the timeout
                // and unregisters.
                Logger.e("FlxGps", "NativeLocationControl.startLocation requestLocationUpdates", e);
                onLocationChanged((Location) null); // pretend we got a location
            }
        } else {
            Logger.w("FlxGps", "NativeLocationControl.startLocation no provider! Returning 0,0.");
            onLocationChanged((Location) null); // pretend we got a location
        }
        // cached locations
        final List<String> providers = mLocationManager.getProviders(/*enabledOnly*/true);
        for (int i = providers.size() - 1; i >= 0; i--) {
            mLocation = mLocationManager.getLastKnownLocation(providers.get(i));
            if (mLocation != null) {
                break;
            }
        }
        Logger.d("FlxGps", "NativeLocationControl.startLocation cached providers:" + providers + " " + mLocation);
    }

    public void stopLocation() {
        mLocationManager.removeUpdates(this);
        mLocationHandler = null;
    }

    /**
     * Handles both a real fix and the null passed in on failure: it stores the value, sends it to
     * the handler if one is set, then cancels the timeout and removes updates.
     */
    public void onLocationChanged(Location location) {
        Logger.d("FlxGps", "NativeLocationControl.UserLocationListener.onLocationChanged " + location);
        mLocation = location;
        if (mLocationHandler != null) {
            mLocationHandler.sendMessage(mLocationHandler.obtainMessage(0, location));
        }
        stopLocationTimeout();
        // we don't want updates
        stopLocation();
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Removing before posting keeps at most one timeout pending when startLocation is called
     * again.
     */
    public void startLocationTimeout() {
        timer.removeCallbacks(timeoutAction);
        timer.postDelayed(timeoutAction, (mTimeout * 1000));
    }

    public void stopLocationTimeout() {
        timer.removeCallbacks(timeoutAction);
    }

}
