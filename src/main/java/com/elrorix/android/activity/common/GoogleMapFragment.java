/*
 * Shows theaters as clustered markers on a Google map, either those showing one movie or all
 * nearby theaters. onCreate reads the origin and pager flag from the arguments. onResume sets up
 * the map once, reads the movie id from the activity intent and, when the fragment is visible,
 * schedules a load. The scheduled task fills mTheaters through getTheaters and signals
 * updateHandler, which hands the markers to addMarkers or shows dialog 2 when nothing was found.
 * The map's camera, marker and info window events go through the ClusterManager, which calls back
 * into this fragment's click listeners.
 */
package com.elrorix.android.activity.common;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elrorix.android.activity.phone.TheaterFragmentActivity;
import com.elrorix.android.analytics.Tracker;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.di.ElrorixComponent;
import com.elrorix.android.model.MarkerItem;
import com.elrorix.android.utils.ClusterRenderer;
import com.elrorix.android.utils.ListHelper;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ThreadHelper;
import com.elrorix.android.utils.location.LocationControl;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.TheaterListPage;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.TheaterDao;
import net.elrorix.android.model.Theater;

public class GoogleMapFragment extends SupportMapFragment implements
		RefreshNotifiable, ClusterManager.OnClusterClickListener<MarkerItem>,
		ClusterManager.OnClusterItemClickListener<MarkerItem>,
		ClusterManager.OnClusterItemInfoWindowClickListener<MarkerItem> {
	private Tracker mTracker;
	private ThreadHelper mThreadHelper;
	private LocationControl mLocationControl;
	private GoogleMap mMap;
	private UiSettings mUiSettings;
	/**
	 * When non-null, getTheaters searches around this point instead of the user's location and
	 * ignores favorites.
	 */
	private Location mapCenterLocation = null;
	private long mMovieId;
	/**
	 * Null until the first scheduled load finishes; setUserVisibleHint takes null to mean the
	 * theaters are not loaded yet.
	 */
	private List<Theater> mTheaters;
	private Origin mOrigin = Origin.TheaterMapFragment;
	private boolean mIsInsidePager;
	/**
	 * Set once markers are added, so later loaded callbacks do not add the theaters a second time.
	 */
	private boolean hasAddedMarkers;
	private ClusterManager<MarkerItem> mClusterManager;
	/**
	 * Maps each cluster item back to its theater so an info window click can open it; rebuilt when
	 * markers are added.
	 */
	private HashMap<MarkerItem, Theater> mMarkerTheater;

	private boolean hasResumedOnce = false;

	/**
	 * Stores the origin and pager flag as arguments, which onCreate reads back; without arguments
	 * the defaults TheaterMapFragment and false stay in place.
	 */
	public static GoogleMapFragment createInstance(Origin origin,
			boolean isInsidePager) {
		Bundle args = new Bundle();
		args.putSerializable("origin", origin);
		args.putBoolean("insidePager", isInsidePager);

		GoogleMapFragment fragment = new GoogleMapFragment();
		fragment.setArguments(args);

		return fragment;
	}

	public enum Origin {
		TheaterMapFragment, TheaterListPage
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ElrorixComponent component = DiWrap.elrorixComponent(this);
		mLocationControl = component.locationControl();
		mTracker = component.gaTracker();
		mThreadHelper = component.threadHelper();

		Bundle args = getArguments();
		if (args != null) {
			mOrigin = (Origin) args.getSerializable("origin");
			mIsInsidePager = args.getBoolean("insidePager");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Inside a pager, the visibility hint is only re-applied from the
		// second resume on.
		if (!mIsInsidePager || (mIsInsidePager && hasResumedOnce)) {
			setUserVisibleHint(getUserVisibleHint());
		}
		hasResumedOnce = true;

		setupIfNeeded();

		// check for extras
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			// A missing extra gives 0, which makes getTheaters load all nearby theater groups
			// instead of one movie's theaters.
			mMovieId = extras.getLong("net.elrorix.android.EXTRA_MOVIE_ID", 0);
		}

		// Refresh theaters if we're visible
		if (getUserVisibleHint()) {
			ScheduleUpdatePageTask(100);
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Track page and, if not loaded yet, load theaters in 100 ms.
			trackPage();

			if (mTheaters == null) {
				ScheduleUpdatePageTask(100);
			}
		}
	}

	/**
	 * Does its work only while mMap is null; if getMap still returns null, the next onResume tries
	 * again.
	 */
	private void setupIfNeeded() {
		if (mMap == null) {
			mMap = getMap();
			if (mMap != null) {
				// Begin updating user location.
				mMap.setLocationSource(mLocationControl.getLocationSource());
				mMap.setMyLocationEnabled(true);

				// Move camera to current location.
				Location loc = mLocationControl
						.getCurrentRealThenUserLocation();
				// Recenters on the known location but keeps the current zoom; with no location the
				// camera is left where it is.
				if (loc != null) {
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
							loc.getLatitude(), loc.getLongitude()), mMap
							.getCameraPosition().zoom));
				}

				mUiSettings = mMap.getUiSettings();

				// Initialize the manager with the context and the map.
				mClusterManager = new ClusterManager<MarkerItem>(getActivity(),
						mMap);
				mClusterManager.setRenderer(new ClusterRenderer(getActivity(),
						mMap, mClusterManager));

				// Point the map's listeners at the listeners implemented by the
				// cluster
				// manager.
				mMap.setOnCameraChangeListener(mClusterManager);
				mMap.setOnInfoWindowClickListener(mClusterManager);
				mMap.setOnMarkerClickListener(mClusterManager);
				mClusterManager
						.setOnClusterItemInfoWindowClickListener(this);
				mClusterManager.setOnClusterItemClickListener(this);
				mClusterManager.setOnClusterClickListener(this);
			}
		}
	}

	// Below code will not execute before mapReady and dataReady
	private void addMarkers() {
		// The marker work waits for the map's loaded callback, so the bounds camera update runs
		// only once the map has been laid out.
		mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				if (!mTheaters.isEmpty() && !hasAddedMarkers) {
					hasAddedMarkers = true;
					
					mMarkerTheater = new HashMap<MarkerItem, Theater>();

					LatLngBounds.Builder builder = new LatLngBounds.Builder();

					mUiSettings.setMyLocationButtonEnabled(true);

					List<Theater> theatersCopy = ListHelper
							.clone((ArrayList<Theater>) mTheaters);
					// Each theater becomes a cluster item and widens the bounds builder, so the
					// final camera fits every theater in the copied list.
					for (int i = 0; i < theatersCopy.size(); i++) {
						final Theater theater = theatersCopy.get(i);
						LatLng location = new LatLng(theater.latitude,
								theater.longitude);
						builder.include(location);

						MarkerItem mItem = new MarkerItem(theater.latitude, theater.longitude);
						mItem.setTitle(theater.getProperty("name"));
						mItem.setSnippet(theater.getProperty("address"));
						mClusterManager.addItem(mItem);
						mMarkerTheater.put(mItem, theater);
					}

					// Zero padding fits the bounds right to the map edges, so the outermost
					// markers sit at the border.
					int padding = 0;
					CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
							builder.build(), padding);

					mMap.moveCamera(cu);
				}
				// Reclusters on every loaded callback, even when no markers were added this time.
				mClusterManager.cluster();
			}
		});
	}

	/**
	 * Each call schedules a new task after delay milliseconds; the task replaces mTheaters and
	 * sends message 0 to updateHandler.
	 */
	private synchronized void ScheduleUpdatePageTask(int delay) {
		Logger.d("FlxMain", "GoogleMapFragment.ScheduleUpdatePageTask");
		Runnable updatePageTask = new Runnable() {
			public void run() {
				mTheaters = getTheaters();

				updateHandler.sendEmptyMessage(0);
			}
		};
		mThreadHelper.schedule(updatePageTask, delay);
	}

	/**
	 * Built with the default constructor, so messages are handled on the looper of the thread that
	 * created the fragment. Markers are added only if the map exists, and the theater list page
	 * may be asked to show the first theater.
	 */
	private final Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.d("FlxMain", "GoogleMapFragment.updateHandler");
			if (!mTheaters.isEmpty()) {
				if (mMap != null) {
					addMarkers();
				}
				if (getActivity() instanceof TheaterListPage
						&& ((TheaterListPage) getActivity())
								.shouldShowFirstContent()) {
					((TheaterListPage) getActivity()).showTheater(mTheaters
							.get(0));
				}
			} else {
				// Skips the dialog when the fragment is detached or the activity is finishing.
				if (getActivity() != null && !getActivity().isFinishing()) {
					getActivity().showDialog(2);
				}
			}
		}
	};

	/**
	 * Returns an empty list when no location is known, when the location is exactly 0,0, or after
	 * a DaoException, which is only logged.
	 */
	private List<Theater> getTheaters() {
		ArrayList<List<Theater>> groupedTheaters = new ArrayList<List<Theater>>();
		List<Theater> result = new ArrayList<Theater>();
		HashMap<String, Boolean> favoriteTheaters = ElrorixApplication
				.getFavoriteTheatersList();
		try {
			Location l = null;
			if (mapCenterLocation == null) {
				l = mLocationControl.getCurrentUserThenRealLocation();
			} else {
				favoriteTheaters = null;
				l = mapCenterLocation;
			}

			if (l == null || (l.getLatitude() == 0 && l.getLongitude() == 0)) {
				return result;
			}

			final int sortBy = -1;
			// A positive movie id queries the theaters showing that movie; otherwise theater
			// groups are fetched and flattened in group order.
			if (mMovieId > 0) {
				result = TheaterDao.findTheatersByMovieLocation(l,
						mLocationControl.getUserPostalCode(),
						ElrorixApplication.getShowtimesDate(), mMovieId,
						favoriteTheaters, sortBy, "BA");
			} else {
				TheaterDao.findTheaterGroups(new ArrayList<>(),
						groupedTheaters, favoriteTheaters, false, l,
						mLocationControl.getUserPostalCode(), "BB");
				for (List<Theater> x : groupedTheaters) {
					result.addAll(x);
				}
			}
		} catch (DaoException de) {
			Logger.e("FlxMain",
					"GoogleMapFragment.getTheaters problem loading theaters: "
							+ de.getMessage());
		}
		return result;
	}

	/**
	 * Picks the analytics page by origin; any origin other than TheaterListPage is tracked as the
	 * showtimes map.
	 */
	private void trackPage() {
		if (mOrigin == Origin.TheaterListPage) {
			mTracker.track("/theaters/map", "Theaters - Map");
		} else {
			mTracker.track("/movie/showtimes/map", "Showtimes - Map");
		}
	}

	/**
	 * Assumes setupIfNeeded has already obtained the map, since mMap is used without a null check.
	 */
	@Override
	public void onRefresh() {
		// Rehook location source
		mMap.setLocationSource(mLocationControl.getLocationSource());
	}

	@Override
	public void onClusterItemInfoWindowClick(MarkerItem item) {
		// On the theater list page the theater opens in place; elsewhere TheaterFragmentActivity
		// starts with the theater id.
		Theater theater = mMarkerTheater.get(item);
		if (theater != null) {
			if (getActivity() instanceof TheaterListPage) {
				((TheaterListPage) getActivity()).showTheater(theater);
			} else {
				Intent intent = new Intent(getActivity(),
						TheaterFragmentActivity.class);
				intent.putExtra("net.elrorix.android.EXTRA_THEATER_ID", theater.getId());
				startActivity(intent);
			}
		}
	}

	/**
	 * Returning false leaves the click unconsumed, so the map's default marker behavior still
	 * applies.
	 */
	@Override
	public boolean onClusterItemClick(MarkerItem item) {
		return false;
	}

	/**
	 * Zooms in on the cluster by two levels, rounded down to a whole level: from zoom 10.4 the
	 * target is floor(12.4) = 12, animated over 300 ms. Returning true consumes the click.
	 */
	@Override
	public boolean onClusterClick(Cluster<MarkerItem> cluster) {
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
				cluster.getPosition(),
				(float) Math.floor(mMap.getCameraPosition().zoom + 2)), 300,
				null);
		return true;
	}
}
