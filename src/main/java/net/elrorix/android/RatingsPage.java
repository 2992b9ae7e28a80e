/*
 * Shows the signed-in user's rated movies as a sorted list of movie rows under a subheader that
 * names the sort order. On resume it resolves the social user, possibly waiting for a persisted
 * credential to log in, and then invalidateDataAndView requests the rated reviews. The success
 * handler maps those reviews to cached movies, sorts them and builds list items. Items are built
 * into mDataHolderRated and then swapped into the adapter's mDataRated on the main handler. One
 * sort index drives the sort dialog, the sorters, the header text and analytics, and it is
 * persisted in shared preferences.
 */
package net.elrorix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.elrorix.android.activity.common.ContentClickListener;
import com.elrorix.android.activity.common.DecoratedActionBarFragmentActivity;
import com.elrorix.android.data.AccountFacade;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.data.sort.ReviewRecentActivitySorter;
import com.elrorix.android.data.sort.Sorter;
import com.elrorix.android.data.sort.TitleSorter;
import com.elrorix.android.data.sort.TomatometerSorter;
import com.elrorix.android.gp.GooglePlayHandler;
import com.elrorix.android.utils.ErrorMessage;
import com.elrorix.android.utils.ListHelper;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.MessageView;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.lvi.Lvi;
import net.elrorix.android.lvi.LviAdapter;
import net.elrorix.android.lvi.LviMovieRow;
import net.elrorix.android.lvi.LviSubHeader;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.User;
import net.elrorix.android.model.UserReview;

public class RatingsPage extends DecoratedActionBarFragmentActivity implements ContentClickListener {

	protected final String className = this.getClass().getSimpleName();
	
    private ListView ratedListView;
	
	/**
	 * Backing list given to the adapter in onCreate; only mUpdateHandlerRated changes it, so each
	 * rebuild reaches the adapter in one step followed by notifyDataSetChanged.
	 */
	protected List<Lvi> mDataRated = new ArrayList<Lvi>();
	
	/**
	 * Staging list that createRatedView fills and mUpdateHandlerRated drains.
	 */
	protected List<Lvi> mDataHolderRated = new ArrayList<Lvi>();
	
    private BaseAdapter lviAdapterRated;
    
    /**
     * Sort index: 0 is recent activity, 1 is title and 2 is tomatometer. The dialog's list
     * position is stored here unchanged, so the order of movie_sort_options must match these
     * values.
     */
    private int sortTypeNavRatings;
    
    private List<Movie> ratedMovies;
	
	/**
	 * Moves the staged items into the adapter's list and skips the work once the activity is
	 * finishing. The holder is cleared afterwards, so a second message would empty the list;
	 * createRatedView therefore removes any pending message before it sends one.
	 */
	protected final Handler mUpdateHandlerRated = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (RatingsPage.this.isFinishing()) return; //Destroyed Activity
            mDataRated.clear();
            mDataRated.addAll(mDataHolderRated);
            mDataHolderRated.clear();
            lviAdapterRated.notifyDataSetChanged();
        }
	};
	
	private MessageView errorMessage;
    private ProgressBar ratedThrobber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myflixster_page);
		createActionBar();
        setActionBarTitle(R.string.title_my_ratings);
        errorMessage = (MessageView) findViewById(R.id.error_msg);
        
        ratedListView = (ListView) findViewById(R.id.lists_rated_listview);
        lviAdapterRated = new LviAdapter(this, mDataRated);
        ratedListView.setAdapter(lviAdapterRated);
        
        ratedThrobber = (ProgressBar) findViewById(R.id.rated_loading_spinner);
        
        ratedMovies = new ArrayList<Movie>();
        // The saved sort type is restored here so that onResume's tracking and the first build
        // already use it.
        restoreSubtabSortType();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// start the loading of the ad
		components().launchAd().loadLaunchAd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ElrorixApplication.setLastTab(6);
		errorMessage.setVisibility(View.GONE);
		// A null id while a persisted credential exists means the user is still being fetched;
		// getUserSuccessHandler later calls invalidateDataAndView, and until then only the spinner
		// shows.
		String currSocialUserId = AccountFacade.fetchSocialUserId(this, getUserSuccessHandler, errorHandler);
		if (currSocialUserId == null && AccountManager.hasPersistedUserCredential()) {
			ratedThrobber.setVisibility(View.VISIBLE);
			ratedListView.setVisibility(View.GONE);
		} else {
			invalidateDataAndView();
		}
		trackPage();
		// True logs the current sort as a non-interaction event, because no user action caused it.
		trackMyMoviesSort(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (super.onCreateOptionsMenu(menu)) {
			// show/hide certain options
			MenuItem refreshItem = menu.findItem(R.id.feed_refresh);
			if (refreshItem != null) {
				refreshItem.setVisible(false);
			}
			MenuItem sortItem = menu.findItem(R.id.sort_movie);
			if (sortItem != null) {
				// Sorting is offered only while a user session exists.
				sortItem.setVisible(AccountManager.instance().hasUserSession());
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.feed_refresh:
			if (AccountManager.instance().hasUserSession()) {
				invalidateDataAndView();
			}
			break;
		case R.id.sort_movie:
			// user clicked on the "Sort" actionbar menu item
			removeDialog(100);
			// removeDialog runs first so that onCreateDialog builds the dialog again with the
			// current sort type checked, instead of reusing a cached dialog that shows the old
			// choice.
			showDialog(100);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected boolean isTopLevel() {
		return true;
	}

	@Override
	public Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 100:
			builder.setTitle(R.string.movie_sort_dialog_title);
			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// which is the tapped position, used directly as the sort type. The list is
					// then re-sorted and rebuilt, the choice is logged as a user event and saved.
					sortTypeNavRatings = which;
					sortMovies();
					populateMovies();
					trackMyMoviesSort(false);
					saveSubtabSortType();
				}
			};
			builder.setSingleChoiceItems(R.array.movie_sort_options, getSortType(), clickListener);
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			return dialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPause() {
		// The launch ad is shown when the user leaves the page, but not when the activity is
		// finishing.
		if (!this.isFinishing())
			components().launchAd().showLaunchAd();
		super.onPause();
	}
	
	private void saveSubtabSortType() {
		components().sharedPrefs().setMoviesRatedSortType(sortTypeNavRatings);
	}
	
	private void restoreSubtabSortType() {
		sortTypeNavRatings = components().sharedPrefs().getMoviesRatedSortType();
	}
	
	/**
	 * Case 0 rebuilds ratedMovies from the user's reviews rather than reordering it, while cases 1
	 * and 2 reorder the list in place. Any other value throws, including a stored preference
	 * outside 0 to 2.
	 */
	private void sortMovies() {
		List<Movie> inputMovies = ratedMovies;
		int sortType = sortTypeNavRatings;
		Sorter movieSorter = null;
		switch (sortType) {
		case 0:
			sortMoviesByRecentActivity();
			break;
		case 1:
			movieSorter = new TitleSorter();
			movieSorter.sort(inputMovies);
			break;
		case 2:
			movieSorter = new TomatometerSorter();
			movieSorter.sort(inputMovies);
			break;
		default:
			throw new IllegalStateException("Unexpected sortType " + sortType);
		}
	}
	
	private void sortMoviesByRecentActivity() {
		User user = AccountManager.getUser();
		// With no user or no reviews, ratedMovies is left untouched and keeps its current order.
		if (user != null && user.ratedReviews != null) {
			ratedMovies.clear();
			Sorter recentActivitySorter = new ReviewRecentActivitySorter();
			recentActivitySorter.sort(ratedMovies, user.ratedReviews);
		}
	}
	
	private void populateMovies() {
		populateRatedMovies(sortTypeNavRatings);
	}
	
	/**
	 * Result is the resource label with a leading space and parentheses, appended to the Ratings
	 * subheader; an index outside 0 to 2 throws.
	 */
	private String getSortTypeDisplayString(int sortType) {
		String appendToHeader = null;
		switch (sortType) {
		case 0:
    		appendToHeader = getResources().getString(R.string.recent_activity);
    		break;
    	case 1:
            appendToHeader = getResources().getString(R.string.sort_type_title);
            break;
        case 2:
        	appendToHeader = getResources().getString(R.string.sort_type_tomatometer);
        	break;
		default:
			throw new IllegalStateException("MyMoviesPage.getSortTypeDisplayString invalid sortType " + sortType);
		}
		return " (" + appendToHeader + ")";
	}
	
	private int getSortType() {
		return sortTypeNavRatings;
	}

	protected void invalidateDataAndView() {
		Logger.d("FlxMain", className + ".invalidateDataAndView");
		// Spinner and list stay hidden until a load finishes or a relogin starts, and the menu is
		// rebuilt so the sort item follows the session state.
		ratedThrobber.setVisibility(View.GONE);
		ratedListView.setVisibility(View.GONE);
		supportInvalidateOptionsMenu();
        User user = AccountFacade.getSocialUser();
        // With no social user the page cannot show ratings, so it opens BoxOfficePage; CLEAR_TOP
        // drops any activities above an existing instance.
        if (null == user) {
	        Intent i = new Intent(this, BoxOfficePage.class);
	        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        this.startActivity(i);
        } else {
        	// Offline without ratings in memory: nothing to load
        	if (!ElrorixApplication.isConnected() && user.ratedReviews == null) {
        		ratedThrobber.setVisibility(View.GONE);
        	} else {
        		// The request can also go out offline when reviews are already in memory.
        		ratedThrobber.setVisibility(View.VISIBLE);
        		ProfileDao.getUserRatedReviews(ratedMoviesSuccessHandler, errorHandler);
        	}
        }
	}

	/**
	 * Runs when the rated reviews have loaded; it rebuilds ratedMovies in review order from the
	 * movie cache, then sorts and displays them.
	 */
	private final Handler ratedMoviesSuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ratedThrobber.setVisibility(View.GONE);
			User user = AccountManager.getUser();
			if (user != null) {
				List<UserReview> ratedReviews = user.ratedReviews;
				// counts up to 50 are taken from the loaded reviews
				if (user.ratingCount <= 50) {
					user.ratingCount = ratedReviews.size();
				}
				// Cleared before refilling, so repeated loads do not add duplicate movies.
				ratedMovies.clear();
				for (UserReview review : ratedReviews) {
					Movie movie = components().movieCache().getMovie(review.getMovieId());
					ratedMovies.add(movie);
				}
				sortMovies();
				populateMovies();
			}
		}
	};

	private final Handler getUserSuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ratedThrobber.setVisibility(View.GONE);
			invalidateDataAndView();
		}
	};
	
	/**
	 * Always hides the spinner. A USER_ACCT DaoException starts a relogin, other DaoExceptions are
	 * shown in the error view, and any other message object only hides the spinner.
	 */
	private final Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			Logger.d("FlxMain", className + ".errorHandler.handleMessage");
			ratedThrobber.setVisibility(View.GONE);
			switch (msg.what) {
			case 2:
				ratedThrobber.setVisibility(View.GONE);
				break;
			default:
			}
			if (msg.obj instanceof DaoException) {
				DaoException de = (DaoException) msg.obj;
				if (DaoException.Type.USER_ACCT == de.getType()) {
					handleExpiredCredential();
				} else {
					ErrorMessage.handleException(de, RatingsPage.this, errorMessage);
				}
			}
		}
	};

	private void populateRatedMovies(int sortType) {
		// An empty list builds nothing, so the list stays hidden after invalidateDataAndView.
		if (!ratedMovies.isEmpty()) {
			createRatedView(sortType);
		}
	}

	private void createRatedView(int sortType) {
    	ratedListView.setOnItemClickListener(null);
		mDataHolderRated = createRatedListItems(sortType);
    	// Only one swap may be pending at a time (see mUpdateHandlerRated).
    	mUpdateHandlerRated.removeMessages(0);
    	mUpdateHandlerRated.sendEmptyMessage(0);
    	ratedListView.setVisibility(View.VISIBLE);
	}
	
	protected List<Lvi> createRatedListItems(int sortType) {
		Logger.d("FlxMain", className + ".createRatedListItems");
		List<Lvi> items = new ArrayList<Lvi>();
		// Rows hold subList views of this list, so later changes to it would show in them.
		List<Movie> movies = ListHelper.copy(ratedMovies);
		String sortTypeDisplayString = getSortTypeDisplayString(sortType);
		items.add(new LviSubHeader(getResources().getString(R.string.iconbar_item_ratings) + sortTypeDisplayString));
		createLviMovieRows(items, movies, 2, sortType);
		return items;
	}
	
	/**
	 * Splits the movies into rows of lvi_row_size. For example, with 7 movies and a row size of 3
	 * the rows cover indexes 0 to 2, 3 to 5 and 6; end is clamped so that the last row can be
	 * short.
	 */
	protected void createLviMovieRows(List<Lvi> items, List<Movie> rights, int movieType, int sortType) {
	        final int ROW_SIZE = getResources().getInteger(R.integer.lvi_row_size);
	        final int rightsSize = rights.size();
	        for (int i = 0; i < rightsSize; i += ROW_SIZE) {
	            int end = i + ROW_SIZE;
	            if (end > rightsSize) {
	                end = rightsSize;
	            }
	            items.add(new LviMovieRow(rights.subList(i, end), ROW_SIZE, movieType, sortType));
	        }
	}
	
	private void handleExpiredCredential() {
		Logger.i("FlxMain", "MyMoviesPage.handleExpiredCredential");
		// Without a relogin attempt the spinner stays hidden and no error is shown.
		if (GooglePlayHandler.shouldAttemptRelogin(this)) {
			// Silent reconnect in progress, show spinner
			ratedThrobber.setVisibility(View.VISIBLE);
			// Any reply from login goes to getUserSuccessHandler, which reloads through
			// invalidateDataAndView.
			GooglePlayHandler.login(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					getUserSuccessHandler.sendEmptyMessage(0);
				}
			});
		}
	}
	
	private void trackMyMoviesSort(boolean isNonInteraction) {
		String category = "Sorting";
		String action = null;
		String label = "Ratings";
		int sortType = sortTypeNavRatings;
		// A sort type outside 0 to 2 leaves action null, and the event is still sent.
		switch (sortType) {
		case 2:
			action = "ByTomatometer";
			break;
		case 0:
			action = "ByRecentActivity";
			break;
		case 1:
			action = "ByTitle";
			break;
		}
		if (isNonInteraction) {
			components().gaTracker().trackNonInteractionEvent(getAnalyticsTag(),
					getAnalyticsTitle(), category, action, label, 0);
		} else {
			components().gaTracker().trackEvent(getAnalyticsTag(), getAnalyticsTitle(),
					category, action, label, 0);
		}
	}
	
	@Override
	public void onMovieClick(Movie movie) {
        if (!this.isFinishing()) {
    		Starter.launchMovieDetail(movie.getId(), this);
        }
	}

/****************************GA TRACKING ****************************/
	private void trackPage() {
		components().gaTracker().track(getAnalyticsTag(), getAnalyticsTitle());
	}
	
	private String getAnalyticsTag() {
		User user = AccountFacade.getSocialUser();
		// Users who are not signed in are tracked under the anonymous path and title.
		if (user == null) {
			return "/mymovies/anon";
		}
		return "/mymovies/ratings";
	}
	
	private String getAnalyticsTitle() {
		User user = AccountFacade.getSocialUser();
		if (user == null) {
			return "My Movies - Anon";
		}
		return "My Movies - Ratings";
	}
}
