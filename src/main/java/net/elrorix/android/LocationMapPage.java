/*
 * Shows the location currently in use on a map and lets the user replace it with a typed place.
 * onResume sets the zoom and posts a message whose handler runs updatePage, which picks stored or
 * current coordinates and has showCurrentLocation center the map on one marker. The Go button and
 * the keyboard action both run locationSelection, which queries LocationDao on a new thread and
 * posts the list to locationSelectionHandler. That handler keeps the list in the locations field,
 * which onCreateDialog reads when it builds the choices dialog.
 */
package net.elrorix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrorix.android.activity.common.DecoratedSherlockMapActivity;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.Logger;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.regex.Pattern;

import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.LocationDao;
import net.elrorix.android.model.Location;

/**
 * Map-based location picker. A typed query is resolved on a worker thread through LocationDao. The
 * chosen place is stored in ElrorixApplication, and the activity finishes with RESULT_OK. A
 * marker is drawn at the stored or current position.
 */
public class LocationMapPage extends DecoratedSherlockMapActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Matches a coordinate pair in parentheses, separated by a comma and exactly one space, such
     * as "(40.71, -74.01)"; each number is optional, so "(, )" also matches.
     */
    private Pattern geoPointPattern = Pattern.compile("[(][-+]?[0-9]*\\.?[0-9]*[,] [-+]?[0-9]*\\.?[0-9]*[)]");
    private TextView mLocationLabel;
    private EditText mLocationText;
    private Timer timer;
    private TextView locationView;
    private MapView mapView;
    private MapController mapController;
    private Button mGoButton;
    /**
     * Latest lookup results, set by locationSelectionHandler before the choices dialog is built;
     * that dialog's item listener reads it again, so a tapped row index maps straight into this
     * list.
     */
    private ArrayList<Location> locations;

    /**
     * Applied on every onResume, so the map returns to this zoom each time the screen comes back.
     */
    private static final int MAP_ZOOM_DEFAULT = 16;

    private static final int DIALOG_NETWORK_FAIL = 1;
    private static final int DIALOG_LOCATION = 2;
    private static final int DIALOG_LOCATION_CHOICES = 3;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so handleMessage touches views there rather than on the lookup thread.
     */
    private Handler locationSelectionHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The worker posts only non-null lists, so msg.obj is never null here.
            LocationMapPage.this.locations = (ArrayList<Location>) msg.obj;
            // No matches: only a hint is shown and nothing is stored.
            if (LocationMapPage.this.locations.isEmpty()) {
                Toast marker = Toast.makeText(
                        LocationMapPage.this.getApplicationContext(),
                        "Please type a more specific location and try again",
                        Toast.LENGTH_SHORT);
                marker.show();
            } else if (LocationMapPage.this.locations.size() == 1) {
                // A single match is accepted without asking. The location service flag is turned
                // off so that updatePage reads these user values next time, and the activity
                // returns RESULT_OK with its starting intent.
                Location location = LocationMapPage.this.locations.get(0);
                ElrorixApplication.setUserLatitude(location.latitude);
                ElrorixApplication.setUserLongitude(location.longitude);
                ElrorixApplication.setUserZip(location.zip);
                ElrorixApplication.setUserCity(location.city);
                ElrorixApplication.setUserLocation(getLocationItemDisplay(location));
                ElrorixApplication.setUseLocationServiceFlag(false);
                ElrorixApplication.setLocationPolicy(0);
                setResult(RESULT_OK, getIntent());
                finish();
            } else if (LocationMapPage.this.locations.size() > 1) {
                // A result that arrives after finish() has been called opens no dialog.
                if (!isFinishing()) {
                    // A list left by Back is still cached; removing it rebuilds it from these results.
                    removeDialog(DIALOG_LOCATION_CHOICES);
                    showDialog(DIALOG_LOCATION_CHOICES);
                }
            }
        }
    };

    /**
     * Runs updatePage on the main thread; the loading dialog is opened and removed within this one
     * call, around the synchronous update.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message message) {
            Logger.d("FlxMain", "LocationPage.updateHandler");
            showDialog(DIALOG_LOCATION);
            updatePage();
            removeDialog(DIALOG_LOCATION);
        }
    };

    /**
     * Binds views and listeners once per instance; the map controller and the shown location are
     * set in onResume instead, so they refresh whenever the screen returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_map_page);
        createActionBar();
        setActionBarTitle(R.string.settings_location_header);
        mLocationLabel = (TextView) findViewById(R.id.location_label);
        mLocationText = (EditText) findViewById(R.id.location_text);
        mLocationLabel.setText("?");
        mLocationText.setHint(getResources().getString(R.string.location_field_hint));
        mLocationText.setOnEditorActionListener(this);

        locationView = (TextView) findViewById(R.id.locationView);
        mapView = (MapView) findViewById(R.id.mapView);

        // The MapView's own zoom control view is hosted in the zoomView layout slot.
        LinearLayout zoomLayout = (LinearLayout) findViewById(R.id.zoomView);
        View zoomView = mapView.getZoomControls();
        zoomLayout.addView(zoomView);

        mGoButton = (Button) findViewById(R.id.locationPageButtonGo);
        mGoButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Created only when absent, so repeated resumes reuse one Timer; onDestroy cancels it and
        // clears the field.
        if (timer == null) {
            timer = new Timer();
        }
        // Fetched before the posted update runs, because showCurrentLocation calls setCenter on
        // it.
        mapController = mapView.getController();
        mapController.setZoom(MAP_ZOOM_DEFAULT);
        mapView.displayZoomControls(true);
        Trackers.instance().track("/showtimes/location", "Movie - ");
        // Posted rather than called, so updatePage runs from the main thread's queue after
        // onResume returns.
        updateHandler.sendEmptyMessage(0);
    }

    /**
     * Any editor action starts a lookup; returning false reports the action as not consumed, so
     * default handling still happens.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        locationSelection();
        return false;
    }

    /**
     * Reads the text, the pattern match and the current coordinates on the main thread, then
     * passes them as final locals to a new thread for the blocking DAO call. Each call starts its
     * own thread, so two quick submissions run two lookups, and each result reaches the handler
     * separately.
     */
    private void locationSelection() {
        final String query = mLocationText.getText().toString().trim();
        final boolean isGeoPointMatched = this.geoPointPattern.matcher(query).matches();
        final double latitude = ElrorixApplication.getCurrentLatitude();
        final double longitude = ElrorixApplication.getCurrentLongitude();

        Thread thread = new Thread() {
            public void run() {
                try {
                    ArrayList<Location> locations;
                    // A coordinate-pair query looks up by the current coordinates captured above;
                    // any other text is searched as a place name.
                    if (isGeoPointMatched) {
                        locations = LocationDao.getLocations(latitude, longitude);
                    } else {
                        locations = LocationDao.getLocations(query);
                    }
                    // A null list posts nothing, and a DaoException is only logged, so in both
                    // cases the screen stays unchanged with no message.
                    if (locations != null) {
                        Message m = Message.obtain();
                        m.obj = locations;
                        locationSelectionHandler.sendMessage(m);
                    }
                } catch (DaoException de) {
                    Logger.e("FlxMain", "problem retrieving location", de);
                }
            }
        };
        thread.start();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.locationPageButtonGo:
                locationSelection();
                break;
            default:
                break;
        }
    }

    /**
     * The Activity caches each dialog by id until removeDialog. The choices dialog is removed
     * before each showing, so showDialog rebuilds the list from fresh results.
     */
    public Dialog onCreateDialog(int id) {
        Dialog dialog;
        ProgressDialog pDialog;
        AlertDialog.Builder alertBuilder;
        switch (id) {
            // Retry posts the same message onResume sends, which redraws the shown location rather
            // than repeating a lookup; setCancelable(false) means only a button closes this
            // dialog.
            case DIALOG_NETWORK_FAIL:
                alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setMessage("The network connection failed. Press Retry to make another attempt.");
                alertBuilder.setTitle("Network Error");
                alertBuilder.setCancelable(false);
                alertBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        updateHandler.sendEmptyMessage(0);
                    }
                });
                alertBuilder.setNegativeButton(getResources().getString(R.string.label_cancel), null);
                dialog = alertBuilder.create();
                break;
            case DIALOG_LOCATION:
                pDialog = new ProgressDialog(this);
                pDialog.setMessage(getResources().getString(R.string.loading));
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(true);
                pDialog.setCanceledOnTouchOutside(true);
                dialog = pDialog;
                break;
            case DIALOG_LOCATION_CHOICES:
                alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle("Select a Location");

                // One row per result, labelled by getLocationItemDisplay, so row index equals list
                // index.
                CharSequence[] locationItems = new CharSequence[this.locations.size()];
                for (int i = 0; i < this.locations.size(); i++) {
                    Location location = this.locations.get(i);
                    locationItems[i] = this.getLocationItemDisplay(location);
                }

                alertBuilder.setItems(locationItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the same fields as the single-result path in
                        // locationSelectionHandler, then finishes with RESULT_OK.
                        Location location = locations.get(which);
                        ElrorixApplication.setUserLatitude(location.latitude);
                        ElrorixApplication.setUserLongitude(location.longitude);
                        ElrorixApplication.setUserZip(location.zip);
                        ElrorixApplication.setUserCity(location.city);
                        ElrorixApplication.setUserLocation(getLocationItemDisplay(location));
                        ElrorixApplication.setUseLocationServiceFlag(false);
                        setResult(RESULT_OK, getIntent());
                        ElrorixApplication.setLocationPolicy(0);
                        LocationMapPage.this.finish();
                    }
                });

                alertBuilder.setNegativeButton(getResources().getString(R.string.label_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Discards the cached dialog so the next result set builds a fresh
                                // list.
                                LocationMapPage.this.removeDialog(DIALOG_LOCATION_CHOICES);
                            }
                        });

                dialog = alertBuilder.create();
                break;
            default:
                pDialog = new ProgressDialog(this);
                pDialog.setMessage(getResources().getString(R.string.loading));
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(true);
                pDialog.setCanceledOnTouchOutside(true);
                dialog = pDialog;
                break;
        }
        return dialog;
    }

    /**
     * Stops the timer, drops its queued tasks and clears the field so a later onResume would
     * create a new one.
     */
    public void onDestroy() {
        Logger.d("FlxMain", "LocationPage.onDestroy");
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = null;
    }

    /**
     * With the location service flag on, the device's current position and label are shown.
     * Otherwise the user-stored ones are used, unless both coordinates are exactly 0.0, which this
     * code treats as unset and replaces with the current position.
     */
    private void updatePage() {
        double latitude;
        double longitude;
        String location;
        if (ElrorixApplication.getUseLocationServiceFlag()) {
            latitude = ElrorixApplication.getCurrentLatitude();
            longitude = ElrorixApplication.getCurrentLongitude();
            location = ElrorixApplication.getCurrentLocationDisplay();
        } else {
            latitude = ElrorixApplication.getUserLatitude();
            longitude = ElrorixApplication.getUserLongitude();
            location = ElrorixApplication.getUserLocation();
            if (latitude == 0.0 && longitude == 0.0) {
                latitude = ElrorixApplication.getCurrentLatitude();
                longitude = ElrorixApplication.getCurrentLongitude();
                location = ElrorixApplication.getCurrentLocationDisplay();
            }
        }
        showCurrentLocation(latitude, longitude, location);
    }

    private void showCurrentLocation(double latitude, double longitude, String location) {
        // Both coordinates at exactly 0.0 mean no position is known: only a toast is shown, and
        // the map keeps its last center and marker.
        if (latitude == 0.0 && longitude == 0.0) {
            Toast marker = Toast.makeText(getApplicationContext(),
                    "Please enable a My Location source in system settings", Toast.LENGTH_SHORT);
            marker.show();
        } else {
            NumberFormat bd = NumberFormat.getInstance();
            bd.setMaximumFractionDigits(4);
            try {
                mLocationLabel.setText(location);
                // GeoPoint takes integer microdegrees: 40.7128 becomes 40712800, and the int cast
                // truncates toward zero.
                GeoPoint geoPoint = new GeoPoint((int) (1e6 * latitude), (int) (1e6 * longitude));
                mapController.setCenter(geoPoint);
                TheaterItemizedOverlay locationOverlays = new TheaterItemizedOverlay(this,
                        getResources().getDrawable(R.drawable.current_location));
                OverlayItem locationOverlay = new OverlayItem(geoPoint, "Current Location", null);
                locationOverlays.addOverlay(locationOverlay);
                // Clearing the overlays first leaves exactly one marker, so repeated updates never
                // stack markers.
                List<Overlay> overlays = mapView.getOverlays();
                overlays.clear();
                overlays.add(locationOverlays);
                mapView.invalidate();
                locationView.setVisibility(View.GONE);
            } catch (Exception e) {
                Logger.e("problem retrieving location", e.getMessage());
            }
        }
    }

    /**
     * Joins the non-empty parts as "city, state, zip", then appends the country unless it is
     * "United States". A comma goes before the country only if none is written yet: city "Lyon"
     * with country "France" gives "Lyon, France", while city "Lyon", zip "69001" and country
     * "France" give "Lyon, 69001 France". Null and empty parts are skipped alike, and a location
     * with none set gives "".
     */
    private String getLocationItemDisplay(Location location) {
        StringBuilder locationBuilder = new StringBuilder();
        if (location.city != null && !"".equals(location.city)) {
            locationBuilder.append(location.city);
        }
        if (location.stateCode != null && !"".equals(location.stateCode)) {
            if (locationBuilder.length() > 0) {
                locationBuilder.append(", ");
            }
            locationBuilder.append(location.stateCode);
        }
        if (location.zip != null && !"".equals(location.zip)) {
            if (locationBuilder.length() > 0) {
                locationBuilder.append(", ");
            }
            locationBuilder.append(location.zip);
        }
        if (location.country != null && !"".equals(location.country) && !"United States".equals(location.country)) {
            if (locationBuilder.length() > 0) {
                if (locationBuilder.indexOf(",") < 0) {
                    locationBuilder.append(",");
                }
                locationBuilder.append(" ");
            }
            locationBuilder.append(location.country);
        }
        return locationBuilder.toString();
    }

}
