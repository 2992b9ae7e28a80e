/*
 * Wraps the platform Geocoder, capping reverse lookups at one address and name lookups at five.
 */
package com.elrorix.android.utils.location;

import android.content.Context;
import android.location.Address;

import java.io.IOException;
import java.util.List;

/**
 * Note: getFromLocation() methods must be called on a worker thread.
 */
public class NativeGeocoder implements Geocoder {

	private final android.location.Geocoder mGeocoder;
	
	public NativeGeocoder(Context context) {
		mGeocoder = new android.location.Geocoder(context);
	}

	@Override
	public List<Address> getFromLocation(double latitude,
			double longitude) throws IOException {
		// LocationControl keeps only the first address, so one result is all it needs.
		return mGeocoder.getFromLocation(latitude, longitude, 1);
	}

	@Override
	public List<Address> getFromLocationName(String location)
						throws IOException {
		return mGeocoder.getFromLocationName(location, 5);
	}
}
