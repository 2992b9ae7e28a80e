package com.elrorix.android.utils.location;

import android.location.Location;
import android.os.Handler;

/** For when the location permission has not been granted. */
public class DummyLocationProvider implements LocationProvider {

	/**
	 * Always null, so callers fall back or show no location.
	 */
	@Override
	public Location getLocation() { return null; }

	/**
	 * No-ops: a handler passed here never receives a message.
	 */
	@Override
	public void startLocation(int expiryDurationSecs) { }

	@Override
	public void startLocation(Handler locationHandler, int expiryDurationSec) { }

	@Override
	public void stopLocation() { }

}
