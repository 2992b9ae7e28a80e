/*
 * Shows theaters on a Google map around the user's location. onCreate sets the starting zoom from
 * the saved theater distance. Each onResume sets the action bar title and queues a worker-thread
 * load; when the shared theater list is empty, the load fills it through TheaterDao from the
 * current coordinates, the saved user coordinates or a saved location string. The worker then
 * builds a user marker overlay and a theater pin overlay, swaps them into the map on the main
 * thread and asks for a redraw. A loading dialog is shown and removed through handlers, and
 * onPause empties the list so the next resume reloads it.
 */
package net.elrorix.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrorix.android.activity.common.DecoratedSherlockMapActivity;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.ErrorDialog;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.WorkerThreads;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.TheaterDao;
import net.elrorix.android.model.Theater;

public class TheaterMapPage extends DecoratedSherlockMapActivity {

	/**
	 * Maps a theater search distance to a map zoom level, where a smaller distance gives a closer
	 * zoom: a distance of 10 gives zoom 13, and 200 gives zoom 7.
	 */
	private static final HashMap<Integer, Integer> mDistanceZoomMap = new HashMap<Integer, Integer>();
	static {
		mDistanceZoomMap.put(3, 15);
		mDistanceZoomMap.put(5, 14);
		mDistanceZoomMap.put(10, 13);
		mDistanceZoomMap.put(25, 12);
		mDistanceZoomMap.put(35, 11);
		mDistanceZoomMap.put(50, 10);
		mDistanceZoomMap.put(75, 9);
		mDistanceZoomMap.put(100, 8);
		mDistanceZoomMap.put(200, 7);
	}
	/**
	 * Starting zoom when the saved distance is 0 or less, so no table lookup was done.
	 */
	private static final int MAP_ZOOM_DEFAULT = 13;
		
	private static final int DIALOGKEY_LOADING = 1;
	
	/** Filled on the worker thread and cleared on the UI thread, so each call is synchronized. */
	private final List<Theater> mTheaters = Collections.synchronizedList(new ArrayList<Theater>());
	
	private TextView mLocationStringTextView;
	private MapController mMapController;
	private MapView mMapView;
	private LinearLayout mMapViewControls;
	private Dialog mLoadingDialog;
	private String mDistanceString = "";

	/**
	 * Wires the views and sets the initial zoom. Data loading is left to onResume so that it
	 * reruns each time the page returns.
	 */
	public void onCreate(Bundle savedIntanceState) {
		super.onCreate(savedIntanceState);
		setContentView(R.layout.theater_map_old_page);
		createActionBar();
		mLocationStringTextView = (TextView) findViewById(R.id.theatersShown);
		mLocationStringTextView.setOnClickListener(mSettingsClickListener);
		// The location line starts hidden; the location text is shown in the action bar title
		// instead.
		mLocationStringTextView.setVisibility(View.GONE);
		mMapView = (MapView) findViewById(R.id.mapView);
		mMapController = mMapView.getController();
		mMapViewControls = (LinearLayout) findViewById(R.id.navbar_theaterlist_mapviewcontrols);
		// Puts the map's own zoom buttons into the navigation bar layout.
		mMapViewControls.addView(mMapView.getZoomControls());
		// -1 marks that no lookup was done, so the check below falls back to MAP_ZOOM_DEFAULT when
		// the saved distance is not positive.
		int zoom = -1;
		if (ElrorixApplication.getTheaterDistance() > 0) {
			zoom = mDistanceZoomMap.get(ElrorixApplication.getTheaterDistance());
		}
		if (zoom <= 0) {
			zoom = MAP_ZOOM_DEFAULT;
		}
		mMapController.setZoom(zoom);
		mMapView.displayZoomControls(true);
	}

	/**
	 * Required by MapActivity; this page never draws routes.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	public void onResume() {
		super.onResume();
		this.setLocationString();
		scheduleLoadItems();
		Trackers.instance().track("/theaters/map", "Theaters - By Name");
	}
	
	/**
	 * Emptying the list makes the next scheduleLoadItems fetch fresh theaters, since it only
	 * queries when the list is empty.
	 */
	public void onPause() {
		super.onPause();
		mTheaters.clear();
	}

	/**
	 * Asks the main-thread handler for the loading dialog, then runs the query and the map update
	 * on a worker thread so the UI is not blocked.
	 */
	private synchronized void scheduleLoadItems() {
		mShowDialogHandler.sendEmptyMessage(DIALOGKEY_LOADING);
		WorkerThreads.instance().invokeLater(new Runnable() {
			public void run() {
				Logger.d("FlxMain", "TheaterMapPage.scheduleLoadItems.run");
				try {
					// Skips the query when the list already holds theaters, but the map is still
					// rebuilt from them.
					if (mTheaters.isEmpty()) {
						final HashMap<String, Boolean> favoriteTheaters = ElrorixApplication.getFavoriteTheatersList();
						// Location source order: live location when the service flag is on;
						// otherwise saved user coordinates when both are non-zero; otherwise a
						// lookup by the saved location string.
						if (ElrorixApplication.getUseLocationServiceFlag()) {
							final double lat = ElrorixApplication.getCurrentLatitude();
							final double lng = ElrorixApplication.getCurrentLongitude();
							TheaterDao.findTheatersLocation(mTheaters, lat, lng, favoriteTheaters);
						} else if (ElrorixApplication.getUserLatitude() != 0 && ElrorixApplication.getUserLongitude() != 0) {
								final double lat = ElrorixApplication.getUserLatitude();
								final double lng = ElrorixApplication.getUserLongitude();
								TheaterDao.findTheatersLocation(mTheaters, lat, lng, favoriteTheaters);
						} else {
							TheaterDao.findTheaters(mTheaters, ElrorixApplication.getUserLocation(), favoriteTheaters);
						}
					}
					updateMap();
					mRemoveDialogHandler.sendEmptyMessage(DIALOGKEY_LOADING);
				} catch (DaoException de) {
					Logger.e("FlxMain", "TheaterMapPage.scheduleLoadItems DaoException", de);
					ErrorDialog.handleException(de, TheaterMapPage.this);
				} finally {
					// Also covers the DaoException path, where the removal message above was
					// skipped.
					if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
						mRemoveDialogHandler.sendEmptyMessage(DIALOGKEY_LOADING);
					}
				}
			}
		});
	}

	/**
	 * Builds the title text from the current zip under the location service, or else from the
	 * saved zip, falling back to the saved city. For example, distance 10 and place "10001" are
	 * passed to the radius format string, while an empty place gives the set-location prompt.
	 */
	private void setLocationString() {
		final int distance = ElrorixApplication.getTheaterDistance();
		String place;
		if (ElrorixApplication.getUseLocationServiceFlag()) {
			place = ElrorixApplication.getCurrentZip();
		} else {
			place = ElrorixApplication.getUserZip();
			if (place == null || place.length() == 0) {
				place = ElrorixApplication.getUserCity();				
			}
		}
		if (place == null || place.length() == 0) {
			mDistanceString = getResources().getString(R.string.set_location);
		} else {
			mDistanceString = String.format(getResources().getString(R.string.format_theaterlist_radiustext_place), 
					distance, place.toString());			
		}
		setActionBarTitle(mDistanceString);
	}
	
	/**
	 * Created along with the activity on the main thread, so the worker can ask for dialogs
	 * through it. Nothing is shown once the activity is finishing.
	 */
	protected final Handler mShowDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				showDialog(msg.what);
			}
		}
	};

	/**
	 * Builds the loading dialog on its first showDialog. The user can dismiss it with back or by
	 * touching outside it while loading continues.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOGKEY_LOADING:
			mLoadingDialog = new ProgressDialog(this);
			((ProgressDialog) mLoadingDialog).setMessage(getResources()
					.getString(R.string.loading));
			((ProgressDialog) mLoadingDialog).setIndeterminate(true);
			mLoadingDialog.setCancelable(true);
			mLoadingDialog.setCanceledOnTouchOutside(true);
			dialog = mLoadingDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * removeDialog discards the dialog, so onCreateDialog builds a fresh one the next time it is
	 * shown.
	 */
	protected final Handler mRemoveDialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				removeDialog(msg.what);
			}
		}
	};
		
	/**
	 * Runs on the worker thread and uses the same coordinate source as the load. When both
	 * coordinates are 0, it logs and leaves the current overlays untouched.
	 */
	private void updateMap() {
		double lat;
		double lng;
		if (ElrorixApplication.getUseLocationServiceFlag()) {
			lat = ElrorixApplication.getCurrentLatitude();
			lng = ElrorixApplication.getCurrentLongitude();
		} else {
			lat = ElrorixApplication.getUserLatitude();
			lng = ElrorixApplication.getUserLongitude();			
		}
		
		if (lat == 0 && lng == 0) {
			Logger.e("FlxMain", "TheaterMapPage.updateMap lat = long = 0");
			return;
		}
		// GeoPoint takes microdegrees, so latitude 40.75 becomes 40750000; the int cast truncates
		// any finer fraction.
		final GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		mMapController.setCenter(geoPoint);		
		final Resources res = getResources();
		final TheaterItemizedOverlay userOverlay = new TheaterItemizedOverlay(
				this, res.getDrawable(R.drawable.current_location));
		// A single marker for the user's own position, drawn with the current-location icon.
		final OverlayItem userItem = new OverlayItem(geoPoint, "Current Location", null);
		userOverlay.addOverlay(userItem);

		final TheaterItemizedOverlay theaterOverlay = new TheaterItemizedOverlay(this, res.getDrawable(R.drawable.pin));

		// onPause clears mTheaters on the UI thread while this loop can still be running on the
		// worker thread. The loop therefore walks a copy of mTheaters rather than the live list.
		for (final Theater theater : new ArrayList<Theater>(mTheaters)) {
			final int theaterLatitude= (int) (theater.latitude * 1E6);
			final int theaterLongitude = (int) (theater.longitude * 1E6);
			final GeoPoint theaterGeoPoint = new GeoPoint(theaterLatitude, theaterLongitude);
			// Each pin's title is the theater's name and address on two lines, and its snippet
			// carries the theater id as text.
			final OverlayItem theaterItem = new OverlayItem(theaterGeoPoint, 
					theater.getProperty("name") + "\n" + theater.getProperty("address"), String.valueOf(theater.getId()));
			theaterOverlay.addOverlay(theaterItem);
		}

		// The map view draws its overlays on the main thread, so they are replaced there.
		runOnUiThread(new Runnable() {
			public void run() {
				final List<Overlay> overlays = mMapView.getOverlays();
				overlays.clear();
				overlays.add(userOverlay);
				// The theater overlay is added only when it has pins, so an empty list leaves just
				// the user marker.
				if (theaterOverlay.size() > 0) {
					overlays.add(theaterOverlay);
				}
			}
		});
		// Queued to the main looper after the overlay swap, so the map redraws with the new
		// overlays.
		mMapInvalidateHandler.sendEmptyMessage(0);
	}
	
	/**
	 * invalidate must run on the main thread, hence this handler instead of a direct call from the
	 * worker.
	 */
	private Handler mMapInvalidateHandler = new Handler() {
		public void handleMessage(Message msg) {
			mMapView.invalidate();
		}
	};
	
	/**
	 * Opens SettingsPage. Returning to this page runs onResume, which rebuilds the title and
	 * reloads the map.
	 */
	private View.OnClickListener mSettingsClickListener = new View.OnClickListener() {
        public void onClick(View view) {
			Logger.d("FlxMain", "TheaterListPage.mSettingsClickListener");
			final Intent settingsPage = new Intent(TheaterMapPage.this, SettingsPage.class);
			startActivity(settingsPage);
        	}
    };
}
