/*
 * Shows a list of theaters around the device or user-set location, either grouped into distance
 * bands or alphabetically, with favorite theaters repeated in a block at the top. Resuming the
 * fragment or tapping a subnav button schedules a TimerTask on the hosting Main's page timer. That
 * task fills mTheaters through TheaterDao when it is empty or marked stale, rebuilds mDataHolder
 * for the selected tab, and signals mUpdateHandler to redraw. After the first successful load it
 * opens the details page for the first favorite, or else the first theater. The list builders, the
 * task scheduler and the first-load handler share one lock on the fragment, so mFavorites is never
 * read while it is being rebuilt.
 */
package com.elrorix.android.activity.hc;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.ListHelper;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.MessageView;
import com.elrorix.android.view.SubNavBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.SettingsPage;
import net.elrorix.android.Starter;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.TheaterDao;
import net.elrorix.android.lvi.Lvi;
import net.elrorix.android.lvi.LviAdapter;
import net.elrorix.android.lvi.LviMessagePanel;
import net.elrorix.android.lvi.LviSubHeader;
import net.elrorix.android.lvi.LviTheater;
import net.elrorix.android.lvi.LviWrapper;
import net.elrorix.android.model.Theater;
import net.elrorix.android.model.TheaterDistanceComparator;
import net.elrorix.android.model.TheaterNameComparator;

@TargetApi(11)
public class TheaterListFragment extends LviFragment {
	public static final String KEY_THEATERS_FILTER = "KEY_THEATERS_FILTER";

	private SubNavBar mNavBar;
	private LinearLayout mNavbarHolder;
	/**
	 * View id of the selected subnav button; it picks which list is built and which page is
	 * tracked, and it survives recreation under "LISTSTATE_NAV".
	 */
	private int mNavSelect;
	/**
	 * Volatile because onPause sets it on the UI thread while the load task reads and clears it on
	 * the timer thread.
	 */
	private volatile boolean mTheatersStale;
	/**
	 * Theaters from the last DAO lookup, kept across tab switches; the list builders sort a clone,
	 * so this list stays in load order.
	 */
	private final ArrayList<Theater> mTheaters = new ArrayList<Theater>();
	/**
	 * After a build this holds a Favorites sub header at index 0 followed by one LviTheater per
	 * favorite; it stays empty when there are no favorites.
	 */
	private final ArrayList<Lvi> mFavorites = new ArrayList<Lvi>();
	private TextView mLocationStringTextView;
	private String mDistanceString = "";
	/**
	 * Static, yet replaced by a new instance on every onCreateView.
	 */
	public static TheaterDistanceComparator mTheaterDistanceComparator;
	public static TheaterNameComparator mTheaterNameComparator;
	/**
	 * Upper bounds of the distance bands in miles, compared directly against Theater.getMiles().
	 */
	private final double[] DISTANCES_IMPERIAL = { 1, 3, 5, 10, 15, 20 };
	/**
	 * Also miles; multiplied by 1.609 for display, so 1.24 shows as about 2.0, 15.54 as about 25.0
	 * and 21.75 as about 35.0.
	 */
	private final double[] DISTANCES_METRIC = { 1.24, 3.11, 6.22, 9.32, 15.54,
			21.75 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mTheaterDistanceComparator = new TheaterDistanceComparator();
		mTheaterNameComparator = new TheaterNameComparator();
		mListView.setOnItemClickListener(getMovieItemClickListener());

		// List navigation
		mNavbarHolder = (LinearLayout) view.findViewById(R.id.lvi_subnav);
		mNavBar = new SubNavBar(getActivity());
		mNavBar.load(mNavListener, R.string.navbar_theater_nearby,
				R.string.navbar_theater_ByName);
		mNavBar.setSelectedButton(R.id.subnavbar_button1);
		mNavbarHolder.addView(mNavBar, 0);

		// The holder field is reused for the bottom bar, so from here on it refers to the bottom
		// bar, not the subnav.
		mNavbarHolder = (LinearLayout) view.findViewById(R.id.lvi_bottombar);
		View distanceBar = inflater.inflate(R.layout.theaters_distance_bar,
				null);
		mNavbarHolder.addView(distanceBar);
		mLocationStringTextView = (TextView) distanceBar
				.findViewById(R.id.theatersShown);
		mLocationStringTextView.setOnClickListener(mSettingsClickListener);
		// This matches the button selected above, unless a saved tab is restored below.
		mNavSelect = R.id.subnavbar_button1;
		if (savedInstanceState != null) {
			// A restored tab overrides the default; the load in onResume then uses it.
			mNavSelect = savedInstanceState.getInt("LISTSTATE_NAV", R.id.subnavbar_button1);
			mNavBar.setSelectedButton(mNavSelect);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setLocationString();
		trackPage();
		// Every resume schedules a load after 100 ms; the list is only refetched if onPause marked
		// it stale or nothing is loaded yet.
		ScheduleLoadItemsTask(mNavSelect, 100L);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Marking the cache stale makes the next load task empty it and fetch again. Location or favorites changed
		// while paused are then picked up on resume.
		mTheatersStale = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logger.d("FlxMain", "TheaterListFragment.onSaveInstanceState()");
		outState.putInt("LISTSTATE_NAV", mNavSelect);
	}

	@Override
	public void trackPage() {
		// Ids other than the three buttons report no page view.
		switch (mNavSelect) {
		case R.id.subnavbar_button1:
			Trackers.instance().track("/theaters/nearby", "Theaters - Nearby");
			break;
		case R.id.subnavbar_button2:
			Trackers.instance().track("/theaters/name", "Theaters - By Name");
			break;
		case R.id.subnavbar_button3:
			Trackers.instance().track("/theaters/map", "Theaters - By Name");
			break;
		}
	}

	/**
	 * The load task posts here once, after its first successful load, instead of starting the
	 * fragment from the timer thread.
	 */
	private Handler initialContentLoadingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// We only want to open the details page if we're in the foreground
			Main main = (Main) getActivity();
			if (main == null || isRemoving()) {
				return;
			}

			// Open the first favorite theater (index 0 is its sub header),
			// otherwise the first loaded theater.
			long theaterId = 0L;
			// Same monitor as the synchronized list builders, so mFavorites is not read halfway
			// through a rebuild.
			synchronized (TheaterListFragment.this) {
				if (!mFavorites.isEmpty()) {
					// Index 1 is safe: the header is only added when at least one favorite exists,
					// so a non-empty list holds two or more items.
					LviTheater lvi = (LviTheater) mFavorites.get(1);
					theaterId = lvi.mTheater.getId();
				} else if (!mTheaters.isEmpty()) {
					theaterId = mTheaters.get(0).getId();
				}
			}
			// An id of 0 means nothing was loaded, so no details page is opened.
			if (theaterId != 0L) {
				Intent i = new Intent("DETAILS", null, main,
						TheaterInfoFragment.class);
				i.putExtra("net.elrorix.android.EXTRA_THEATER_ID", theaterId);
				main.startFragment(i, TheaterInfoFragment.class);
			}
		}
	};

	/**
	 * The text view must be set on the Handler's thread; setLocationString only prepares
	 * mDistanceString and posts here.
	 */
	private Handler mLocationStringHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (!isRemoving()) {
				mLocationStringTextView.setText(mDistanceString);
			}
		}
	};

	private View.OnClickListener mNavListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.subnavbar_button1:
			// Only these two buttons trigger a reload; any other id is ignored and leaves
			// mNavSelect unchanged.
			case R.id.subnavbar_button2: {
				// The user tapped a subnav button.
				mNavSelect = view.getId();
				mListView.setOnItemClickListener(getMovieItemClickListener());
				ScheduleLoadItemsTask(mNavSelect, 100L);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Attached to the warning shown when neither a device nor a user location is known.
	 */
	private View.OnClickListener messagePanelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Starter.launchSettings(TheaterListFragment.this.getActivity());
		}
	};

	private View.OnClickListener mSettingsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Logger.d("FlxMain", "TheaterListFragment.mSettingsClickListener");

			Intent intent = new Intent(getActivity(), SettingsPage.class);
			TheaterListFragment.this.startActivity(intent);
		}
	};

	/**
	 * Responsible for loading the listing values on a separate thread.
	 * 
	 * @param navSelection
	 *            the nav bar button selection state
	 * @param delay
	 *            how long to delay before running the load task
	 */
	private synchronized void ScheduleLoadItemsTask(final int navSelection,
			final long delay) {

		// Show Dialog
		((Main) getActivity()).mShowDialogHandler.sendEmptyMessage(1);

		// Runs on Main.mPageTimer's thread, so UI changes go through mUpdateHandler and the dialog
		// handlers.
		final TimerTask loadMoviesTask = new TimerTask() {
			@Override
			public void run() {
				Main main = (Main) getActivity();
				// By the time the delay has passed, the fragment may be detached or being removed.
				if (main == null || isRemoving()) {
					return;
				}
				Logger.d("FlxMain", "TheaterListFragment.ScheduleLoadItemsTask.run navSelection:" + navSelection);

				try {
					// Clearing here forces the lookup below to run again with the current location
					// and favorites.
					if (mTheatersStale) {
						mTheatersStale = false;
						mTheaters.clear();
					}
					// load if it has not been loaded yet
					if (mTheaters.isEmpty()) {
						// Favorites are keyed by the theater id as a decimal string; the same map
						// is passed to the DAO lookup.
						HashMap<String, Boolean> favoriteTheaters = ElrorixApplication.getFavoriteTheatersList();
						// The device location is preferred, then the location entered in settings.
						// With neither, the task shows a warning and returns, leaving mTheaters
						// empty so the next run tries the lookup again.
						if (ElrorixApplication.isCurrentLocationAvailable()) {
							double latitude = ElrorixApplication.getCurrentLatitude();
							double longitude = ElrorixApplication.getCurrentLongitude();
							TheaterDao.findTheatersLocation(mTheaters, latitude, longitude, favoriteTheaters);
						} else {
							if (ElrorixApplication.isUserLocationAvailable()) {
								TheaterDao.findTheatersLocation(mTheaters, ElrorixApplication.getUserLatitude(),
										ElrorixApplication.getUserLongitude(), favoriteTheaters);
							} else {
								MessageView messageView = new MessageView(TheaterListFragment.this.getActivity());
								messageView.load(messagePanelClickListener,
										getResources().getString(R.string.set_location_theaters), MessageView.MessageType.WARN);
								mDataHolder.clear();
								mDataHolder.add(0, LviWrapper.convertToLvi(messageView, LviAdapter.LviType.MESSAGEVIEW));
								mUpdateHandler.sendEmptyMessage(0);
								// Returning here skips the dialog removal in the try block; the
								// finally block still hides it if it is showing.
								return;
							}
						}
					}

					// Add the listings depending on navbar button selection
					switch (navSelection) {
					case R.id.subnavbar_button1:
						setByDistanceLviList();
						break;
					case R.id.subnavbar_button2:
						setByNameLviList();
						break;
					case R.id.subnavbar_button3:
						updateMap();
						break;
					}
					// Poke the handler and update the UI
					mUpdateHandler.sendEmptyMessage(0);
					// Hide Dialog
					if (main != null) {
						main.mRemoveDialogHandler.sendEmptyMessage(1);
					}
					// Only the first successful load opens a details page; later reloads and tab
					// switches do not.
					if (!isInitialContentLoaded) {
						isInitialContentLoaded = true;
						initialContentLoadingHandler.sendEmptyMessage(0);
					}
				} catch (DaoException de) {
					Logger.e("FlxMain",
							"TheaterListFragment.ScheduleLoadItemsTask DaoException",
							de);
					// A DAO failure goes to retryLogic; retryAction below reschedules the same tab
					// after one second.
					retryLogic(de);
				} finally {
					// Hide Dialog if it is still showing
					if (main != null && main.mLoadingDialog != null && main.mLoadingDialog.isShowing()) {
						main.mRemoveDialogHandler.sendEmptyMessage(1);
					}
				}
			}
		};
		Main main = (Main) getActivity();
		// If the activity is gone, finishing or has no timer, the task is never scheduled,
		// although the show-dialog message has already been sent.
		if ((main != null) && !main.isFinishing() && (main.mPageTimer != null)) {
			main.mPageTimer.schedule(loadMoviesTask, delay);
		}
	}

	@Override
	protected void retryAction() {
		ScheduleLoadItemsTask(mNavSelect, 1000L);
	}

	private void setLocationString() {
		int distance = ElrorixApplication.getTheaterDistance();
		String place = null;
		// With the location service in use, the current zip is shown. Otherwise the user's zip is
		// used, and the city only if the zip is null or empty.
		if (ElrorixApplication.getUseLocationServiceFlag()) {
			place = ElrorixApplication.getCurrentZip();
		} else {
			// The settings specify a zip-code or city or both.
			place = ElrorixApplication.getUserZip();
			if (place == null || place.length() == 0) {
				place = ElrorixApplication.getUserCity();
			}
		}
		// With no place at all, the bar shows a prompt to set a location instead of the radius
		// text.
		if (place == null || place.length() == 0) {
			mDistanceString = getResources().getString(R.string.set_location);
		} else {
			mDistanceString = String
					.format(getResources().getString(
							R.string.format_theaterlist_radiustext_place),
							distance, place.toString());
		}
		mLocationStringHandler.sendEmptyMessage(0);
	}

	/*
	 * Create the list with "Nearby" distance separators
	 */
	private synchronized void setByDistanceLviList() {
		// Walks theaters in distance order and adds a band header each time one passes the current
		// band. Imperial example with miles 0.5, 2.0, 2.5, 25: 0.5 gets header 1; 2.0 moves the
		// index to 3 and gets header 3; 2.5 is under 3, so no header; 25 runs past 20 to the end
		// of the array and gets the final header with 20.
		Main main = (Main) getActivity();
		if (main == null || isRemoving()) {
			return;
		}
		HashMap<String, Boolean> favorites = ElrorixApplication.getFavoriteTheatersList();
		mDataHolder.clear();
		mFavorites.clear();
		List<Theater> mTheatersCopy = ListHelper.clone(mTheaters);
		Collections.sort(mTheatersCopy, mTheaterDistanceComparator);

		double currentDistance = 0.0;
		double conversion = 1.0;
		double[] distances;
		if (ElrorixApplication.getDistanceType() == 0) {
			distances = DISTANCES_IMPERIAL;
		} else {
			distances = DISTANCES_METRIC;
			// The float literal is widened to double, so conversion is about 1.609 rather than
			// exactly 1.609.
			conversion = 1.609f;
		}

		int distanceIndex = 0;
		for (Theater theater : mTheatersCopy) {
			double miles = theater.getMiles();
			if (miles > currentDistance) {
				while (distances[distanceIndex] < miles) {
					distanceIndex++;
					// Leaving at length means the theater is beyond every band; the final header
					// is chosen below.
					if (distanceIndex == distances.length) {
						break;
					}
				}
				LviSubHeader subHead = new LviSubHeader();
				if (distanceIndex == distances.length) {
					// Setting 1E06 keeps every later theater out of the while loop, which would
					// otherwise index past the end of the array.
					currentDistance = 1E06;
					subHead.mTitle = String.format(
							getResources().getString(
									R.string.format_theaterlist_distance_subheader_final),
							(distances[distances.length - 1] * conversion));
				} else {
					currentDistance = distances[distanceIndex];
					subHead.mTitle = String.format(getResources().getString(
							R.string.format_theaterlist_distance_subheader),
							(distances[distanceIndex] * conversion));
				}
				mDataHolder.add(subHead);
			}

			// non-memory efficient way to add
			LviTheater lviTheater = new LviTheater(theater, getTheaterClickListener());
			lviTheater.mTheater = theater;
			lviTheater.mTheaterClick = getTheaterClickListener();
			mDataHolder.add(lviTheater);

			// do we have this as a favorite?
			if (favorites.containsKey(Long.toString(theater.getId()))) {
				LviTheater lviTheater1 = new LviTheater(theater, getTheaterClickListener());
				lviTheater1.mTheater = theater;
				lviTheater1.mTheaterClick = getTheaterClickListener();
				mFavorites.add(lviTheater1);
			}
		}

		if (mFavorites.size() > 0) {
			Logger.d("FlxMain", "TheaterListFragment mFavorites.size:"
					+ mFavorites.size() + " mDataHolder.size():"
					+ mDataHolder.size());
			LviSubHeader subHead = new LviSubHeader();
			subHead.mTitle = getResources().getString(R.string.Favorites);
			mFavorites.add(0, subHead);
			// The Favorites header and its theaters are placed in front of the first distance
			// header.
			mDataHolder.addAll(0, mFavorites);
			Logger.d("FlxMain", "TheaterListFragment postadd mDataHolder.size():" + mDataHolder.size());
		}

		// if no nearby results
		if ((mTheatersCopy.size() == 0) && (mFavorites.size() == 0)) {
			LviMessagePanel lviMessagePanel = new LviMessagePanel();
			lviMessagePanel.mMessage = getResources().getString(R.string.label_no_theaters_found);
			mDataHolder.add(lviMessagePanel);
		}
	}

	/*
	 * Create the list with Alphabetical separators
	 */
	private synchronized void setByNameLviList() {
		Main main = (Main) getActivity();
		if (main == null || isRemoving()) {
			return;
		}
		HashMap<String, Boolean> favorites = ElrorixApplication.getFavoriteTheatersList();
		mDataHolder.clear();
		mFavorites.clear();
		List<Theater> mTheatersCopy = ListHelper.clone(mTheaters);
		Collections.sort(mTheatersCopy, mTheaterNameComparator);

		// Every first letter is either a letter or '#', never 0, so the first theater always gets
		// a header.
		char currentLetter = 0x00;
		for (Theater theater : mTheatersCopy) {
			// Names that start with a non-letter share one '#' group; for example "Apex",
			// "Avalon", "Bijou" give headers A and B.
			char firstLetter = theater.getProperty("name").charAt(0);
			if (!Character.isLetter(firstLetter)) {
				firstLetter = '#';
			}
			// A header is added whenever the first letter changes, so each group is one run of the
			// name-sorted list.
			if (currentLetter != firstLetter) {
				LviSubHeader subHead = new LviSubHeader();
				subHead.mTitle = String.valueOf(firstLetter);
				mDataHolder.add(subHead);
				currentLetter = firstLetter;
			}

			// non-memory efficient way to add
			LviTheater lviTheater = new LviTheater(theater, getTheaterClickListener());
			lviTheater.mTheater = theater;
			lviTheater.mTheaterClick = getTheaterClickListener();
			mDataHolder.add(lviTheater);

			if (favorites.containsKey(Long.toString(theater.getId()))) {
				LviTheater lviTheater1 = new LviTheater(theater, getTheaterClickListener());
				lviTheater1.mTheater = theater;
				lviTheater1.mTheaterClick = getTheaterClickListener();
				mFavorites.add(lviTheater1);
			}
		}

		// As in the distance list, favorites are placed above the first letter header.
		if (mFavorites.size() > 0) {
			LviSubHeader subHead = new LviSubHeader();
			subHead.mTitle = getResources().getString(R.string.Favorites);
			mFavorites.add(0, subHead);
			mDataHolder.addAll(0, mFavorites);
		}

		// if no nearby results
		if (mTheatersCopy.size() == 0 && mFavorites.size() == 0) {
			LviMessagePanel lviMessagePanel = new LviMessagePanel();
			lviMessagePanel.mMessage = this.getResources().getString(
					R.string.label_no_theaters_found);
			mDataHolder.add(lviMessagePanel);
		}
	}

	private void updateMap() {
	}

	/**
	 * Static, so callers can read this id without a fragment instance.
	 */
	public static int getFlixFragId() {
		return 2;
	}
}
