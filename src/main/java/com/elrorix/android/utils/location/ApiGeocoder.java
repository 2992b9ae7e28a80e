/*
 * Geocodes by querying LocationDao for coordinates or a place name, and turns each returned
 * Location record into an Android Address. Both lookups follow the same path and return null, not
 * an empty list, when the DAO gives null or no rows.
 */
package com.elrorix.android.utils.location;

import android.location.Address;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.LocationDao;
import net.elrorix.android.model.Location;

public class ApiGeocoder implements Geocoder {
	public ApiGeocoder() {

	}

	@Override
	public List<Address> getFromLocation(double latitude,
			double longitude) throws DaoException {
		List<Address> addresses = new ArrayList<Address>(0);
		List<Location> locations = LocationDao.getLocations(latitude, longitude);

		// Empty or null results turn the list into null, so callers must test for null before
		// reading its size.
		if (locations != null && locations.size() != 0) {
			for (Location location : locations) {
				addresses.add(convertLocationToAddress(location));
			}
		} else {
			addresses = null;
		}
		
		return addresses;
	}

	@Override
	public List<Address> getFromLocationName(String locationName)
			throws IOException, DaoException {
		List<Address> addresses = new ArrayList<Address>(0);
		List<Location> locations = LocationDao.getLocations(locationName);
		
		if (locations != null && locations.size() != 0) {
			for (Location location : locations) {
				addresses.add(convertLocationToAddress(location));
			}
		} else {
			addresses = null;
		}
		
		return addresses;
	}
	
	private Address convertLocationToAddress(Location location) {
		Address address = new Address(Locale.getDefault());
		address.setLocality(location.city);			// city
		address.setAdminArea(location.stateCode);	// state code
		address.setCountryName(location.country);	// country
		address.setCountryCode(location.countryCode);	// countryCode
		address.setPostalCode(location.zip);		// zip / postal code
		address.setLatitude(location.latitude);
		address.setLongitude(location.longitude);
		address.setAddressLine(1, location.city + ", " + location.stateCode + " " + location.zip);	// composite address line
		return address;
	}
}
