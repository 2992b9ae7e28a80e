/*
 * Builds the rows of a showtimes collection widget: for each movie in DataHolder.mMovieList it
 * adds a movie header row, then up to five theater showtime rows or a single message row when no
 * showtimes can be shown. Per-movie state lives in the app cache directory as serialized
 * MovieDataHolder objects ("mdh.<id>"), sorted listing Nodes ("lst.<id>") and PNG posters
 * ("poster.<id>"). onDataSetChanged writes these through createMDH and reads them back through
 * getDataFromMDH. The flat mData list and mMoviePositionsList drive getCount, getItemViewType and
 * getViewAt, while name-to-id maps let bindView attach click extras. Movies whose listings could
 * not be built are flagged in nullTheaterHash, which is shared with DataHolder.
 */
package com.elrorix.android.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.elrorix.android.di.DiWrap;
import com.elrorix.android.di.ElrorixComponent;
import com.elrorix.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.elrorix.android.R;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.model.Listing;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Theater;

/**
 * The framework calls onCreate first, then onDataSetChanged, then getCount and getViewAt for each
 * row, and onDestroy last.
 */
class ShowtimesWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	
	/**
	 * Obtained in onCreate; getMetaData, createMDH and storeFile(int) call through it, so it must
	 * be set before onDataSetChanged runs.
	 */
	private ElrorixComponent mComponent;
	
	/**
	 * Parallel arrays: bindView copies key columnsTheater[i] into view layoutsTheater[i], so the
	 * order must match; bindView also reads the theater name back as data[1] and a message row's
	 * movie title as data[2].
	 */
	final String[] columnsTheater = {"time", "theater", "distance"};
    final int[] layoutsTheater = {R.id.showtimes_item_showtime, R.id.showtimes_item_theater, R.id.showtimes_item_distance};
    /**
     * Movie header rows bind only the "movie" key, which bindView reads back as data[0] to find
     * the movie id.
     */
    final String[] columnsMovie = {"movie"};
    final int[] layoutsMovie = {R.id.showtimes_item_movie};
    /**
     * Current key list, row layout and target view ids chosen by getViewAt; they persist from one
     * call to the next.
     */
    private String[] mFrom;
    private int mResource;
    private int[] mTo;
    /**
     * One map per widget row in display order: a movie row has only "movie", a showtime row has
     * time, theater, distance and favorite, and a message row has only theater (the text) and
     * distance (the movie title).
     */
    private final ArrayList<HashMap<String,String>> mData = new ArrayList<HashMap<String, String>>();
    /**
     * Indexes into mData of the movie header rows; getItemViewType returns 1 for these and -1 for
     * every other row.
     */
    private final ArrayList<Integer> mMoviePositionsList = new ArrayList<Integer>();
    /**
     * Theater name to id, filled from listing Nodes and used for theater row click extras; only
     * the first id seen for a name is kept.
     */
    private final HashMap<String, Long> mTheaterByNameHash = new HashMap<String, Long>();
    /**
     * Movie title to id, first id per title kept; used for movie rows and for message rows, whose
     * distance column holds the title.
     */
    private final HashMap<String, Long> mMovieByNameHash = new HashMap<String, Long>();
    private final HashMap<Long, MovieDataHolder> mMdhByMovieHash = new HashMap<Long, MovieDataHolder>();
    /**
     * Movie ids whose listing data could not be built; entries are only ever set to true, by
     * invalidateListData, and setData hands this same instance to DataHolder.
     */
    private final HashMap<Long, Boolean> nullTheaterHash = new HashMap<Long, Boolean>();
    /**
     * Replaced by the DataHolder map reference in onDataSetChanged, so from then on both names
     * refer to one map.
     */
    private HashMap<Long, List<Theater>> mTheatersByMovieHash = new HashMap<Long, List<Theater>>();
    /**
     * Formats release dates for the not-released message as full weekday, full month name and day,
     * without a year.
     */
    DateFormat rlsDateFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault());
    /**
     * Holds the current movie ids, the null-theater map and the location; serialized by
     * storeFile(int).
     */
    ConfigurationData configData = new ConfigurationData();

    private final Context context;

    public ShowtimesWidgetRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
    }

    public void onCreate() {
    	Logger.i("FlxWdgt", "SWRVS.onCreate");
    	// Ask the provider to refresh its configuration
		Intent intent = new Intent(context, ShowtimesWidgetProvider.class);
		intent.setAction("ACTION_REFRESH");
		intent.putExtra("KEY_CONFIG", true);
		context.sendBroadcast(intent);
    	// Fetched after the broadcast; every path in onDataSetChanged that loads metadata or reads
    	// the location needs it.
    	mComponent = DiWrap.elrorixComponent(context);
    }

    /**
     * Rebuilds mData and the movie row positions from one of three sources. Cached holders only
     * are used when DataHolder.refreshFromCache is set. Holders are rebuilt for every movie when
     * any movie is already flagged in nullTheaterHash. Otherwise fresh holders are built when both
     * the movie list and DataHolder's theater map are non-empty. It then publishes state through
     * setData and swaps the loading view for the list.
     */
    public void onDataSetChanged() {
    	// Both lists are cleared together because the entries of mMoviePositionsList are indexes
    	// into mData.
    	mData.clear();
        mMoviePositionsList.clear();
    	if (DataHolder.refreshFromCache) {
    		Logger.d("FlxWdgt", "SWRVS.onDataSetChanged: Refreshing from MDH");
    		if (DataHolder.mMovieList!=null && !DataHolder.mMovieList.isEmpty()) {
    			// toArray iterates over a snapshot of the movie list.
    			for (Object obj : DataHolder.mMovieList.toArray()) {
    				Movie m = (Movie) obj;
    				getDataFromMDH(m);
    			}
    		}
    	} else if (nullTheaterHash.containsValue(true)) {
    		mTheatersByMovieHash = DataHolder.mTheatersByMovieHash;
	    	Logger.d("FlxWdgt", "SWRVS.onDataSetChanged: Invalid theater list");
	    	// We have movies but there is an issue with the theater list for some of them
	    	if (DataHolder.mMovieList != null && !DataHolder.mMovieList.isEmpty()) {
	    		for (Object obj : DataHolder.mMovieList.toArray()) {
	    			Movie m = (Movie) obj;
	    			// createMDH rewrites the mdh and lst files first, so getDataFromMDH below
	    			// reads the fresh copies.
	    			createMDH(m, mTheatersByMovieHash.get(m.getId()));
	    			getDataFromMDH(m);
	    		}
	    	}
    	} else {
	    	Logger.d("FlxWdgt", "SWRVS.onDataSetChanged: Creating MDHs");
	    	if (DataHolder.mMovieList != null && !DataHolder.mMovieList.isEmpty() && DataHolder.mTheatersByMovieHash != null && !DataHolder.mTheatersByMovieHash.isEmpty()) {
	    		mTheatersByMovieHash = DataHolder.mTheatersByMovieHash;
    			// Rebuilt so that configData lists exactly the current movies when storeFile(int)
    			// serializes it.
    			configData.movieIdList.clear();
	    		for (Object obj : DataHolder.mMovieList.toArray()) {
		    		Movie m = (Movie) obj;
	    			configData.movieIdList.add(m.getId());
		    		// First create MDH for each movie
		    		createMDH(m, mTheatersByMovieHash.get(m.getId()));
		    		getDataFromMDH(m);
		    	}
	    	}
    	}
    	// Runs after all rows are built, so numMovies and the shared null-theater map reflect this
    	// pass.
    	setData();
    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context.getPackageName(), ShowtimesWidgetProvider.class.getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cn);
    	// Hide loading view, show the list
    	RemoteViews widgetRV = new RemoteViews(context.getPackageName(), R.layout.widget_showtimes);
        widgetRV.setViewVisibility(R.id.showtimes_widget_loading, View.GONE);
        widgetRV.setViewVisibility(R.id.showtimes_listview, View.VISIBLE);
        // Applied to every widget instance of the provider, not only the one this factory serves.
        for (int appWidgetId : appWidgetIds) {
			appWidgetManager.updateAppWidget(appWidgetId, widgetRV);
		}
    }

    /**
     * Clears all in-memory rows and maps, then passes the cache directory to
     * ShowtimesWidgetProvider.deleteFiles. When mTheatersByMovieHash was taken from DataHolder,
     * clearing it empties that shared map too.
     */
    public void onDestroy() {
    	Logger.i("FlxWdgt", "SWRVS.onDestroy");
    	mMdhByMovieHash.clear();
        mData.clear();
        mMoviePositionsList.clear();
        mTheatersByMovieHash.clear();
        mTheaterByNameHash.clear();
        mMovieByNameHash.clear();
        nullTheaterHash.clear();
        // Delete the files in the cache directory
        ShowtimesWidgetProvider.deleteFiles(new File(context.getCacheDir().getAbsolutePath()));
    }

    /**
     * Picks the row layout from the view type and binds it: type -1 uses widget_theater_item with
     * the time, theater and distance columns, and type 1 uses widget_movie_item with the movie
     * column. The theater branch resets the fields only when the layout changed, because its
     * arrays are fixed.
     */
    public RemoteViews getViewAt(int position) {
    	int type = getItemViewType(position);
    	switch (type) {
    	case -1:
    		if (mResource != R.layout.widget_theater_item) {
		    	mResource = R.layout.widget_theater_item;
		    	mFrom = columnsTheater;
		    	mTo = layoutsTheater;
	    	}
	    	break;
    	case 1:
    		mResource = R.layout.widget_movie_item;
	    	mFrom = columnsMovie;
	    	mTo = layoutsMovie;
	    	break;
    	}
    	// For any type other than -1 or 1, mResource keeps its value from the previous call.
    	RemoteViews rv = new RemoteViews(context.getPackageName(), mResource);
    	if (!mData.isEmpty() && mData.size() >= position) {
    		bindView(rv, position, type);
    	}
        return rv;
    }
    
    /**
     * Copies each column's text into its view and collects the same texts, in column order, into
     * data. It then sets a fill-in intent whose extras carry EXTRA_ITEM and, when a matching id is
     * found, EXTRA_ID.
     */
    private void bindView(RemoteViews rv, final int position, int type) {
        final Map<String, String> dataSet = mData.get(position);
        List<String> lst = new ArrayList<String>();

        for (int i=0; i<mTo.length; i++) {
            final int layoutId = mTo[i];
            final Object data = dataSet.get(mFrom[i]);
            // A missing key yields an empty string; a message row has no "time", so its data
            // becomes ["", message, title].
            String text = data == null ? "" : data.toString();
            if (text == null) {
                text = "";
            }
            // Stuff the data into an array
    		lst.add(text);
            rv.setTextViewText(layoutId, text);
        }
        String[] data = lst.toArray(new String[lst.size()]);
        Bundle extras = new Bundle();
        extras.putInt("EXTRA_ITEM", type);
        Intent fillInIntent = new Intent();
        switch (type) {
        case -1:// Theater (or message)
    		// Set bundled extras for click of just the theater item
            if (data != null && data.length > 1  && mTheaterByNameHash.containsKey(data[1])) {
            	// Theater ID
            	long id = mTheaterByNameHash.get(data[1]);
            	extras.putLong("EXTRA_ID", id);
            }
        	if (dataSet.size() == 2) {
        		// If there are only two pairs in this dataset,
        		// it is a message
        		rv.setViewVisibility(R.id.showtimes_item_distance, View.GONE);
        		rv.setViewVisibility(R.id.showtimes_item_showtime, View.GONE);
        		rv.setViewVisibility(R.id.showtimes_item_favorite, View.GONE);
        		// Handle the click to open the DetailOverview
        		extras = new Bundle();
                // A message row opens as a movie click: EXTRA_ITEM becomes 1, and any theater id
                // set above is dropped along with the old bundle.
                extras.putInt("EXTRA_ITEM", 1);
                // Set the movie ID extra for this intent
        		if (data != null && data.length > 2) {
        			// data[2] is the distance column, which for a message row holds the movie
        			// title stored there by getDataFromMDH.
        			long id = mMovieByNameHash.get(data[2]);
                	extras.putLong("EXTRA_ID", id);
        		}
        	} else {
        		// Else, show the theater data
        		rv.setViewVisibility(R.id.showtimes_item_distance, View.VISIBLE);
        		rv.setViewVisibility(R.id.showtimes_item_showtime, View.VISIBLE);
                // parseBoolean gives false for a missing value or anything other than "true", so
                // the star stays hidden unless the row stored "true".
                boolean favorite = Boolean.parseBoolean(dataSet.get("favorite"));
                if (favorite) {
                    rv.setViewVisibility(R.id.showtimes_item_favorite, View.VISIBLE);
                } else {
                    rv.setViewVisibility(R.id.showtimes_item_favorite, View.GONE);
                }
        	}
    		// The host merges fill-in intents with the list's pending intent template, so only the
    		// extras differ from row to row.
    		fillInIntent.putExtras(extras);
            rv.setOnClickFillInIntent(R.id.showtimes_item, fillInIntent);
        	break;
        case 1:// Movie
        	if (data != null && data.length > 0) {
        		// Movie title
	        	long id = mMovieByNameHash.get(data[0]);
	        	// The holder may lack metadata; setMovieViewsFromMDH loads it on demand.
	        	MovieDataHolder mdh = mMdhByMovieHash.get(id);
	        	setMovieViewsFromMDH(mdh, rv);
	    		// Movie ID
	        	extras.putLong("EXTRA_ID", id);
	        	fillInIntent.putExtras(extras);
        	}
        	rv.setOnClickFillInIntent(R.id.showtimes_movie_item, fillInIntent);
        	break;
        }
    }

    public RemoteViews getLoadingView() {
    	// Shown by the host while getViewAt for a row is still running.
    	RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_stub);
    	return rv;
    }

    public int getViewTypeCount() {
        // Movie rows and theater rows
        return 2;
    }

    public int getItemViewType(int position) {
    	// Linear search of the movie positions; with a movie row at 0 followed by three showtimes,
    	// position 0 gives 1 and positions 1 to 3 give -1.
    	return mMoviePositionsList != null ? mMoviePositionsList.contains(position) ? 1 : -1 :0;
    }

    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * Ids are simply the row positions in mData.
     */
    public long getItemId(int position) {
        return position;
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * Fills the movie row's score, meta text, poster and rating, first loading metadata when the
     * holder is not marked as having it. The poster is read back from the cache file "poster.<id>"
     * rather than held in memory, so a missing file leaves a null bitmap in the view.
     */
    private void setMovieViewsFromMDH(MovieDataHolder mdh, RemoteViews rv) {
    	// Validate MDH
    	if (!mdh.getOtherDataSet()) {
    		getMetaData(mdh);
    	}
    	int tomatometer = mdh.getTomatometer();
    	// Only positive scores are shown: 87 displays "87%," with the score icon, while 0 hides
    	// both views.
    	if (tomatometer > 0) {
            rv.setTextViewText(R.id.movie_item_tomatometer, String.valueOf(tomatometer)+"%,");
            rv.setImageViewBitmap(R.id.movie_item_rt_image,
            		decodeBitmap(context, mdh.getTomatometerIconId()));
            rv.setViewVisibility(R.id.movie_item_tomatometer, View.VISIBLE);
            rv.setViewVisibility(R.id.movie_item_rt_image, View.VISIBLE);
        } else {
        	// Hide Tomatometer display
            rv.setViewVisibility(R.id.movie_item_tomatometer, View.GONE);
            rv.setViewVisibility(R.id.movie_item_rt_image, View.GONE);
        }
        rv.setTextViewText(R.id.movie_item_meta, mdh.getMeta());
        // Set the poster image
        Bitmap posterBitmap = getStoredBitmap("poster."+mdh.getMovieId());
        rv.setImageViewBitmap(R.id.showtimes_movie_item_poster, posterBitmap);
        setMovieRating(mdh, rv);
    }

    /**
     * Reloads the movie through MovieDao and copies the scores, meta text and star rating into the
     * holder. It fetches the 120x180 poster with a blocking call and caches it as "poster.<id>";
     * when there is no poster URL or the fetch returns null, the bundled poster_none drawable is
     * stored instead. The holder is then marked valid and registered in mMdhByMovieHash.
     */
    private void getMetaData(MovieDataHolder mdh) {
    	Movie movie = MovieDao.getMovie(mdh.getMovieId());
    	mdh.setTomatometer(movie.getTomatometer());
    	mdh.setAudienceScore(movie.getAudienceScore());
    	mdh.setMeta(movie.getProperty("meta"));
    	Bitmap posterBitmap = null;
    	String posterUrl = movie.getPoster(Movie.PosterSize.p120x180);
    	if (posterUrl != null) {
    		posterBitmap = mComponent.imageWrapper().getBitmapBlocking(posterUrl);
    	}
    	if (posterBitmap == null) {
    		posterBitmap = decodeBitmap(context, R.drawable.poster_none_120x180);
    	}
    	storeFile("poster."+movie.getId(), posterBitmap);
    	double rating = movie.getSelfReview().getStars();
    	mdh.setRating(rating);
    	mdh.validateMetaData();
    	mMdhByMovieHash.put(movie.getId(), mdh);
    }

    /**
     * Maps the stored rating to one image by exact double comparison: 0.0 hides the view, 5.5
     * shows the half-star drawable, 6.0 shows the full-star drawable, and any other value, such as
     * 3.5, shows the knockout drawable.
     */
    private void setMovieRating(MovieDataHolder mdh, RemoteViews rv) {
    	double rating = mdh.getRating();
    	if (rating == 0.0) {
    		rv.setViewVisibility(R.id.movie_item_rating, View.GONE);
    	} else if (rating == 5.5) {
    		rv.setViewVisibility(R.id.movie_item_rating, View.VISIBLE);
    		rv.setImageViewResource(R.id.movie_item_rating, R.drawable.clearshowtimes_ic_half_star);
    	} else if (rating == 6.0) {
    		rv.setViewVisibility(R.id.movie_item_rating, View.VISIBLE);
    		rv.setImageViewResource(R.id.movie_item_rating, R.drawable.clearshowtimes_ic_full_star);
    	} else {
    		rv.setViewVisibility(R.id.movie_item_rating, View.VISIBLE);
    		rv.setImageViewResource(R.id.movie_item_rating, R.drawable.clearshowtimes_ic_knockout);
    	}
    }
    
    private static Bitmap decodeBitmap(Context context, int drawab) {
        return BitmapFactory.decodeResource(context.getResources(), drawab);
    }

    /**
     * Publishes the holder count and shares the nullTheaterHash instance with DataHolder, so later
     * invalidateListData calls are visible there. The config file is written only when the map has
     * exactly ten entries and none of them is true.
     */
    private void setData() {
    	DataHolder.numMovies = mMdhByMovieHash.size();
    	DataHolder.nullTheaterHash = this.nullTheaterHash;
    	/*
    	 * If we have a list for every movie and none are null,
    	 * then write out the configuration file
    	 */
    	if (nullTheaterHash.size()==10 && !nullTheaterHash.containsValue(true)) {
    		// The file name is the day of the year, so the 45th day writes a file named "45".
    		storeFile(Calendar.getInstance(Locale.getDefault()).get(Calendar.DAY_OF_YEAR));
    	}
    }

    /**
     * Builds or refreshes the holder for one movie and writes its cache files. An existing
     * "mdh.<id>" is reused, its metadata is always reloaded and the released flag recomputed. The
     * theaters are read from mTheatersByMovieHash; when they and their listings exist, the sorted
     * listings are written as "lst.<id>". Otherwise a message is stored in the holder and the
     * movie is flagged. The holder is written back at the end on every path.
     */
    private void createMDH(Movie movie, List<Theater> mTheaterList) {
    	Logger.d("FlxWdgt", "SWRVS.createMDH: "+movie.getTitle());
    	List<Theater> movieTheaters = mTheatersByMovieHash.get(movie.getId());
    	MovieDataHolder mdh = null;
    	long id = movie.getId();
    	if (hasStoredFile("mdh."+id)) {
    		mdh = getStoredMDH("mdh."+id);
    		Logger.d("FlxWdgt", "SWRVS.createMDH: Got mdh from storage");
    	}
    	if (mdh == null) {
    		mdh = new MovieDataHolder();
    		mdh.setMovieId(id);
    		mdh.setMovieTitle(movie.getTitle());
    	}
    	// Forces getMetaData to run even for a restored holder, so scores and poster are refreshed
    	// on each rebuild.
    	mdh.invalidateMetaData();
    	getMetaData(mdh);
    	Calendar cal = Calendar.getInstance(Locale.getDefault());
        Date rlsDate = movie.getTheaterReleaseDate();
    	// Counts as released when a release date exists and now is on or after it; a null date
    	// counts as not released.
    	mdh.setReleased((rlsDate != null && !cal.getTime().before(rlsDate) ? true : false));
    	if (movieTheaters == null || movieTheaters.size() <= 0) {
    		// The message depends on whether any location is known; both cases flag the movie.
    		if (mComponent.locationControl().getCurrentUserThenRealLocation()==null) {
    			Logger.d("FlxWdgt", "SWRVS.createMDH: Location not set");
    			mdh.setOtherStr("Location not set");
    			invalidateListData(id);
			} else {
				Logger.d("FlxWdgt", "SWRVS.createMDH: Theater list null");
				mdh.setOtherStr("No theaters found; refresh or check your settings");
				invalidateListData(id);
			}
    	} else {
    		HashMap<Long, ArrayList<Listing>> mListingByTheaterHash = new HashMap<Long, ArrayList<Listing>>();
    		// The listings come from DataHolder, keyed first by movie id and then by theater id.
    		mListingByTheaterHash = DataHolder.mTheaterListingByMovieHash.get(movie.getId());
    		if (mListingByTheaterHash.size() > 0) {
    			// Flattened, deduplicated and sorted Nodes; a result that is empty after sorting
    			// gets its own message.
    			List<Node> mSortedListing = nodeSort(mListingByTheaterHash);
    			if (mSortedListing.size() > 0) {
    				ArrayList<Node> al = new ArrayList<Node>(mSortedListing);
					// Write the sorted listings to the cache directory
    				storeFile("lst."+String.valueOf(movie.getId()), al);
    			} else {
    				Logger.d("FlxWdgt", "SWRVS.createMDH: Listing sorted to 0");
    				mdh.setOtherStr("No movie listings; refresh or check your settings");
    				invalidateListData(id);
    			}
    		} else {
    			Logger.d("FlxWdgt", "SWRVS.createMDH: Have theaters but no listings");
    			mdh.setOtherStr("Theaters have no listings; refresh or check your settings");
    			invalidateListData(id);
    		}
    	}
    	// Store movie data holder object
    	storeFile("mdh."+movie.getId(), mdh);
    }
    
    /**
     * Appends one movie header row, then either up to five showtime rows or one message row. The
     * holder comes from the "mdh.<id>" file when present, else from memory, else createMDH builds
     * it; if createMDH still leaves no file, nothing is added. Showtimes come from "lst.<id>";
     * without that file the movie is flagged and the holder's message is shown.
     */
    private void getDataFromMDH(Movie movie) {
		MovieDataHolder mdh;
    	long id = movie.getId();
    	if (hasStoredFile("mdh."+id)) {
    		// If the file cannot be read, getStoredMDH returns null, which falls through to
    		// createMDH below.
    		mdh = getStoredMDH("mdh."+id);
    		mMdhByMovieHash.put(id, mdh);
    	} else {
    		mdh = mMdhByMovieHash.get(id);
    	}
		// If it isn't in any memory or storage, create it
		if (mdh == null) {
			createMDH(movie, mTheatersByMovieHash.get(id));
			if (!hasStoredFile("mdh."+id)) {
				return;
			}
			mdh = getStoredMDH("mdh."+id);
			mMdhByMovieHash.put(id, mdh);
		}
		if (!mMovieByNameHash.containsKey(mdh.getMovieTitle())) {
			mMovieByNameHash.put(mdh.getMovieTitle(), id);
		}
		Logger.d("FlxWdgt", "SWRVS.getDataFromMDH: Cached "+mdh.getMovieTitle());
		HashMap<String, String> movieMap = new HashMap<String, String>();
		movieMap.put("movie", mdh.getMovieTitle());
		mData.add(movieMap);
		// Records the header's index before its showtime rows are appended; a first movie with two
		// showtimes records 0 here and then fills rows 1 and 2.
		mMoviePositionsList.add(mData.size()-1);
		List<Node> mSortedListing;
		String listFileName = "lst."+String.valueOf(mdh.getMovieId());
		mSortedListing = null;
		if (hasStoredFile(listFileName)) {
			mSortedListing = getStoredList(listFileName);
		} else {
			invalidateListData(id);
			Logger.d("FlxWdgt", "SWRVS.getDataFromMDH: Cached file deleted.");
			// This message is set only on the in-memory holder; it is not written back to the
			// file.
			mdh.setOtherStr("No showtimes found; refresh or check your location settings");
		}
		if (mSortedListing != null) {
			// Before creating lists, constrain the size based on location and time.
			List<Node> mNodesList = getConstrainedNodes(mSortedListing, id);
			if (!mNodesList.isEmpty()) {
				// Add a row for each listing
				for (Node n : mNodesList) {
					if (!mTheaterByNameHash.containsKey(n.getTheaterName())) {
						mTheaterByNameHash.put(n.getTheaterName(), n.getTheaterId());
					}
					HashMap<String, String> listingMap = new HashMap<String, String>();
					// Locale.US fixes the decimal point, so 2.34 miles gives "2.3".
					String miles = String.format(Locale.US, "%.1f", n.getMiles());
					listingMap.put("theater", n.getTheaterName());
					String displayTime = n.getDisplayTime();
					String[] array = displayTime.split("\\s+");
					// Keeps the first two whitespace-separated tokens and lowercases the second,
					// turning "7:30 PM" into "7:30 pm"; the display time must have at least two
					// tokens.
					displayTime = array[0]+" "+array[1].toLowerCase(Locale.getDefault());
					listingMap.put("time", displayTime);
					listingMap.put("distance", miles+" mi");
					listingMap.put("favorite", String.valueOf(n.getFavorite()));
					// Add this item to the view adapter
					mData.add(listingMap);
				}
			} else if (!mdh.getReleased() && movie.getTheaterReleaseDate() != null) {
				Logger.d("FlxWdgt", "SWRVS.getDataFromMDH: Movie not released");
				HashMap<String, String> notReleasedMap = new HashMap<String, String>();
				Date rlsDate = movie.getTheaterReleaseDate();
				// The message row carries the movie title in the distance column so bindView can
				// find the movie id for the click.
				notReleasedMap.put("theater", "In theaters this "+rlsDateFormat.format(rlsDate));
				notReleasedMap.put("distance", mdh.getMovieTitle());
				invalidateListData(id);
				mData.add(notReleasedMap);				
			} else {
				Logger.d("FlxWdgt", "SWRVS.getDataFromMDH: No showtimes found from cache");
				HashMap<String, String> noListingMap = new HashMap<String, String>();
				noListingMap.put("theater", "No showtimes found");
				noListingMap.put("distance", mdh.getMovieTitle());
				invalidateListData(id);
				mData.add(noListingMap);
			}
		} else {
			Logger.d("FlxWdgt", "SWRVS.getDataFromMDH: "+mdh.getOtherStr());
			HashMap<String, String> noListingMap = new HashMap<String, String>();
			noListingMap.put("theater", mdh.getOtherStr());
			noListingMap.put("distance", mdh.getMovieTitle());
			mData.add(noListingMap);
		}
    }
    
    /**
     * Turns a map from theater id to listings into one Node per listing, skipping any Node equal
     * to one already collected, then sorts by Node's natural order. The contains check scans the
     * list for each listing, so the cost grows with the square of the listing count.
     */
    public List<Node> nodeSort(HashMap<Long, ArrayList<Listing>> hash) {
        List<Node> lst = new ArrayList<Node>();
        Iterator iter = hash.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry mEntry = (Map.Entry) iter.next();
            Long theaterId = (Long) mEntry.getKey();
            ArrayList<Listing> listings = (ArrayList<Listing>) mEntry.getValue();
            Iterator<Listing> iter2 = listings.iterator();
            while (iter2.hasNext()) {
                Listing lsting = iter2.next();
                Node node = new Node(theaterId, lsting);
                if (!lst.contains(node)) {
                    lst.add(node);
                }
            }
        }
        Collections.sort(lst);
        return lst;
    }

    /**
     * Filters, orders and caps the listing nodes for one movie. Each node refreshes its favorite
     * flag and is kept if any of three canMakeTheater checks passes, tried in the order shown. A
     * node failing all three is removed from the source list when its showtime is null or earlier
     * than now plus 15 minutes. Kept nodes are sorted by showtime, favorites are moved ahead, and
     * at most five are returned.
     */
    private List<Node> getConstrainedNodes(List<Node> lst, long id) {
    	// Keep the reachable listings; drop the late ones from the source list
    	Iterator<Node> it = lst.iterator();
    	List<Node> tmpLst = new ArrayList<Node>();
    	while (it.hasNext()) {
    		Node n = it.next();
    		n.setFavorite();
    		if (n.canMakeTheater(3.0, 1.0, 15.0)) {
    			// Theater close enough, and enough time to get there
    			tmpLst.add(n);
			} else if (n.canMakeTheater(40, 20, 15.0)) {
				// Theater too far, but plenty of time to drive there
				tmpLst.add(n);
			} else if (n.getFavorite() && n.canMakeTheater(40.0, n.getMiles(), 15.0)){
				// Favorite theater
				tmpLst.add(n);
			} else {
				// Too late!
				Calendar cal = Calendar.getInstance(Locale.getDefault());
				// Calendar is lenient by default, so minutes past 59 roll into the next hour:
				// 19:50 becomes 20:05, and a 20:00 showtime is then removed.
				cal.set(Calendar.MINUTE, (int) (cal.get(Calendar.MINUTE) + 15.0));
				Date showtime = n.getDate();
				if (showtime == null || cal.getTime().after(showtime)) {
					it.remove();
				}
			}
    	}
    	// Sort by showtime
    	Collections.sort(tmpLst, new Comparator<Node> () {
    		@Override public int compare (Node n1, Node n2) {
    			return n1.getDate().compareTo(n2.getDate());
    		}
    	});
    	// Favorites go to the top
    	int count = 0;
    	List<Node> retLst = new ArrayList<Node>();
    	for (Node n : tmpLst) {
    		if (n.getFavorite()) {
    			// Inserting at count keeps favorites ahead of the rest, in showtime order: [A, fav
    			// B, C, fav D] becomes [B, D, A, C].
    			retLst.add(count, n);
    			count++;
    		} else {
    			retLst.add(n);
    		}
    		// Stops after the fifth favorite; any extra rows beyond five are trimmed below.
    		if (count == 5) {
    			break;
    		}
    	}
    	if (retLst.size() > 5) {
    		// subList gives a view of the first five rows of retLst.
    		retLst  = retLst.subList(0, 5);
    	}
        return retLst;
    }
    
    /**
     * Within this class the flag is never reset to false; entries are removed only by the clear in
     * onDestroy.
     */
    public void invalidateListData(long id) {
    	nullTheaterHash.put(id, true);
    }
    
    /**
     * Writes the bitmap to the cache as a PNG, which is lossless, so the quality argument has no
     * effect. A null bitmap writes nothing, and write errors are only logged.
     */
    private void storeFile(String fileN, Bitmap p) {
    	if (p != null) {
	    	File file = new File(context.getCacheDir(), fileN);
	        try {
				// Store the poster in internal storage, temporarily
	    		OutputStream os = new FileOutputStream(file);
				p.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.flush();
				os.close();
			} catch (IOException e) {
				Logger.d("FlxWdgt", "Error writing " + file, e);
			}
    	}
    }
    
    /**
     * decodeFile returns null when the file is missing or cannot be decoded.
     */
    private Bitmap getStoredBitmap(String path) {
    	path = context.getCacheDir().getAbsolutePath() + "/" + path;
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return bitmap;

    }
    
    /**
     * Checks existence only; a file that is present but unreadable still counts, and the readers
     * then return null or an empty list.
     */
    private boolean hasStoredFile(String fileN) {
    	File f = new File(context.getCacheDir(), fileN);
    	return f.exists();
    }
    
	/**
	 * Java serialization of the holder; getStoredMDH reads the same file name back.
	 */
	private void storeFile(String fileN, MovieDataHolder mdh) {
		File file = new File(context.getCacheDir(), fileN);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(mdh);
			os.close();
		} catch (IOException e) {
			Logger.d("FlxWdgt", "Error writing " + file, e);
		}
	}
    
    /**
     * Serializes the sorted listing Nodes that getStoredList reads back.
     */
    private void storeFile(String fileN, ArrayList<Node> lst) {
        File file = new File(context.getCacheDir(), fileN);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(lst);
            os.close();
        } catch (IOException e) {
            Logger.d("FlxWdgt", "Error writing " + file, e);
        }
    }
    
    /**
     * Writes configData to a file named after the given day, after copying in the nullTheaterHash
     * reference and the latitude and longitude from getCurrentRealThenUserLocation. When no
     * location is known, the previous coordinates are kept.
     */
    private void storeFile(int day) {
    	File file = new File(context.getCacheDir(), String.valueOf(day));
    	if (nullTheaterHash != null) {
			configData.nullTheaterHash = this.nullTheaterHash;
		}
    	Location loc = mComponent.locationControl().getCurrentRealThenUserLocation();
    	if (loc != null) {
    		configData.latitude = loc.getLatitude();
    		configData.longitude = loc.getLongitude();
    	}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(this.configData);
			os.close();
		} catch (IOException e) {
			Logger.e("FlxMain", "ShowtimesWidgetRemoteViewsService.storeFile", e);
		}
	}
    
    /**
     * Returns an empty list, not null, when reading fails, so getDataFromMDH then shows one of its
     * empty-listing messages instead of the holder's own message.
     */
    private ArrayList<Node> getStoredList(String p) {
    	ArrayList<Node> lst = new ArrayList<Node>();
    	p = context.getCacheDir().getAbsolutePath() + "/" + p;
    	FileInputStream fis = null;
    	try {
    		fis = new FileInputStream(p);
    		ObjectInputStream is = new ObjectInputStream(fis);
    		lst = (ArrayList<Node>) is.readObject();
    		is.close();
    	} catch (Exception ex) {
    		Logger.e("FlxMain", "ShowtimesWidgetRemoteViewsService.getStoredList", ex);
    	} finally {
    		if (fis != null) {
    			try {
    				fis.close();
    			} catch (IOException e) {
    				Logger.d("FlxWdgt", "Error closing " + p, e);
    			}
    		}
    	}
    	return lst;
    }
    
	/**
	 * Returns null when the file cannot be opened or deserialized, after logging the error.
	 */
	private MovieDataHolder getStoredMDH(String p) {
		MovieDataHolder mdh = null;
		p = context.getCacheDir().getAbsolutePath() + "/" + p;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(p);
			ObjectInputStream is = new ObjectInputStream(fis);
			mdh = (MovieDataHolder) is.readObject();
			is.close();
    	} catch (Exception ex) {
    		Logger.e("FlxMain", "ShowtimesWidgetRemoteViewsService.getStoredMDH", ex);
    	} finally {
    		if (fis != null) {
    			try {
    				fis.close();
    			} catch (IOException e) {
    				Logger.d("FlxWdgt", "Error closing " + p, e);
    			}
    		}
    	}
		return mdh;
	}

}
