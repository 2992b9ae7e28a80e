/*
 * Wraps the platform LocationManager to fetch a one-off last known position and to stream later
 * fixes to a single LocationChangeListener. The constructor runs requestLocation at once, which
 * registers this object for updates from the network provider and, if that gave no cached fix,
 * from GPS. Platform callbacks then reach onLocationChanged, which forwards them. Although it
 * extends Service, it is built directly with a caller's Context, and that context backs every
 * system call and the settings dialog. Registrations stay active until stopListening removes them.
 */
package lat.fandango.framework.app.common.util;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import net.elrorix.android.R;

public class GPSTracker extends Service implements LocationListener {

    public final Context mContext;
    /**
     * Receives every fix from onLocationChanged; it may be null, in which case fixes are dropped.
     */
    public LocationChangeListener listener;
    public boolean isGpsEnabled = false;
    public boolean isNetworkEnabled = false;
    public boolean canGetLocation = false;
    public Location lastLocation;
    /**
     * Minimum movement of 1 metre and minimum interval of 60 000 ms (one minute) between update
     * callbacks.
     */
    public static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1;
    public static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;
    public LocationManager locationManager;

    public interface LocationChangeListener{
        void onLocationChanged(Location newLocation);
    }

    public interface LocationIgnoreListener{
        void onLocationIgnored();
    }

    public GPSTracker(Context context, LocationChangeListener listener) {
        this.mContext = context;
        this.listener = listener;
        requestLocation();
    }

    public Location requestLocation() {
        // Cleared first so that a call finding no provider, no permission or no cached fix returns
        // null rather than an earlier position.
        lastLocation = null;
        try {
            locationManager = (LocationManager) mContext
                    .getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With neither provider on, nothing is registered and canGetLocation is left as it
            // was, so it stays true after an earlier successful call.
            if (!isGpsEnabled && !isNetworkEnabled) {

            } else {
                this.canGetLocation = true;

                // Without fine-location permission nothing is registered and null is returned;
                // hasLocationPermission lets callers check this first.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                }else{
                    // Network is tried first; GPS below is registered only when the network
                    // provider gave no cached fix, so both providers can end up registered.
                    if(isNetworkEnabled) {
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        Log.d("Network", "Network");
                        if (locationManager != null) {
                            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (lastLocation != null) {
                                double latitude = lastLocation.getLatitude();
                                double longitude = lastLocation.getLongitude();
                            }
                        }
                    }

                    if (isGpsEnabled) {
                        if(lastLocation == null) {
                            locationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                            Log.d("GPS Enabled", "GPS Enabled");
                            if (locationManager != null) {
                                lastLocation = locationManager
                                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                if (lastLocation != null) {
                                    double latitude = lastLocation.getLatitude();
                                    double longitude = lastLocation.getLongitude();
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception is only printed; the method still returns whatever lastLocation held
            // when it was thrown.
            e.printStackTrace();
        }

        return lastLocation;
    }

    public boolean hasLocationPermission(){
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void showSettingsDialog() {
        // Same dialog with no ignore callback, so dismissing it notifies no one.
        showLocationDisabledDialog(null);
    }

    public void stopListening(){
        // removeUpdates is guarded by the same permission check as registration, and it is skipped
        // when no LocationManager was obtained.
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if(listener != null){
            listener.onLocationChanged(location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public boolean checkGpsEnabled(){
        // Overwrites canGetLocation with the GPS state alone, ignoring the network provider; this
        // relies on requestLocation having already set locationManager.
        canGetLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return canGetLocation;
    }

    /**
     * Shows a dialog offering the location settings screen, so mContext must be able to host a
     * dialog, such as an Activity. Ignoring it cancels the dialog and notifies ignoreListener if
     * one is given, while the settings button only launches the settings activity.
     */
    public void showLocationDisabledDialog(final LocationIgnoreListener ignoreListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.msg_location_disable_title));
        builder.setMessage(mContext.getString(R.string.msg_location_disable_msg));
        builder.setNegativeButton(mContext.getString(R.string.txt_ignore), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if(ignoreListener != null){
                    ignoreListener.onLocationIgnored();
                }
            }
        });

        builder.setPositiveButton(mContext.getString(R.string.txt_configuration), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent =  new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getContext(GPSTracker.this).startActivity(intent);
            }
        });
        builder.show();

    }

    public static Context getContext(GPSTracker gpsTracker){
        return gpsTracker.mContext;
    }
}
