package com.elrorix.android.utils.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.elrorix.android.gp.GooglePlayHelper;
import com.elrorix.android.utils.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import net.elrorix.android.ElrorixApplication;

/**
 * Uses the Google Play Services fused location provider to return location
 * readings.
 * <p>
 * Be sure to call stopLocation, possibly in onPause; if a request is still
 * pending its callback Handler may leak.
 */
public class GmsLocationProvider implements LocationProvider, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	private LocationControl mLocationControl;
	private Context mContext;
	
	private GoogleApiClient mLocationClient;
	private Location mLocation;

	private boolean isFirstCapture;
	private boolean locationWasRequested;
	private Handler mLocationHandler;

	/**
	 * Fields stay unset when Play Services is unavailable; LocationControl constructs this only
	 * after canUse returns true.
	 */
	public GmsLocationProvider(Context context, LocationControl locationControl) {
		if (canUse(context)) {
			mContext = context;
			mLocationControl = locationControl;
			isFirstCapture = true;
			
            GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(context, this, this);
            clientBuilder.addApi(LocationServices.API);
			this.mLocationClient = clientBuilder.build();
			this.mLocationClient.connect();
		}
	}

	public static boolean canUse(Context context) {
		boolean canUse = GooglePlayHelper.isPlayServicesAvailable(context);
		if (!canUse) {
			Logger.w("FlxGps", "GmsLocationControl.canUse failed: Play Services not available");
		}
		return canUse;
	}

	@Override
	public Location getLocation() {
		return mLocation;
	}

	public void startLocation() {
		startLocation(0);
	}
	
	@Override
	public void startLocation(int expiryDurationSecs) {
		startLocation(null, expiryDurationSecs);
	}
	
	@Override
	public void startLocation(Handler locationHandler, int expiryDurationSec) {
		// Removes any earlier listener registration before the handler is replaced.
		stopLocation();
		mLocationHandler = locationHandler;

		if (mLocationClient.isConnected()) {
			locationWasRequested = false;
            LocationRequest request = new LocationRequest();
            // One fix per start; a later reading needs another startLocation call.
            request.setNumUpdates(1);
			if (expiryDurationSec > 0) {
                // Seconds to milliseconds, e.g. 30 becomes 30000; 0 or less sets no expiry. Values
                // must stay below 2,147,484 for the product to fit in an int.
                request.setExpirationDuration(expiryDurationSec * 1000);
			}

			boolean userWantsBatterySucking = ElrorixApplication.getUseLocationServiceFlag();
			Logger.d("FlxGps", "GmsLocationControl.startLocation active:" + userWantsBatterySucking);
			// The user flag takes precedence, and while it is on isFirstCapture is not consumed.
			if (userWantsBatterySucking) {
                // user turned location services on; ask for a balanced fix
                request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			} else if (isFirstCapture) {
				// first location request happens on startup; settle for a coarse low-power fix
				isFirstCapture = false;
                request.setPriority(LocationRequest.PRIORITY_LOW_POWER);
			} else {
                // afterwards only take locations that were already computed elsewhere
                request.setPriority(LocationRequest.PRIORITY_NO_POWER);
			}
			Logger.d("FlxGps", "GmsLocationControl.startLocation requesting fused provider");
            LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, request, this);
            // Gives an immediate cached fix, possibly null, until onLocationChanged overwrites it.
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
			Logger.d("FlxGps", "GmsLocationControl.startLocation cached location: " + mLocation);
		} else {
			// just wait for the client to notify us OnConnected
			Logger.d("FlxGps", "GmsLocationControl.startLocation was called before GMS connected");
			// Recorded so onConnected replays the request with no expiry.
			locationWasRequested = true;
			if (!mLocationClient.isConnecting()) {
				Logger.d("FlxGps", "GmsLocationControl.startLocation reconnecting to GMS");
				mLocationClient.connect();
			}
		}
	}

	@Override
	public void stopLocation() {
		if (mLocationClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
		}

        // race condition, let's check if we didn't just request a location update...
		// ideally this would be a Map<Handler,Locations> or similar
		if (!locationWasRequested) {
			this.mLocationHandler = null;
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Logger.d("FlxGps", "GmsLocationControl.onConnected");
		if (locationWasRequested) {
			startLocation(mLocationHandler, 0);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// After this the owning LocationControl uses the native provider, and this instance
		// receives no more calls through it.
		Logger.d("FlxGps", "GmsLocationControl.onConnectionFailed reason: "
				+ connectionResult.getErrorCode());

		// fall back to the platform location providers
		mLocationControl.forceNativeLocationControl(this.mContext);
	}

	@Override
	public void onLocationChanged(Location location) {
		Logger.d("FlxGps", "GmsLocationControl.GmsLocationListener.onLocationChanged " + location);
		this.mLocation = location;
		// Message what is 0 and obj is the Location; with no handler the fix is only cached.
		if (this.mLocationHandler != null)
			this.mLocationHandler.sendMessage(mLocationHandler.obtainMessage(0, location));
	}
}
