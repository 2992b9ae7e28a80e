/*
 * Shows on a map the theaters playing one movie around the user's location. onCreate builds the
 * layout, the timer and the zoom controls. Each onResume rebuilds the movie from intent extras,
 * shows a progress dialog and schedules a timer task. That task runs getTheaters off the UI
 * thread, stores the list in the theaters field and messages updateHandler. On the UI thread,
 * updateHandler either draws the map through updatePage or offers a retry. Dialogs are created on
 * demand in onCreateDialog, and their buttons re-enter the same schedule, load and draw path.
 */
package net.elrorix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrorix.android.activity.common.DecoratedSherlockMapActivity;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.Logger;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.TheaterDao;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Theater;
import net.elrorix.android.util.PostalCodeUtils;

public class MovieMapPage extends DecoratedSherlockMapActivity {

    /**
     * Dialog ids handled by onCreateDialog. DIALOG_ZIP and DIALOG_ZIP_ERROR are reached only
     * through buttons in other dialogs.
     */
    private final static int DIALOG_THEATERS = 1;
    private final static int DIALOG_NETWORK_FAIL = 2;
    private final static int DIALOG_THEATERS_NONE = 3;
    private final static int DIALOG_ZIP = 4;
    private final static int DIALOG_ZIP_ERROR = 5;
    private final static int DIALOG_ZIP_NONE = 6;

    /**
     * Applied on every resume, which resets any zoom the user set earlier.
     */
    private final static int MAP_ZOOM_DEFAULT = 13;

	private Movie movie;
	/**
	 * Assigned when onCreateDialog builds DIALOG_THEATERS. The two progress handlers read it to
	 * decide whether to show or remove that dialog.
	 */
	private ProgressDialog progressDialog;
	/** Timer to schedule (async) page updates */
	private Timer timer;	

	private MapView mapView;
	private MapController mapController;
	/**
	 * Written by the timer thread and read on the UI thread by updateHandler and updatePage. A
	 * null value means the last load failed.
	 */
	private List<Theater> theaters;

    private Handler showProgressHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			// Shows the progress dialog only when none is on screen, so a Retry while it is still
			// up does not stack a second one.
			if ((null == progressDialog || !progressDialog.isShowing()) && !isFinishing()) {
				showDialog(DIALOG_THEATERS);
			}
		}
	};

	private Handler dismissProgressHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			if ((null != progressDialog) && progressDialog.isShowing() && !isFinishing()) {
				// removeDialog discards the managed dialog, so the next
				// showDialog(DIALOG_THEATERS) builds a fresh ProgressDialog and reassigns
				// progressDialog.
				removeDialog(DIALOG_THEATERS);
			}
		}
	};

	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.d("FlxMain", "MyWantToSeePage.updateHandler");
			// A failed load skips updatePage, so the progress dialog stays up behind the failure
			// dialog until Retry reloads or Cancel removes it.
			if (theaters != null) {
				updatePage();
			} else {
			    if (!isFinishing()) {
			    	showDialog(DIALOG_NETWORK_FAIL);
			    }
			}
		}
	};
	
	@Override
	public boolean isRouteDisplayed() {
		// MapActivity requires this answer; no route is drawn here.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("FlxMain", "MovieMapPage.onCreate()");
		setContentView(R.layout.movie_map_page);
        createActionBar();

		timer = new Timer();
		
		mapView = (MapView) findViewById(R.id.mapView);

		LinearLayout zoomLayout = (LinearLayout) findViewById(R.id.zoomView);  
		View zoomView = mapView.getZoomControls();

		zoomLayout.addView(zoomView);
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.d("FlxMain", "MovieMapPage.onResume()");
		// The movie is rebuilt from extras on every resume, so it carries only the fields passed
		// in. Missing string extras become null and missing int extras become 0.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			long movieId = extras.getLong("net.elrorix.android.EXTRA_MOVIE_ID");
			movie = new Movie(movieId);
			
			movie.setProperty("title", extras.getString("title"));
			movie.setProperty("runningTime", extras.getString("runningTime"));
			movie.setProperty("MOVIE_ACTORS_SHORT", extras.getString("MOVIE_ACTORS_SHORT"));
			movie.setProperty("mpaa", extras.getString("mpaa"));
			movie.setProperty("thumbnail", extras.getString("thumbnail"));
			movie.setIntProperty("popcornScore", extras.getInt("popcornScore"));
			movie.setIntProperty("rottenTomatoes", extras.getInt("rottenTomatoes"));
            
            setActionBarTitle(getString(R.string.tabtext_theaters) + " - " + movie.getTitle());
		}
		
		// Pageview tracking
		Trackers.instance().track("/movie/showtimes/map", "Movie Info - " + movie.getProperty("title"));

		// Zoom map
		mapController = mapView.getController();
		mapController.setZoom(MAP_ZOOM_DEFAULT);

		mapView.displayZoomControls(true);

		// Progress is shown before the load is scheduled. It is removed by updatePage or by Cancel
		// in the failure dialog.
		showProgressHandler.sendEmptyMessage(0);
		scheduleUpdatePageTask();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			// cancel stops further tasks and purge drops the cancelled ones from the queue.
			// scheduleUpdatePageTask schedules on this timer, so it must not run after this point.
			timer.cancel();
			timer.purge();
		}
		timer = null;
	}

	@Override
	public Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
		switch (id) {
		case DIALOG_THEATERS:
			// Back or an outside touch cancels this dialog, but that only hides it. The load keeps
			// running, and updatePage still sends its dismiss message.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.loading));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
      		dialog = progressDialog;
      		break;
      		
		case DIALOG_NETWORK_FAIL:
            AlertDialog.Builder networkFailAlert = new AlertDialog.Builder(this);
            networkFailAlert.setMessage("The network connection failed. " +
                    "Press Retry to make another attempt.");
            networkFailAlert.setTitle("Network Error");
            networkFailAlert.setCancelable(true);
            networkFailAlert.setPositiveButton("Retry",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Shows progress again, which is skipped if the first dialog is still
                            // up, then reloads.
                            showProgressHandler.sendEmptyMessage(0);
                            scheduleUpdatePageTask();
                        }
                    });
            networkFailAlert.setNegativeButton(getResources().getString(
                    R.string.label_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Removes the progress dialog that stayed up after the failed load.
                            dismissProgressHandler.sendEmptyMessage(0);
                        }
                    });
            dialog = networkFailAlert.create();
      		break;
      		
		case DIALOG_THEATERS_NONE:
            AlertDialog.Builder noTheatersAlert = new AlertDialog.Builder(this);
            noTheatersAlert.setMessage("No theaters were found for this postal code.");
            noTheatersAlert.setTitle("No Theaters.");
            noTheatersAlert.setCancelable(false);
            noTheatersAlert.setPositiveButton("OK", null);
            dialog = noTheatersAlert.create();
      		break;

        case DIALOG_ZIP:
            final View zipEntryView  = LayoutInflater.from(this).inflate(R.layout.zip_dialog, null);
            zipEntryView.setMinimumWidth(300);
            AlertDialog.Builder enterZipAlert = new AlertDialog.Builder(this);
            enterZipAlert.setView(zipEntryView);
            enterZipAlert.setPositiveButton(R.string.label_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            EditText editText = (EditText) zipEntryView
                                    .findViewById(R.id.zip_edit);
                            // A code the parser rejects comes back null and leads to the error
                            // dialog. An accepted code is stored as the user location and turns
                            // the location service flag off, so getTheaters and updatePage stop
                            // using device coordinates. This reload shows no progress dialog.
                            String cleanZip = PostalCodeUtils.parseZipcodeForShowtimes(editText.getText
                                    ().toString());
                            if (cleanZip != null) {
                                ElrorixApplication.setUserLocation(cleanZip);
                                ElrorixApplication
                                        .setUseLocationServiceFlag(false);
                                scheduleUpdatePageTask();
                            } else {
                                showDialog(DIALOG_ZIP_ERROR);
                            }
                        }
                    });
            enterZipAlert.setNegativeButton(R.string.label_cancel, null);
            dialog = enterZipAlert.create();
      		break;
      		
        case DIALOG_ZIP_ERROR:
            AlertDialog.Builder zipErrorAlert = new AlertDialog.Builder(this);
            zipErrorAlert.setMessage("Invalid Postal Code");
            zipErrorAlert.setTitle("Invalid Postal Code");
            zipErrorAlert.setCancelable(false).setPositiveButton("OK", null);
            dialog = zipErrorAlert.create();
      		break;

        case DIALOG_ZIP_NONE:
            AlertDialog.Builder noZipAlert = new AlertDialog.Builder(this);
            noZipAlert.setTitle("Postal Code Warning");
            noZipAlert
                    .setMessage("Can't detect postal code, please retry or manually enter postal code.");
            noZipAlert.setCancelable(true);
            noZipAlert.setPositiveButton("Retry",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            // Reloads with unchanged location settings and without a progress
                            // dialog.
                            scheduleUpdatePageTask();
                            Logger.d("FlxMain", "retry on emptyzip");
                        }
                    });
            noZipAlert.setNeutralButton("Manual",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            showDialog(DIALOG_ZIP);
                        }
                    });
            noZipAlert.setNegativeButton(getResources().getString(
                    R.string.label_cancel), null);
            dialog = noZipAlert.create();
      		break;
		}

      	// Ids not handled above return null.
      	return dialog;
	}

	/**
	 * Needs the timer created in onCreate. The 100 ms delay starts the load just after the caller
	 * returns, and the result reaches the UI only through updateHandler.
	 */
	private void scheduleUpdatePageTask() {
		TimerTask updatePageTask = new TimerTask() {
			@Override
			public void run() {
				theaters = getTheaters();
				updateHandler.sendEmptyMessage(0);
			}
		};
		timer.schedule(updatePageTask, 100);
	}

	/**
	 * Runs on the timer thread. The location service flag selects the device coordinates.
	 * Otherwise the stored user coordinates are used, and when either one is zero the same call is
	 * still made with them, so the DAO receives the zero. A DaoException is logged and yields
	 * null, which updateHandler reports as a network failure.
	 */
	private List<Theater> getTheaters() {
		List<Theater> theaters = null;
		
		HashMap<String, Boolean> favoriteTheaters = ElrorixApplication.getFavoriteTheatersList();
		try {
            if (ElrorixApplication.getUseLocationServiceFlag()) {
                double currentLatitude = ElrorixApplication.getCurrentLatitude();
                double currentLongitude = ElrorixApplication.getCurrentLongitude();
                theaters = TheaterDao.findTheatersByMovieLocation(currentLatitude
                        , currentLongitude, ElrorixApplication.getShowtimesDate(), movie.getId(),
                        favoriteTheaters);
            } else if (ElrorixApplication.getUserLatitude() != 0 && ElrorixApplication.getUserLongitude() != 0) {
                double userLatitude = ElrorixApplication.getUserLatitude();
                double userLongitude = ElrorixApplication.getUserLongitude();
                theaters = TheaterDao.findTheatersByMovieLocation(userLatitude, userLongitude,
                        ElrorixApplication.getShowtimesDate(), movie.getId(), favoriteTheaters);
            } else {
                theaters = TheaterDao.findTheatersByMovieLocation(ElrorixApplication.getUserLatitude(),
                        ElrorixApplication.getUserLongitude(), ElrorixApplication.getShowtimesDate(),
                        movie.getId(), favoriteTheaters);
            }
		} catch (DaoException de) {
			Logger.e("FlxMain", "problem loading theaters: " + de.getMessage());
		}
		return theaters;
	}
	
	private void updatePage() {
		// Coordinates are picked by the same flag as in getTheaters, so the map centers on the
		// kind of point that was searched.
		double lat = 0.0;
		double lng = 0.0;
		if (theaters != null) {
            if (ElrorixApplication.getUseLocationServiceFlag()) {
                lat = ElrorixApplication.getCurrentLatitude();
                lng = ElrorixApplication.getCurrentLongitude();
            } else {
                lat = ElrorixApplication.getUserLatitude();
                lng = ElrorixApplication.getUserLongitude();
            }

			// Only both coordinates being exactly 0 counts as no location. The map is then
			// replaced by the settings layout, whose button opens SettingsPage.
			if (lat == 0 && lng == 0) {
				setContentView(R.layout.theater_settings);
				Button settingsButton = (Button) findViewById(R.id.theaterSettingsButton);
				settingsButton.setOnClickListener(settingsClickListener);
				TextView settingsText = (TextView) findViewById(R.id.theaterSettingsText);
				settingsText.setText("No theaters found");

			} else {
				// If the settings layout replaced the map earlier, a later successful load puts
				// the map's root view back as content.
				if (findViewById(R.id.mapView) != mapView) {
					setContentView(mapView.getRootView());
				}
		        // The theaterSettings layout may not be in the current content, hence the null
		        // check.
		        LinearLayout settingsLayout = (LinearLayout) this.findViewById(R.id.theaterSettings);
		        if(settingsLayout!=null){
		            settingsLayout.setVisibility(View.INVISIBLE);
		        }
				
				// GeoPoint takes microdegrees as int: a latitude of 37.7749 becomes 37774900,
				// truncated toward zero.
				GeoPoint currentPoint = new GeoPoint((int) (lat * 1000000), (int) (lng * 1000000));

				mapController.setCenter(currentPoint);

				Resources res = this.getResources();
				TheaterItemizedOverlay locationItemizedOverlay = new TheaterItemizedOverlay(
						this, res.getDrawable(R.drawable.current_location));
				OverlayItem currentLocationOverlay = new OverlayItem(currentPoint,
						"Current Location", null);
				locationItemizedOverlay.addOverlay(currentLocationOverlay);
				TheaterItemizedOverlay theaterItemizedOverlay = new TheaterItemizedOverlay(
						this, res.getDrawable(R.drawable.pin));
				
				for (int j = 0; j < theaters.size(); j++) {
					Theater t = theaters.get(j);
					// Null entries are skipped. Each pin's title is the name and address on two
					// lines, and its snippet is the theater id as text.
					if (t != null) {
						int lt = (int) (1E6*t.latitude);
						int lg = (int) (1E6*t.longitude);
						GeoPoint pt = new GeoPoint(lt,lg);
						OverlayItem overlayItem = new OverlayItem(pt,
								t.getProperty("name") + "\n" +
								t.getProperty("address"), String.valueOf(t.getId()));
						theaterItemizedOverlay.addOverlay(overlayItem);
					}
				}

				List<Overlay> mapOverlays = mapView.getOverlays();
				// Clearing drops overlays from an earlier load, so a reload replaces the pins
				// instead of adding to them.
				mapOverlays.clear();

				mapOverlays.add(locationItemizedOverlay);
				// The location marker is added whenever the map is drawn; the theater overlay is
				// added only when it holds at least one pin.
				if (theaterItemizedOverlay.size() > 0) {
					mapOverlays.add(theaterItemizedOverlay);
				}

				mapView.invalidate();
			}
		} else {
			showDialog(DIALOG_NETWORK_FAIL);
		}

		// Sent on every path through this method, including the no-location case.
		dismissProgressHandler.sendEmptyMessage(0);
	}

    /**
     * Acts only on the settings button; other view ids do nothing.
     */
    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.theaterSettingsButton:
                    Intent myIntent = new Intent(getApplicationContext(), SettingsPage.class);
                    startActivity(myIntent);
                    break;
                default:
                    break;
            }
        }
    };

}
