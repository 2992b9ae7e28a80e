/*
 * Chooses a location provider and a geocoder at construction and fronts them for the app: location
 * reads and start/stop calls go to the GMS or native provider, or to a no-op dummy when the
 * permission check fails. Reads prefer either the user's manually set location or the live
 * reading, depending on the app-wide location-service flag. Geocoding runs through
 * mThreadHelper.invokeLater and answers through Handler messages. Hits are cached in two ten-entry
 * LRU caches. An IOException from the native geocoder switches to the API geocoder for good and
 * retries the lookup.
 */
package com.elrorix.android.utils.location;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.util.LruCache;

import com.elrorix.android.utils.F;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.PermissionHelper;
import com.elrorix.android.utils.ThreadHelper;
import com.google.android.gms.maps.LocationSource;

import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.DaoException;

public final class LocationControl implements LocationProvider {

    private ThreadHelper mThreadHelper;
    private Context mContext;

	private Geocoder mGeocoder;
	/**
	 * Can be replaced after construction by forceNativeLocationControl, which GmsLocationProvider
	 * calls when its client fails to connect.
	 */
	private LocationProvider mLocationProvider;
	/**
	 * Returned when the permission check fails; its methods do nothing and its getLocation gives
	 * null.
	 */
	private LocationProvider mLocationProviderDummy;

	
	/** Zip or args passed to setUserLocation() */
	private Location mUserLocation;
	private String mUserPostalCode;

    /**
     * Constructor for Dagger.
     *
     * @param context the Context to use to get system services.
     */
    public LocationControl(final Context context, ThreadHelper th) {
    	mContext = context;
    	mThreadHelper = th;
    	mLocationProviderDummy = new DummyLocationProvider();
    	if (GmsLocationProvider.canUse(context)) {
    		Logger.d("FlxGps", "LocationControl starting GMS location services");
    		mLocationProvider = new GmsLocationProvider(context, this);
    	} else {
    		Logger.d("FlxGps", "LocationControl starting native location services");
    		mLocationProvider = new NativeLocationProvider(context);
    	}

    	if (!F.FORCE_API_GEOCODER && android.location.Geocoder.isPresent()) {
    		Logger.d("FlxGps", "LocationControl using Android native geocoder");
    		mGeocoder = new NativeGeocoder(context);
    	} else {
    		Logger.d("FlxGps", "LocationControl using Elrorix API geocoder");
    		mGeocoder = new ApiGeocoder();
    	}
        // LruCache counts entries by default, so each cache holds at most ten lookups before it
        // evicts the least recently used one.
        mGeocodeLocationsCache = new LruCache<Location, Address>(10);
        mGeocodeStringCache = new LruCache<String, List<Address>>(10);
    }

    /**
     * Later calls delegate to the new NativeLocationProvider, and the previous provider object
     * gets no further calls from here.
     */
    public void forceNativeLocationControl(Context context) {
		Logger.d("FlxGps", "LocationControl.forceNativeLocationControl");
		mLocationProvider = new NativeLocationProvider(context);
	}

	/**
	 * Replacing mGeocoder is permanent for this instance: both geocoding methods call this after a
	 * native IOException, and every later lookup then uses ApiGeocoder.
	 */
	public void forceApiGeocoder() {
		Logger.d("FlxGps", "LocationControl.forceNativeGeocoder");
		mGeocoder = new ApiGeocoder();
	}

	private LocationProvider getLocationProvider() {
		// This is checked on every call, so the choice between the real provider and the dummy
		// follows the current result of hasLocationPermission.
		if(PermissionHelper.hasLocationPermission(mContext))
			return mLocationProvider;
		else
			return mLocationProviderDummy;
	}

	public void setUserLocation(double latitude, double longitude, String zip) {
		// A (0,0) pair clears the user location, but because the zip is stored only in the else
		// branch, the previous postal code stays in place.
		if (latitude == 0 && longitude == 0) {
			mUserLocation = null;
		} else {
			mUserLocation = new Location("user");
			mUserLocation.setLatitude(latitude);
			mUserLocation.setLongitude(longitude);
			mUserPostalCode = zip;
		}
	}
	
	/**
	 * Returns the location reported by the active location provider.
	 */
	public Location getCurrentRealLocation() {
		return getLocationProvider().getLocation();
	}
	
	/**
	 * Returns the provider location when location services are enabled and
	 * a non-(0,0) reading is available; otherwise the user's chosen location.
	 */
	public Location getCurrentRealThenUserLocation() {
		Location realLocation = getLocationProvider().getLocation();
		// Either coordinate being non-zero counts as a reading, so (0,5) is returned, while
		// exactly (0,0) falls back to mUserLocation, which may be null.
		if (ElrorixApplication.getUseLocationServiceFlag() && realLocation != null
				&& (realLocation.getLatitude() != 0 || realLocation.getLongitude() != 0)) {
			return realLocation;
		} else {
			return mUserLocation;
		}
	}

	public Location getCurrentUserThenRealLocation () {

		// The user location wins only when isUserLocation holds; otherwise the provider reading is
		// returned, and it may be null.
		return (isUserLocation()) ? mUserLocation : getLocationProvider().getLocation();
	}

	private final LruCache<Location, Address> mGeocodeLocationsCache;

	public void getGeocodedLocation(final Location location, final Handler successHandler, final Handler errorHandler) {

		// Null or (0,0) input answers at once with an empty message whose obj is null;
		// successHandler must be non-null on every path.
		if (location == null || (location.getLatitude() == 0 && location.getLongitude() == 0)) {
		    successHandler.sendEmptyMessage(0);
		} else {
		    final Address hitAddress = mGeocodeLocationsCache.get(location);
		    // A cache hit is answered synchronously, before this method returns, whereas a miss is
		    // answered later from the Runnable.
		    if (hitAddress != null)
			successHandler.sendMessage(successHandler.obtainMessage(0, hitAddress));
		    else {
			mThreadHelper.invokeLater(new Runnable() {
			    @Override
			    public void run() {
				try {
				    final List<Address> addressAry = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude());
				    if (addressAry != null && addressAry.size() > 0) {
					final Address address = addressAry.get(0);
					// Only the first address is cached and sent.
					mGeocodeLocationsCache.put(location, address);
					successHandler.sendMessage(successHandler.obtainMessage(0, address));
				    }
				    else
					successHandler.sendEmptyMessage(0);
				} catch (IOException ie) {
				    Logger.e("FlxGps", "LocationControl.getGeocodedLocation IOException", ie);
				    // In effect there is at most one retry per instance: after forceApiGeocoder,
				    // mGeocoder is no longer a NativeGeocoder, so a second IOException goes to
				    // errorHandler.
				    if (mGeocoder instanceof NativeGeocoder) {
					Logger.d("FlxGps", "LocationControl.getGeocodedLocation trying again as API");
					forceApiGeocoder();
					getGeocodedLocation(location, successHandler, errorHandler);
				    } else if (errorHandler != null) {
					errorHandler.sendMessage(errorHandler.obtainMessage(0, ie));
				    }
				} catch (DaoException de) {
				    Logger.e("FlxGps", "LocationControl.getGeocodedLocation DaoException", de);
				    // DaoException is not retried; with a null errorHandler it is only logged, and
				    // the caller gets no message.
				    if (errorHandler != null)
					errorHandler.sendMessage(errorHandler.obtainMessage(0, de));
				}
			    }
			}, "getGeocodedLocation");
		    }
		}

	}

    private final LruCache<String, List<Address>> mGeocodeStringCache;

    public void getGeocodedLocations (final String p_location, final Handler updateHandler, final Handler p_errorHandler) {

		// Null or empty text answers at once with an empty message. Otherwise hits and misses work
		// as in getGeocodedLocation, but the whole address list is cached and sent, keyed by the
		// exact string.
		if (p_location == null || "".equals(p_location))
		    updateHandler.sendEmptyMessage(0);
		else {
		    final List<Address> hitList = mGeocodeStringCache.get(p_location);
		    if (hitList != null)
			updateHandler.sendMessage(updateHandler.obtainMessage(0, hitList));
		    else {
			mThreadHelper.invokeLater(new Runnable() {
			    @Override
			    public void run() {
				try {
				    final List<Address> addressAry = mGeocoder.getFromLocationName(p_location);
				    if (addressAry != null && addressAry.size() > 0) {
					mGeocodeStringCache.put(p_location, addressAry);
					updateHandler.sendMessage(updateHandler.obtainMessage(0, addressAry));
				    } else
					updateHandler.sendEmptyMessage(0);
				} catch (IOException ie) {
				    Logger.e("FlxGps", "LocationControl.getGeocodedLocations IOException", ie);
				    if (mGeocoder instanceof NativeGeocoder) {
					Logger.d("FlxGps", "LocationControl.getGeocodedLocations trying again as API");
					forceApiGeocoder();
					getGeocodedLocations(p_location, updateHandler, p_errorHandler);
				    } else if (p_errorHandler != null) {
					p_errorHandler.sendMessage(p_errorHandler.obtainMessage(0, ie));
				    }
				} catch (DaoException de) {
				    Logger.e("FlxGps", "LocationControl.getGeocodedLocations DaoException", de);
				    if (p_errorHandler != null)
					p_errorHandler.sendMessage(p_errorHandler.obtainMessage(0, de));
				}
			    }
			}, "getGeocodedLocations");
		    }
		}
    }
    
    /**
     * Joins the address lines into one display string, skipping empty lines,
     * a leading street-number line and bare country codes.
     */
    public static String getLocationDisplay(Address address) {
    	if (address == null) {
    		return "";
    	} else {
    		StringBuilder locationBuilder = new StringBuilder();
            Pattern pattern = Pattern.compile("[0-9]+");
    		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
    			String addressLine = address.getAddressLine(i);
    			if (addressLine != null // line 0 is the geocoder's guess at the address, so it can be presumed to either be an address or a junk summary line
    					&& !(i == 0	&& addressLine.length() > 0 && pattern.matcher(addressLine.substring(0, 1)).matches())
    					&& addressLine.length() != 0
    					&& !addressLine.contentEquals("UK") // strip country codes
    					&& !addressLine.contentEquals("USA")
    					&& !addressLine.contentEquals("CAN")
    					) {
    				if (locationBuilder.length() > 0) {
    					locationBuilder.append(", ");
    				}
    				locationBuilder.append(addressLine);
    			}
    		}
    		return locationBuilder.toString();
    	}
    }
    

	public static boolean isReliableProviderEnabled(Context context) {
		// A null context counts as enabled; otherwise the result is true only if at least one
		// enabled provider other than passive exists, so an empty list gives false.
		if (context == null) {
			return true;
		} else if (!PermissionHelper.hasLocationPermission(context)) {
			return false;
		} else {
	    	LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	    	List<String> providers = lm.getProviders(true);
	        for (String provider : providers) {
	            if ("passive".equals(provider)) {
	                continue;
	            } else {
	                return true;
	            }
	        }
		}
		return false;
	}

	public static boolean canStartLocationSettings(Context context) {
    	// Gives true when at least one activity resolves the location-source settings intent, so
    	// callers can test before starting it.
    	return context.getPackageManager().queryIntentActivities(
    			new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	public String getUserPostalCode() {
		return mUserPostalCode;
	}
	
	public boolean isUserLocation() {
		// Needs both coordinates non-zero, which is stricter than the either-non-zero test in
		// getCurrentRealThenUserLocation, and needs the location-service flag off.
		return !ElrorixApplication.getUseLocationServiceFlag()
		&& mUserLocation != null
		&& mUserLocation.getLatitude() != 0
		&& mUserLocation.getLongitude() != 0;
	}

    @Override
    public Location getLocation() {
        // Through the LocationProvider interface this object prefers the user location, while
        // start and stop go to whichever provider getLocationProvider picks at that moment.
        return getCurrentUserThenRealLocation();
    }

    @Override
    public void startLocation(int expiryDurationSecs) {
        getLocationProvider().startLocation(expiryDurationSecs);
    }

    @Override
    public void startLocation(Handler locationHandler, int expiryDurationSec) {
        getLocationProvider().startLocation(locationHandler, expiryDurationSec);
    }

    @Override
    public void stopLocation() {
        getLocationProvider().stopLocation();
    }

    /** Adapts the current location provider to a maps LocationSource. */
    public LocationSource getLocationSource() { return new LocationSource() {
        @Override public void activate(final OnLocationChangedListener onLocationChangedListener) {
            // new Handler(Callback) binds to the calling thread's Looper, so activate must run on
            // a Looper thread. msg.obj is cast to Location, matching the messages
            // GmsLocationProvider sends, and an expiry of 0 sets no expiration there.
            getLocationProvider().startLocation(new Handler(new Handler.Callback() {
                @Override public boolean handleMessage(final Message msg) {
                    final Location l = (Location) msg.obj;
                    onLocationChangedListener.onLocationChanged(l);
                    return true;
                }
            }), 0);
        }

        @Override public void deactivate() {
            getLocationProvider().stopLocation();
        }
    }; }
}
