/*
 * Contract shared by NativeGeocoder and ApiGeocoder for coordinate and place-name lookups, which
 * LocationControl switches between.
 */
package com.elrorix.android.utils.location;

import android.location.Address;

import java.io.IOException;
import java.util.List;

import net.elrorix.android.data.DaoException;

public interface Geocoder {

	public List<Address> getFromLocation(double latitude, double longitude) throws IOException, DaoException;
	public List<Address> getFromLocationName(String locationName) throws IOException, DaoException;
}
