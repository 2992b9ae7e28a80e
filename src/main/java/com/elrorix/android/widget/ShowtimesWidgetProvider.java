/*
 * Drives a home-screen widget that lists box office movies with their showtimes at nearby
 * theaters. System broadcasts and the widget's own buttons arrive in onReceive, which either opens
 * an activity or restarts the location lookup and the layout. A location fix reaches
 * locationUpdateHandler, which calls updateData. updateData either reuses a cache file written for
 * the current day of the year, or starts a LoadMoviesTask that fetches ten movies and then one
 * LoadTheatersTask per movie. Results are published through DataHolder's static fields, which
 * setData points at this instance's collections. The refresh button is enabled or disabled by
 * swapping two views through setRefresh, which needs appWidgetManager and appWidgetIds to be set
 * first.
 */
package com.elrorix.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.elrorix.android.activity.phone.SearchFragmentActivity;
import com.elrorix.android.activity.phone.ShowtimesFragmentActivity;
import com.elrorix.android.activity.phone.TheaterFragmentActivity;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.bootstrap.BootstrapActivity;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.utils.location.LocationControl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.data.TheaterDao;
import net.elrorix.android.model.Listing;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Showtimes;
import net.elrorix.android.model.Theater;

/**
 * Home screen widget listing box office movies with their showtimes at nearby theaters.
 */
public class ShowtimesWidgetProvider extends AppWidgetProvider {
	/**
	 * Replaced on every onReceive call, so it is bound to the thread that delivers broadcasts.
	 * Both tasks post their DaoException to it so the error text is chosen off the background
	 * thread.
	 */
	private ErrorHandler mHandler;
	/**
	 * The kk pattern counts hours from 1 to 24, so midnight is printed as 24:00 rather than 00:00.
	 */
	protected static final DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM @ kk:mm", Locale.getDefault());
	/**
	 * Set by onReceive and updateData, then read by the tasks, setRefresh and
	 * startLocationTimeout; those fail if it is still unset.
	 */
	private Context context;
	private AppWidgetManager appWidgetManager;
	private int[] appWidgetIds;

	// Location
	private LocationControl mLocationControl;
	/**
	 * Static, so it outlives a single provider instance within the process. It is restored from
	 * the cache file and compared with each new fix against the 16 km threshold.
	 */
	private static Location savedLocation;
	/**
	 * True when there was no saved location or the user moved at least 16000 m; it blocks cache
	 * reuse and forces every movie's theaters to reload.
	 */
	private boolean changedLocation;

	// Data
	private List<Movie> mMovieList = new ArrayList<Movie>();
	/**
	 * Maps movie id to its theater list; DataHolder holds this same map by reference after
	 * setData, so tasks filling it are seen there.
	 */
	private final HashMap<Long, List<Theater>> mTheatersByMovieHash = new HashMap<Long, List<Theater>>();
	/**
	 * Each LoadTheatersTask adds itself when its background work starts and removes itself when
	 * done or on error, so LoadMoviesTask can cancel any tasks left over from an earlier refresh.
	 */
	private final List<AsyncTask<Movie, Void, Integer>> asyncTaskList = Collections.synchronizedList(new ArrayList<AsyncTask<Movie, Void, Integer>>());
	/**
	 * Number of theater tasks not yet started. updateData raises it before each launch,
	 * LoadMoviesTask presets it to 10, and each task lowers it on start; the list view is told to
	 * reload only when a finishing task sees 0.
	 */
	private volatile int refreshComplete = 0;
	/**
	 * Reset in onUpdate and before each download; a second location failure in a row shows the
	 * settings message instead of retrying again.
	 */
	private int count;  // counts attempts at GPS lookup

	/**
	 * Caches one RemoteViews per widget id, so createRemoteViews builds the click intents only the
	 * first time it sees an id in this instance.
	 */
	private final HashMap<Integer, RemoteViews> appWidgetRVs = new HashMap<Integer, RemoteViews>();
	
	//Location timeout
	private int locationRefreshCount;
	/**
	 * Posts on the looper of the thread that created the provider; it is used only for the 20
	 * second location timeout.
	 */
	private final Handler timer= new Handler();
	private final Runnable timeoutAction = new Runnable() {
		@Override
		public void run() {
			// An empty message carries no Location, so handleMessage takes its failure branch;
			// that branch changes the view only if no fix has arrived yet.
			locationUpdateHandler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * onUpdate is called from the system the first time, but from onReceive afterwards.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Logger.i("FlxWdgt", "SWP.onUpdate");

		//  Reset counters
		count = 0;
		// Both counters restart so a fresh update gets its full retry allowance.
		locationRefreshCount = 0;
		
		// The config service is started on every update, and it may later send ACTION_REFRESH back
		// with KEY_CONFIG set.
		Intent configIntent = new Intent(context, WidgetConfigChangeService.class);
		configIntent.setAction("elrorix.intent.action.showtimeswidget");
		context.startService(configIntent);

		// Points DataHolder at the current lists before the layout and its remote adapter are
		// pushed.
		setData();
		createRemoteViews(context);

		// This initializes the location service AND will trigger locationUpdateHandler
		mLocationControl = DiWrap.elrorixComponent(context).locationControl();
		// The fix arrives as a message on locationUpdateHandler; the timeout started next covers
		// the case where no fix ever comes.
		mLocationControl.startLocation(locationUpdateHandler, 60);
		startLocationTimeout();

	}
	
	/**
	 * Callback called by delivery of Broadcast events
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.d("FlxWdgt", "SWP.onReceive " + action);
		// The handler and context are assigned before branching because the async tasks and
		// updateData started from later branches read these fields.
		mHandler = new ErrorHandler(this);
		this.context = context;
		Trackers tracker = DiWrap.elrorixComponent(context).gaTracker();

		/*
		 * onUpdate is called from AppWidgetProvider, onDeleted is called when widget removed from home screen
		 * TOUCH_ACTION action is fired from PendingIntentTemplate
		 */
		if (action.equals("ACTION_HOME")) {
			// Main App
			tracker.setOrigin("widget");

			Intent startMain = new Intent(context, BootstrapActivity.class);
			startMain.putExtra("KEY_TRACK_EVENT", true);
			// NEW_TASK is required to start an activity from a broadcast receiver context.
			startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(startMain);
		} else if (action.equals("ACTION_SEARCH")) {
			// Search Activity
			tracker.setOrigin("widget");
			intent = new Intent(context, SearchFragmentActivity.class);
			intent.putExtra("KEY_TRACK_EVENT", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if (action.equals("TOUCH_ACTION")) {
			// User has clicked a movie or theater
			int type = intent.getIntExtra("EXTRA_ITEM", 0);
			// Missing extras default to 0, and the check below skips the launch when either the id
			// or the type is 0.
			long id = intent.getLongExtra("EXTRA_ID", 0);
			
			if (id != 0 && type != 0) {
				tracker.setOrigin("widget");

				// On tablet UI the bootstrap activity is always opened, whatever the type, and the
				// id is not passed on.
				if (Properties.instance().isTabletUi()) {
					Logger.d("FlxWdgt", "SWP.onReceive: is Tablet");
					intent = new Intent(context, BootstrapActivity.class);
					intent.putExtra("KEY_TRACK_EVENT", true);
				} else {
					Logger.d("FlxWdgt", "SWP.onReceive: is Phone");
					switch (type) {
						// A type of 1 opens a movie's showtimes; -1 opens a theater.
						case 1:  // movie
							intent = new Intent(context, ShowtimesFragmentActivity.class);
							intent.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", id);
							break;
						case -1:  // theater
							intent = new Intent(context, TheaterFragmentActivity.class);
							intent.putExtra("net.elrorix.android.EXTRA_THEATER_ID", id);
							break;
					}
				}			
				// NEW_TASK together with CLEAR_TASK clears any existing task, so the chosen
				// activity becomes its root.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
								Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(intent);				
			}
		} else if (action.equals("ACTION_REFRESH")) {
			// Refresh button clicked
						
			appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName cn = new ComponentName(context.getPackageName(), ShowtimesWidgetProvider.class.getName());
       		// Collects every placed instance of this provider so the later updates reach all of
       		// them.
       		appWidgetIds = appWidgetManager.getAppWidgetIds(cn);
			
       		// Entry point from widget config change service
       		if (intent.getBooleanExtra("KEY_CONFIG", false)) {
       			// A refresh sent by the config service first reruns the full update, then
       			// continues with the loading state below.
       			onUpdate(context, appWidgetManager, appWidgetIds);
       		}

       		// Show that we are loading
			RemoteViews widgetRV = new RemoteViews(context.getPackageName(), R.layout.widget_showtimes_layout);
			intent = new Intent(context, ShowtimesWidgetRemoteViewsService.class);
			widgetRV.setRemoteAdapter(R.id.listview, intent);
			widgetRV.setTextViewText(R.id.empty_view, "Loading data...");
			// Hides the live refresh button and shows the disabled one on every widget while the
			// location is looked up.
			setRefresh(widgetRV, R.id.refresh, R.id.refresh_disable);

			mLocationControl = DiWrap.elrorixComponent(context).locationControl();
			mLocationControl.startLocation(locationUpdateHandler, 60);
			startLocationTimeout();

		} else if (action.equals("ACTION_RESUME")) {
			// Pushes the cached per-widget views again without starting a new location lookup.
			createRemoteViews(context);		
		} else {
			// The base class dispatches standard widget broadcasts first; onUpdate is then run
			// again for all current ids.
			super.onReceive(context, intent);
	 
			appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName cn = new ComponentName(context.getPackageName(), ShowtimesWidgetProvider.class.getName());
       		appWidgetIds = appWidgetManager.getAppWidgetIds(cn);
			onUpdate(context, appWidgetManager, appWidgetIds);
		}
	}
	
	/**
	 * Clears the cached data when a widget is removed.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// deleteFiles removes the cache directory's contents and the directory itself, so the next
		// updateData finds no file for the day and downloads again.
		File cacheDir = new File(context.getCacheDir().getAbsolutePath());
		deleteFiles(cacheDir);
		super.onDeleted(context, appWidgetIds);
	}
	
	private final Handler locationUpdateHandler = new Handler() {

		// Stays true for the rest of this instance's life, so a timeout firing after a fix no
		// longer replaces the view with a failure message.
		private boolean locationDetermined = false;

		@Override
		public void handleMessage(Message msg) {
			Logger.d("FlxWdgt", "SWP.locationUpdateHandler " + msg.what);
			if (msg.obj != null && msg.obj instanceof Location) {
				// Got location
				locationDetermined = true;
				locationRefreshCount = 0;
				// The fix arrived in time, so the pending timeout is cancelled before it can post
				// its empty message.
				stopLocationTimeout();

				RemoteViews widgetRV = new RemoteViews(context.getPackageName(), R.layout.widget_showtimes_layout);
				widgetRV.setEmptyView(R.id.listview, R.id.empty_view);
				widgetRV.setTextViewText(R.id.empty_view, "Loading data...");
				setRefresh(widgetRV, R.id.refresh, R.id.refresh_disable);

				// Loads from the cache or the network now that a location is known.
				updateData(context, appWidgetManager, appWidgetIds);
			} else {   // get location failed
				/*
				 * A timer is initiated each time the refresh button is pressed.
				 * If location is not received before countdown expires, the Runnable posts this empty message
				 */
				if (!locationDetermined) {
					RemoteViews widgetRV = new RemoteViews(context.getPackageName(), R.layout.widget_showtimes_layout);
					widgetRV.setEmptyView(R.id.listview, R.id.empty_view);
					// The connection state decides whether the failure is shown as a location
					// problem or a network problem.
					if (ElrorixApplication.isConnected()) {
						widgetRV.setTextViewText(R.id.empty_view, "Your location could not be determined");
					} else {
						widgetRV.setTextViewText(R.id.empty_view, "No network connection");
					}
					// Shows the live refresh button again so the user can retry.
					setRefresh(widgetRV, R.id.refresh_disable, R.id.refresh);
				}
			}
		}
	};

	/** ============================================= UPDATE DATA =============================================  **/
	// Check for cached data file and location
	private void updateData(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		this.context = context;
		this.appWidgetManager = appWidgetManager;
		// Stored in fields because the tasks and setRefresh use them long after this call returns.
		this.appWidgetIds = appWidgetIds;
		Logger.d("FlxWdgt", "SWP.updateData");

		Calendar currentCal = Calendar.getInstance(Locale.getDefault());
		String displayTime = dateFormat.format(currentCal.getTime());
		printToastText(displayTime);

		/** Check for and retrieve stored data */
		int dayOfYear = currentCal.get(Calendar.DAY_OF_YEAR);

		// The cache file is named by day of year, so on day 45 the file "45" is looked up; any
		// other day's file is not read.
		if (hasStoredFile(String.valueOf(dayOfYear))) {
			// getStoredFile returns an empty ConfigurationData if reading fails.
			ConfigurationData cd = getStoredFile(String.valueOf(dayOfYear));

			// Populate DataHolder
			DataHolder.nullTheaterHash = cd.nullTheaterHash;
			// Rebuild the movie list from the stored movie ids
			ArrayList<Long> movieIdList = cd.movieIdList;
			mMovieList = new ArrayList<Movie>();
			for (long id : movieIdList) {
				// Movies are rebuilt in the stored id order from the local MovieDao.
				Movie movie = MovieDao.getMovie(id);
				mMovieList.add(movie);
			}
			// Saved location
			savedLocation = new Location("");
			savedLocation.setLatitude(cd.latitude);
			savedLocation.setLongitude(cd.longitude);
		
		} else {
			File cacheDir = new File(context.getCacheDir().getAbsolutePath());
			// No file for today: the whole cache is wiped, and zero movies forces the full movie
			// download once a location is known.
			deleteFiles(cacheDir);
			DataHolder.nullTheaterHash = new HashMap<Long, Boolean>();
			DataHolder.refreshFromCache = false;
			DataHolder.numMovies = 0;
		}
		// Runs again because mMovieList may have been replaced by a new list above.
		setData();

		mLocationControl = DiWrap.elrorixComponent(context).locationControl();
		Location currentLocation = mLocationControl.getCurrentUserThenRealLocation();
		
		if (currentLocation != null) {		// GPS/network providers already on
			// Only refresh when location changed by 16 km or more
			if (savedLocation == null || savedLocation.distanceTo(currentLocation) >= 16000) {
				changedLocation = true;
				String displayText = "Location has changed";
				printToastText(displayText);
				savedLocation = currentLocation;
			} else {
				changedLocation = false;
			}
		} else {
			// No fix yet, so a lookup is started without a result handler; the retry below checks
			// again later.
			mLocationControl.startLocation(60);
		}
				
		if (DataHolder.nullTheaterHash != null) {
			String displayText;

			// Cache reuse needs exactly 10 movie entries, none flagged true, and no location
			// change. For example, 10 entries with one flagged true falls through to a download.
			if (DataHolder.nullTheaterHash.size() == 10 && !DataHolder.nullTheaterHash.containsValue(true) && changedLocation == false) {
				Logger.d("FlxWdgt", "SWP.updateData: Updating from cache");
				DataHolder.refreshFromCache = true;
            	if (currentLocation == null) {	// cache is up to date, but location has not been determined
					displayText = "Location unavailable, loading cached data";
            	} else {	// cache is up to date and current
            		displayText = "Loading from cache";
            	}
				// Tells the list view to reload its data, with refreshFromCache now set.
				appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listview);

				RemoteViews widgetRV = new RemoteViews(context.getPackageName(), R.layout.widget_showtimes_layout);
				setRefresh(widgetRV, R.id.refresh, R.id.refresh_disable);
            	
			} else if (currentLocation != null) {	// Cache incomplete or outdated, but we have a current location
				displayText = "Downloading data...";
				count = 0;  // resetting counter, else will not loop again after 2 attempts regardless how long it takes for location

				// create asynchronous tasks to update data
				if (DataHolder.numMovies != 10) {
					Logger.d("FlxWdgt", "SWP.updateData: Requesting new data from server " + (10 - DataHolder.numMovies));
					LoadMoviesTask lmt = new LoadMoviesTask();
					lmt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					refreshComplete = 0;
					if (changedLocation) {
						// Previous null values were not accurate.  Need to reload theaters
						for (Map.Entry<Long, Boolean> entry : DataHolder.nullTheaterHash.entrySet()) {
							// After a move, earlier results are tied to the old location, so every
							// movie is flagged for reload.
							entry.setValue(true);
						}
					}
					Logger.d("FlxWdgt", "SWP.updateData Loading Theaters");
					for (long movieId : DataHolder.nullTheaterHash.keySet()) {
						if (DataHolder.nullTheaterHash.get(movieId) == null || DataHolder.nullTheaterHash.get(movieId).booleanValue()) {
							// The counter is raised before each launch so it stays above 0 while
							// tasks are queued. With three flagged movies it reaches 3, and the
							// last task to finish sees 0.
							synchronized (ShowtimesWidgetProvider.this) { refreshComplete++; }
							LoadTheatersTask ltt = new LoadTheatersTask();
							ltt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MovieDao.getMovie(movieId));
						}
					}
					Logger.d("FlxWdgt", "SWP.updateData: Requesting " + refreshComplete + " new data from server");
				}
			} else {	// No cache, no location
				Logger.d("FlxWdgt", "SWP.updateData: Location not available");
				count++;
				// The first failure schedules a retry; the second and any later one show the
				// settings hint and re-enable refresh.
				if (count > 1) {
					displayText = "Network error: Is GPS on?";
					RemoteViews widgetRV = new RemoteViews(context.getPackageName(), R.layout.widget_showtimes_layout);
					widgetRV.setTextViewText(R.id.empty_view, "Unable to determine location.  Please check your settings.");
					setRefresh(widgetRV, R.id.refresh_disable, R.id.refresh);
					
				} else {  // Try again to locate 
					displayText = "Refreshing location " + count + " time(s)";
					mLocationControl = DiWrap.elrorixComponent(context).locationControl();
					mLocationControl.startLocation(60);
					final WaitHandler handler = new WaitHandler(context); 
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							intent.setAction("ACTION_REFRESH");
							// Calls onReceive directly on this instance after 2000 ms, which
							// restarts the location lookup and the timeout just like a refresh
							// click.
							onReceive(handler.context, intent);
						}
					}, 2000);
				}
			}
			// Every branch above assigns displayText before this point.
			printToastText(displayText);
		}
	}
	
	/** ============================================= CREATE LAYOUT =============================================  **/ 
	private void createRemoteViews(Context context) {
		Logger.d("FlxWdgt", "SWP.createRemoteViews");

		// onUpdate can run before these fields are set, so they are filled from the manager here.
		if (appWidgetManager == null || appWidgetIds == null) {
			appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName cn = new ComponentName(context.getPackageName(), ShowtimesWidgetProvider.class.getName());
       		appWidgetIds = appWidgetManager.getAppWidgetIds(cn);
		}
		
		// Update the widgets via the service
		for (int appWidgetId: appWidgetIds) {
			// Reuse the views already built for this widget id
			RemoteViews widgetRV = appWidgetRVs.get(appWidgetId);
			// Click intents and the remote adapter are built only the first time each widget id is
			// seen.
			if (widgetRV == null) {
				widgetRV = new RemoteViews(context.getPackageName(), R.layout.widget_showtimes_layout);
				setRefresh(widgetRV, R.id.refresh, R.id.refresh_disable);

				Intent intent = new Intent(context, ShowtimesWidgetRemoteViewsService.class);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				widgetRV.setRemoteAdapter(R.id.listview, intent);

				Intent homeIntent = new Intent(context, ShowtimesWidgetProvider.class);
				homeIntent.setAction("ACTION_HOME");
				// All three buttons use request code 0, but their actions differ, so the system
				// keeps them as separate PendingIntents.
				PendingIntent homePendingIntent = PendingIntent.getBroadcast(context, 0, homeIntent, 0);
				widgetRV.setOnClickPendingIntent(R.id.home, homePendingIntent);

				Intent refreshIntent = new Intent(context, ShowtimesWidgetProvider.class);
				refreshIntent.setAction("ACTION_REFRESH");
				PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, 0);
				widgetRV.setOnClickPendingIntent(R.id.refresh, refreshPendingIntent);

				Intent searchIntent = new Intent(context, ShowtimesWidgetProvider.class);
				searchIntent.setAction("ACTION_SEARCH");
				PendingIntent searchPendingIntent = PendingIntent.getBroadcast(context, 0, searchIntent, 0);
				widgetRV.setOnClickPendingIntent(R.id.search, searchPendingIntent);
				
				widgetRV.setEmptyView(R.id.listview, R.id.empty_view);
				widgetRV.setTextViewText(R.id.empty_view, "Loading data...");

				// Template for clicks on list items
				Intent templateIntent = new Intent(context, ShowtimesWidgetProvider.class);
				templateIntent.setAction("TOUCH_ACTION");
				templateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				// FLAG_UPDATE_CURRENT refreshes the widget id extra. Each list item's fill-in
				// intent is merged into this template, and the result arrives in the TOUCH_ACTION
				// branch.
				PendingIntent templatePendingIntent = PendingIntent.getBroadcast(context, 0, templateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				widgetRV.setPendingIntentTemplate(R.id.listview, templatePendingIntent);

				appWidgetRVs.put(appWidgetId, widgetRV);
			}
			appWidgetManager.updateAppWidget(appWidgetId, widgetRV);
			// Alters the cached views too, so later pushes of this RemoteViews keep the refresh
			// button enabled.
			setRefresh(widgetRV, R.id.refresh_disable, R.id.refresh);
		}
		// Notified once, after every widget has its adapter, so each list reloads its items.
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listview);
	}
	
	// Hides one view and shows the other, to enable/disable the Refresh button
	private void setRefresh(RemoteViews widgetRV, int idGone, int idVisible) {
		// The same RemoteViews is applied to every widget id, not only the one it was built for.
		widgetRV.setViewVisibility(idGone, View.GONE);
		widgetRV.setViewVisibility(idVisible, View.VISIBLE);
		
		// Reset all visible widgets
		for (int appWidgetId: appWidgetIds) {
			appWidgetManager.partiallyUpdateAppWidget(appWidgetId, widgetRV); 
		}
	}
	
	private void setData() {
		// Assigns references, not copies, so tasks that fill these collections later are visible
		// through DataHolder.
		DataHolder.mMovieList = mMovieList;
		DataHolder.mTheatersByMovieHash = mTheatersByMovieHash;
	}
	
	/** ============================================= Stored data =============================================  **/
	private ConfigurationData getStoredFile(String fileName) {
		// Get the cached file from the cache directory
		ConfigurationData cd = new ConfigurationData();
		String path = context.getCacheDir().getAbsolutePath()+"/"+fileName;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			ObjectInputStream objectIn = new ObjectInputStream(fis);
			// Any failure, such as a missing file or an unreadable object, is logged, and the
			// empty ConfigurationData made above is returned.
			cd = (ConfigurationData) objectIn.readObject();
			objectIn.close();
		} catch (Exception e) {
			Logger.e("FlxMain", "ShowtimesWidgetProvider.getStoredFile", e);
		} finally {
			if (fis != null) {
				try {
					// Closes the stream in finally so it is released even when building the
					// ObjectInputStream throws.
					fis.close();
				} catch (IOException ignored) {
				}
			}
		}
		return cd;
	}
	
	/*  --------------------- Delete files in the cache directory ------------------------ */
	protected static boolean deleteFiles(File path) {
		// Recurses into subdirectories and deletes path itself last. The result reflects only that
		// final delete, and it is true when path does not exist.
		Logger.d("FlxWdgt", "deleteESFiles: Deleting from " + path.getPath());
		boolean result = true;
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						deleteFiles(file);
					} else {
						file.delete();
					}
				}
			}
			result = path.delete();
		}
		return result;
	}
	
	// Checks for a cached file with this name
	private boolean hasStoredFile(String fileName) {   
		// Resolved against the cache directory, which matches the path getStoredFile reads.
		File file = new File(context.getCacheDir(), fileName);
		return file.exists();
	}
	
	
	/** Debug output hook; does nothing. */
	private final void printToastText(String errorMessage) {
	}
	

	/** Handler used to retry the refresh after a delay */
	static class WaitHandler extends Handler {
		private final Context context;
		WaitHandler(Context context) {
		   this.context = context;
		} 
	}
	/**
	 * Keeps the provider only weakly, so a queued error message does not keep it alive.
	 */
	static class ErrorHandler extends Handler {
		private final WeakReference<ShowtimesWidgetProvider> mProvider;

		ErrorHandler(ShowtimesWidgetProvider provider) {
			mProvider = new WeakReference<ShowtimesWidgetProvider>(provider);
		}
		@Override
		public void handleMessage(Message msg) {
			Logger.e("FlxWdgt", "SWP.ErrorHandler");
		    final ShowtimesWidgetProvider provider = mProvider.get();
    		String text;
		    // The tasks always send a DaoException as obj.
		    DaoException de = (DaoException) msg.obj;
            // Being offline or getting a network-type error takes priority; otherwise a missing
            // location or a generic network error is reported.
            if (!ElrorixApplication.isConnected() || DaoException.Type.NETWORK == de.getType()) {
                text = "Network not available at this time";
            } else if (provider.mLocationControl.getLocation() == null) {
                text = "Location not set";
            } else {
                text = "Network error";
            }
            provider.printToastText(text);
		}
	}
	
	public void startLocationTimeout() {
		// Clearing first means repeated refreshes leave only one 20 second timeout pending.
		timer.removeCallbacks(timeoutAction);  // Do not stack timeouts		
		timer.postDelayed(timeoutAction, 20000);
		RemoteViews widgetRV = new RemoteViews(context.getPackageName(), R.layout.widget_showtimes_layout);
		// The refresh button stays disabled until a fix, a timeout or an error re-enables it.
		setRefresh(widgetRV, R.id.refresh, R.id.refresh_disable);
	}
	public void stopLocationTimeout() {
		timer.removeCallbacks(timeoutAction);
	}

	
	/** ===================================== ASYNC TASKS  ===============================================  **/	
	private class LoadMoviesTask extends AsyncTask<Void, Void, Integer> {
		
		/** MOVIE: Load Movie data from API */
		@Override
		protected Integer doInBackground(Void... params) {
			Logger.d("FlxWdgt", "SWP.LMT");
			// Preset for the ten theater tasks that onPostExecute starts, each of which lowers it
			// when its background work begins.
			refreshComplete = 10;
			// Theater tasks from an earlier refresh are cancelled with interruption so their
			// results cannot mix with the new list.
			synchronized (asyncTaskList) {
				if (asyncTaskList.size() != 0) {
					for (AsyncTask<Movie, Void, Integer> task : asyncTaskList) {
		            	task.cancel(true);
		            }
				}
				asyncTaskList.clear();
			}

			try {
				// onPostExecute then reads mMovieList and goes on only if it holds exactly 10
				// movies.
				DiWrap.elrorixComponent(context).apis().movie().fetchBoxOfficeForWidget(
						mMovieList, 10, true, "AB");
			} catch (DaoException de) {
				// Cancelling here means onPostExecute is skipped and no theater tasks start.
				cancel(true);
				Logger.e("FlxWdgt", "SWP.LMT DaoException ", de);
				RemoteViews widgetRV = 
						new RemoteViews(context.getPackageName(), R.layout.widget_showtimes_layout);
				setRefresh(widgetRV, R.id.refresh_disable, R.id.refresh);
				// Hands the exception to the error handler to pick the message.
				mHandler.sendMessage(Message.obtain(null, 0, de)); 	
			}
			return 1;
		}

		@Override
		protected void onPostExecute(final Integer result) {
			if (!isCancelled()) {
				// Only a full list of 10 starts the theater loads, one task per movie on the
				// thread pool.
				if (mMovieList.size() > 0 && mMovieList.size() == 10) {
					Logger.d("FlxWdgt", "SWP.LMT Loading Theaters");
					for (Object movie : mMovieList.toArray()) {
						LoadTheatersTask ltt = new LoadTheatersTask();
						ltt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Movie) movie);
					}						
				} else {
					printToastText("Incorrect number of movies received");

					RemoteViews widgetRV = new RemoteViews(context.getPackageName(), R.layout.widget_showtimes_layout);
					// With the wrong movie count the refresh button is re-enabled and no theaters
					// are loaded.
					setRefresh(widgetRV, R.id.refresh_disable, R.id.refresh);					
				}
			}
		}
	}


	/** THEATER: Load Theater data from API */
	private class LoadTheatersTask extends AsyncTask<Movie, Void, Integer> {
		Movie movie;
		List<Theater> mTheaterList;

		@Override
		protected Integer doInBackground(Movie... params) {
			movie = params[0];
			mTheaterList = new ArrayList<Theater>();
			// Lowered on start, not on finish, so the counter reaches 0 once every queued task is
			// running.
			synchronized (ShowtimesWidgetProvider.this) { refreshComplete--; }
			// Registers the task so a later LoadMoviesTask can cancel it.
			asyncTaskList.add(this);
			Logger.d("FlxWdgt", "SWP.LTT: " + movie.getTitle());

			try {
				Calendar cal = Calendar.getInstance(Locale.getDefault());
				HashMap<String, Boolean> favorites = ElrorixApplication.getFavoriteTheatersList();
				// Uses the freshest fix, or falls back to the user's set location as the method
				// name orders them.
				Location location = mLocationControl.getCurrentUserThenRealLocation();
				mTheaterList = TheaterDao.findTheatersByMovieLocation(location, mLocationControl.getUserPostalCode(), 
						cal.getTime(), movie.getId(), favorites, -1, "AC");
			} catch (DaoException de) {
				Logger.e("FlxWdgt", "SWP.LTT DaoException ", de);
				// If this is the last running task, the refresh button is re-enabled. The theater
				// list stays empty, so onPostExecute still records zero theaters and a false flag.
				asyncTaskList.remove(this);
				if (refreshComplete == 0) {
					RemoteViews widgetRV = 
							new RemoteViews(context.getPackageName(), R.layout.widget_showtimes_layout);
					setRefresh(widgetRV, R.id.refresh_disable, R.id.refresh);
				}
				mHandler.sendMessage(Message.obtain(null, 0, de));
			}
			return 1;
		}

		@Override
		protected void onPostExecute(final Integer result) {
			// Deregisters here so a finished task is not cancelled by a later refresh.
			asyncTaskList.remove(this);
			HashMap<Long, ArrayList<Listing>> mListingByTheaterHash = new HashMap<Long, ArrayList<Listing>>();

			int numTheatersWithNullShowtimes = 0;
			for (Theater theater: mTheaterList) {
				ArrayList<Listing> mListingsList = new ArrayList<Listing>();
				ArrayList<Showtimes> mShowtimesList =
						theater.getShowtimesListByMovieHash(Calendar.getInstance().getTime()).get(movie.getId());

				if (mShowtimesList != null && !mShowtimesList.isEmpty()) {
					for (Showtimes st : mShowtimesList) {				
						if (st.mListings != null) {
							// Listings from every showtime entry are merged into one list per
							// theater.
							mListingsList.addAll(st.mListings);
						}					
					}			
					mListingByTheaterHash.put(theater.getId(), mListingsList);
					
				} else {
					numTheatersWithNullShowtimes++;
				}
			}
			// More than two theaters without showtimes flags the movie for reload on the next
			// update. Three empty theaters give true; two give false.
			if (numTheatersWithNullShowtimes > 2) {
				Logger.d("FlxWdgt", "SWP.LTT: Theaters with null/empty showtimes list: " + numTheatersWithNullShowtimes);
				DataHolder.nullTheaterHash.put(movie.getId(), true);
			} else {
				DataHolder.nullTheaterHash.put(movie.getId(), false);				
			}
			
			// Stores the result in both the shared theater map and DataHolder's per-movie listing
			// map.
			mTheatersByMovieHash.put(movie.getId(), mTheaterList);						
			DataHolder.mTheaterListingByMovieHash.put(movie.getId(),  mListingByTheaterHash);

			// Only the task that finds the counter at 0 triggers the list reload.
			if (refreshComplete == 0) {
				appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listview);
			}
		}
	}
	
}
