/*
 * Lets the user replace the location in use by typing a place, and shows the current one as label
 * text. onResume posts a message whose handler runs updatePage, which picks stored or current
 * coordinates and puts the matching label in mLocationLabel. The Go button and the keyboard action
 * both run locationSelection, which queries LocationDao on a new thread and posts the list to
 * locationSelectionHandler. One result is stored at once; several are kept in the locations field
 * for the choices dialog built in onCreateDialog, and a pick is stored the same way before the
 * activity finishes.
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
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.elrorix.android.activity.common.DecoratedSherlockActivity;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.Logger;

import java.util.ArrayList;
import java.util.Timer;
import java.util.regex.Pattern;

import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.LocationDao;
import net.elrorix.android.model.Location;

public class LocationPage extends DecoratedSherlockActivity
		implements View.OnClickListener, TextView.OnEditorActionListener {
	
	/**
	 * Matches a coordinate pair in parentheses, separated by a comma and one space, such as
	 * "(40.71, -74.01)"; each number is optional, so "(, )" also matches.
	 */
	private Pattern geoPointPattern = Pattern.compile("[(][-+]?[0-9]*\\.?[0-9]*[,] [-+]?[0-9]*\\.?[0-9]*[)]");
	private TextView mLocationLabel;
	private EditText mLocationText;
	private Timer timer;
	private Button mGoButton;
	/**
	 * Set by locationSelectionHandler before the choices dialog is shown, and read again by that
	 * dialog's item listener when a row is tapped.
	 */
	private ArrayList<Location> locations;
	
	private static final int DIALOG_NETWORK_FAIL = 1;
	private static final int DIALOG_LOCATION = 2;
	private static final int DIALOG_LOCATION_CHOICES = 3;
	
	/**
	 * Adds no items and does not call the superclass, so the options menu stays empty.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		return true;
    }

	/**
	 * Bound to the main thread's looper, where the activity is built, so the list posted by the
	 * lookup thread is handled where views may be touched.
	 */
	private Handler locationSelectionHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // Never null here, because the worker posts only non-null lists.
            LocationPage.this.locations = (ArrayList<Location>) msg.obj;
            if (LocationPage.this.locations.isEmpty()) {
                Toast marker = Toast.makeText(LocationPage.this.getApplicationContext(), 
                		"Please type a more specific location and try again", 
                		Toast.LENGTH_SHORT);
                marker.show();
            } else if (LocationPage.this.locations.size() == 1) {
                // Exactly one match is accepted without asking: it is stored as the user's
                // location, the location service flag is cleared so updatePage uses these values
                // next time, and RESULT_OK is returned.
                Location location = LocationPage.this.locations.get(0);
                ElrorixApplication.setUserLatitude(location.latitude);
                ElrorixApplication.setUserLongitude(location.longitude);
                ElrorixApplication.setUserZip(location.zip);
                ElrorixApplication.setUserCity(location.city);
                ElrorixApplication.setUserLocation(getLocationItemDisplay(location));
                ElrorixApplication.setUseLocationServiceFlag(false);
                ElrorixApplication.setLocationPolicy(0);
                setResult(RESULT_OK, getIntent());
                finish();
            } else if (LocationPage.this.locations.size() > 1) {
            	// A cached list left behind by Back would otherwise reappear with old rows;
            	// removing it forces onCreateDialog to rebuild from the new results.
            	if (!isFinishing()){
            		// A list left by Back is still cached; removing it rebuilds it from these results.
            		removeDialog(DIALOG_LOCATION_CHOICES);
            		showDialog(DIALOG_LOCATION_CHOICES);
            	}
            }
        }
    };
	
	/**
	 * The loading dialog is opened and removed within this single call, around the synchronous
	 * updatePage.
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
	 * Wires views and listeners once; the shown location is filled in from onResume, so it
	 * refreshes each time the screen returns.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_page);
        createActionBar();
        setActionBarTitle(R.string.settings_location_header);
        mLocationLabel = (TextView) findViewById(R.id.location_label);
        mLocationText = (EditText) findViewById(R.id.location_text);
        mLocationLabel.setText("?");
        mLocationText.setHint(getResources().getString(R.string.location_field_hint));
        mLocationText.setOnEditorActionListener(this);
        
        mGoButton = (Button) findViewById(R.id.locationPageButtonGo);
        mGoButton.setOnClickListener(this);
	}
	
	public void onResume() {
		super.onResume();
		if (timer == null) {
			timer = new Timer();
		}
		Trackers.instance().track("/showtimes/location", null);
		// Posted rather than called, so updatePage runs from the main thread's queue after
		// onResume returns.
		updateHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Any editor action starts a lookup; returning false leaves the action unconsumed for default
	 * handling.
	 */
	@Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
	    locationSelection();
	    return false;
    }
	
	/**
	 * Captures the query, its pattern match and the current coordinates on the main thread as
	 * final locals, then runs the blocking DAO call on a new thread. Every call starts its own
	 * thread, so overlapping lookups each deliver their own result.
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
                    // A coordinate-pair query is looked up by the current coordinates captured
                    // above; other text is searched as a place name.
                    if (isGeoPointMatched) {
                        locations = LocationDao.getLocations(latitude, longitude);
                    } else {
                        locations = LocationDao.getLocations(query);
                    }
                    // A null list or a DaoException leaves the screen unchanged and shows no
                    // message.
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
	
	public Dialog onCreateDialog(int id) {
        Dialog dialog;
        ProgressDialog pDialog;
        AlertDialog.Builder alertBuilder;
        switch (id) {
        	// Retry posts the same message as onResume, which redraws the shown location;
        	// setCancelable(false) means only a button closes it.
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
        		pDialog.setMessage(getResources().getString(
        				R.string.loading));
        		pDialog.setIndeterminate(true);
        		pDialog.setCancelable(true);
        		pDialog.setCanceledOnTouchOutside(true);
        		dialog = pDialog;
        		break;
        	case DIALOG_LOCATION_CHOICES:
        		alertBuilder = new AlertDialog.Builder(this);
        		alertBuilder.setTitle("Select a Location");
                
                // One row per result in list order, so the tapped row index selects the same
                // element below.
                CharSequence[] locationItems = new CharSequence[this.locations.size()];
                for (int i = 0; i < this.locations.size(); i++) {
                	Location location = this.locations.get(i);
                	locationItems[i] = this.getLocationItemDisplay(location);
                }
                
                alertBuilder.setItems(locationItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the same fields as the single-result path, then finishes with
                        // RESULT_OK.
                        Location location = locations.get(which);
                        ElrorixApplication.setUserLatitude(location.latitude);
                        ElrorixApplication.setUserLongitude(location.longitude);
                        ElrorixApplication.setUserZip(location.zip);
                        ElrorixApplication.setUserCity(location.city);
                        ElrorixApplication.setUserLocation(getLocationItemDisplay(location));
                        ElrorixApplication.setUseLocationServiceFlag(false);
                        setResult(RESULT_OK, getIntent());
                        ElrorixApplication.setLocationPolicy(0);
                        LocationPage.this.finish();
                    }
                });
                
                alertBuilder.setNegativeButton(getResources().getString(R.string.label_cancel), 
                		new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Drops the cached dialog so the next set of results builds a fresh list.
						removeDialog(DIALOG_LOCATION_CHOICES);							
					}
     		     });

                dialog = alertBuilder.create();
        		break;
    	   	default:
        		pDialog = new ProgressDialog(this);
        		pDialog.setMessage(getResources().getString(
        				R.string.loading));
        		pDialog.setIndeterminate(true);
        		pDialog.setCancelable(true);
        		pDialog.setCanceledOnTouchOutside(true);
        		dialog = pDialog;
    		break;
        }
        return dialog;
    }
	
	/**
	 * Stops the timer and purges its queued tasks, then clears the field.
	 */
	public void onDestroy() {
		Logger.d("FlxMain", "LocationPage.onDestroy");
		super.onDestroy();
		if (timer !=null) {
			timer.cancel();
			timer.purge();
		}
		timer = null;
	}
	
    /**
     * With the location service flag on, the current position is used; otherwise the user-stored
     * one, falling back to the current position when both stored coordinates are exactly 0.0.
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
    
    /**
     * Coordinates of exactly 0.0 and 0.0 mean no position is known, so a toast is shown and the
     * label keeps its previous text.
     */
    private void showCurrentLocation(double latitude, double longitude, String location) {
        if (latitude == 0.0 && longitude == 0.0) {
        	Toast marker = Toast.makeText(getApplicationContext(), 
        			"Please enable a My Location source in system settings", Toast.LENGTH_SHORT);
        	marker.show();
        } else {
            mLocationLabel.setText(location);
        }
    }
    
    /**
     * Joins the non-empty parts as "city, state, zip" and appends the country unless it is "United
     * States". A comma goes before the country only when none is written yet: "Lyon" with "France"
     * gives "Lyon, France", but adding zip "69001" gives "Lyon, 69001 France".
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
