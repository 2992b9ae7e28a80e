/*
 * Shows one theater's details and its showtimes for the app's current showtimes date as a list of
 * panel items. onCreate reads the theater id from the launching intent and loads the theater and
 * its formatted address. Each onResume schedules a timer task that fetches showtimes grouped by
 * movie id, rebuilds mDataHolder through setTheaterInfoLviList and then signals mUpdateHandler.
 * The phone, map, search and promotion panels start other activities through click listeners, and
 * the options menu toggles the theater as a favorite.
 */
package net.elrorix.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;

import android.view.Menu;
import android.view.MenuItem;
import com.elrorix.android.activity.decorator.TopLevelDecorator;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.gp.GooglePlusLviActivity;
import com.elrorix.android.utils.LocationFacade;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ObjectHolder;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.view.Divider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TimerTask;

import net.elrorix.android.ads.InterstitialPage;
import net.elrorix.android.ads.model.ElrorixAd;
import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.data.TheaterDao;
import net.elrorix.android.lvi.Lvi;
import net.elrorix.android.lvi.LviAd;
import net.elrorix.android.lvi.LviAdapter;
import net.elrorix.android.lvi.LviDatePanel;
import net.elrorix.android.lvi.LviFooter;
import net.elrorix.android.lvi.LviIconPanel;
import net.elrorix.android.lvi.LviMessagePanel;
import net.elrorix.android.lvi.LviMovie;
import net.elrorix.android.lvi.LviShowtimes;
import net.elrorix.android.lvi.LviSubHeader;
import net.elrorix.android.lvi.LviWrapper;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Property;
import net.elrorix.android.model.Showtimes;
import net.elrorix.android.model.Theater;

public class TheaterInfoPage extends GooglePlusLviActivity {
	private long mTheaterId;
	/**
	 * Showtimes keyed by movie id. HashMap key order is unspecified, and that order sets the order
	 * of movies in the list.
	 */
	private HashMap<Long, ArrayList<Showtimes>> mShowtimesByMovieHash;
	private Theater mTheater;
	private String mTheaterAddressString;
	/**
	 * Filled on the timer thread with a Movie for every key of the showtimes map, before the list
	 * is built; setTheaterInfoLviList fetches each movie again by id.
	 */
	private ArrayList<Movie> mMovieProtectionReference;
	/**
	 * Both are copied from the app properties in onCreate. They stay false and null when no
	 * properties are available, which keeps the promotion panel out of the list.
	 */
	private boolean show7Eleven;
	private String elevenCreativeUrl;

	@Override
	public void onCreate(Bundle savedState) {
		
		super.onCreate(savedState);
		createActionBar();
		mListView.setOnItemClickListener(this.getMovieItemClickListener());

		final Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// Bundle.getLong returns 0 when the key is absent, so the lookup below then runs with
			// id 0.
			this.mTheaterId = extras.getLong("net.elrorix.android.EXTRA_THEATER_ID");

			this.mTheater = TheaterDao.getTheater(this.mTheaterId);
			// Must follow the lookup because makeTheaterAddressString reads mTheater.
			this.makeTheaterAddressString();
		} else {
			// Without extras mTheater stays null; the loading task checks it again but reloads
			// only when extras exist.
			Logger.e("FlxMain", "Missing the bundle extras... ");
		}
		mStickyTopAd.setSlot("TheaterInfoStickyTop");
		mStickyBottomAd.setPlacement("TheaterInfoStickyBottom");
		final Property p = Properties.instance().getProperties();
		if (p != null) {
			this.show7Eleven = p.is7ElevenEnabled;
			this.elevenCreativeUrl = p.elevenCreativeUrl;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		String theaterName = null;
		// If the theater did not load, the title is left as it was and the tracked page name ends
		// in the text null, produced by string concatenation.
		if (this.mTheater != null) {
			theaterName = this.mTheater.getProperty("name");
			setActionBarTitle(theaterName);
		}
		Trackers.instance().track("/theater/info", "Theater Info - " + theaterName);

		// The task runs on every resume after a 100 ms delay, and each run reads the showtimes
		// date again.
		ScheduleLoadItemsTask(100);
	}

	/**
	 * Message 1 shows the progress indicator. The finally block inside the task sends message 0 on
	 * every path through run, including the early return and a DaoException.
	 */
	private synchronized void ScheduleLoadItemsTask(long time) {
		throbberHandler.sendEmptyMessage(1);
		// The resume counter is read on the calling thread; after the data loads,
		// shouldSkipBackgroundTask compares against it to decide whether to stop before the list
		// is touched.
		final int currResumeCtr = TopLevelDecorator.getResumeCtr();
		final TimerTask loadMoviesTask = new TimerTask() {

			@Override
			public void run() {
				Logger.d("FlxMain", "TheaterInfoPage.ScheduleLoadItemsTask.run mTheaterId:" + mTheaterId);
				try {
					// Repeats the theater lookup when onCreate got no theater or got one whose id
					// is not above zero.
					if (mTheater == null || mTheater.getId() <= 0) {
						final Bundle extras = TheaterInfoPage.this.getIntent().getExtras();
						if (extras != null) {
							mTheater = TheaterDao.getTheater(mTheaterId);
							makeTheaterAddressString();
						}
					}
					// Data access runs on the timer thread. A DaoException from any of these
					// lookups goes to retryLogic; retryAction below reschedules this task with a
					// 1000 ms delay.
					mShowtimesByMovieHash = TheaterDao.findShowtimesByTheater(ElrorixApplication.getShowtimesDate(), mTheaterId);
					Logger.d("FlxMain", "TheaterInfoPage.ScheduleLoadItemsTask.run() mShowtimesByMovieHash.size:" + mShowtimesByMovieHash.size());
					mMovieProtectionReference = new ArrayList<Movie>();
					for (Long l : mShowtimesByMovieHash.keySet()) {
						mMovieProtectionReference.add(MovieDao.getMovie(l));
					}

					// Checked after all fetches and before the rebuild, so a skipped run leaves
					// mDataHolder unchanged.
					if (shouldSkipBackgroundTask(currResumeCtr)) {
						return;
					}

					setTheaterInfoLviList();
					mUpdateHandler.sendEmptyMessage(0);
				} catch (DaoException de) {
					Logger.e("FlxMain", "TheaterInfoPage.ScheduleLoadItemsTask DaoException", de);
					TheaterInfoPage.this.retryLogic(de);
				} finally {
					throbberHandler.sendEmptyMessage(0);
				}
			}
		};
		if (mPageTimer != null) {
			mPageTimer.schedule(loadMoviesTask, time);
		}
	}

	@Override
	protected void retryAction() {
		this.ScheduleLoadItemsTask(1000);
	}

	/**
	 * Rebuilds mDataHolder from scratch in a fixed order: the ad, phone and address panels, the
	 * optional search and promotion panels, the date selector and the showtimes header. Then comes
	 * either a message, or for each movie a divider, a movie row and its showtime rows, followed
	 * by a footer. mTheater must be non-null here.
	 */
	private void setTheaterInfoLviList() {
		Logger.d("FlxMain", "TheaterInfoPage.setPopularLviList ");

		mDataHolder.clear();
		// The previous ad item is released before a new one takes its place.
		destroyExistingLviAd();
		lviAd = new LviAd();
		lviAd.mAdSlot = "TheaterInfo";
		mDataHolder.add(lviAd);

		LviIconPanel lviIconPanel = new LviIconPanel();
		lviIconPanel.mLabel = mTheater.getProperty("phone");
		lviIconPanel.mDrawableResource = R.drawable.iconbox_phone;
		lviIconPanel.mOnClickListener = mCallTheaterListener;
		mDataHolder.add(lviIconPanel);

		lviIconPanel = new LviIconPanel();
		lviIconPanel.mLabel = mTheaterAddressString;
		lviIconPanel.mDrawableResource = R.drawable.iconbox_map;
		lviIconPanel.mOnClickListener = mMapTheaterListener;
		mDataHolder.add(lviIconPanel);

		// The search panel is shown only for these four locales; getAddressForYelp formats the
		// address differently for the French one.
		if (LocationFacade.isUsLocale() || LocationFacade.isCanadaLocale() || LocationFacade.isUkLocale() || LocationFacade.isFrenchLocale()) {
			lviIconPanel = new LviIconPanel();
			lviIconPanel.mLabel = getResources().getString(R.string.label_yelp);
			lviIconPanel.mDrawableResource = R.drawable.iconbox_yelp;
			lviIconPanel.mOnClickListener = mYelpTheaterListener;
			mDataHolder.add(lviIconPanel);
		}
		
		if (show7Eleven) {
			lviIconPanel = new LviIconPanel();
			lviIconPanel.mLabel = getResources().getString(R.string.label_7eleven);
			lviIconPanel.mDrawableResource = R.drawable.iconbox_7eleven;
			lviIconPanel.mOnClickListener = m7ElevenListener;
			mDataHolder.add(lviIconPanel);
			// The impression is tracked on every rebuild that includes the panel, so each reload
			// counts again.
			Trackers.instance().trackEvent(
			"/7eleven",
			"7-Eleven",
			"7Eleven",
			"Button",
			"Impression",
			0);
		}

		LviDatePanel lviDatePanel = new LviDatePanel();
		lviDatePanel.mOnClickListener = getDateSelectOnClickListener();
		mDataHolder.add(lviDatePanel);

		LviSubHeader subHead = new LviSubHeader();
		subHead.mTitle = getResources().getString(R.string.label_showtimes);
		mDataHolder.add(subHead);

		// A null map shows the network error message. An empty map shows the no-showtimes message
		// and gets no footer.
		if (mShowtimesByMovieHash != null) {
			Logger.v("FlxMain", "TheaterInfoList.LoadMoviesTask mShowtimesHash, size:" + mShowtimesByMovieHash.size());

			if (mShowtimesByMovieHash.size() == 0) {
				final LviMessagePanel lviMessagePanel = new LviMessagePanel();
				lviMessagePanel.mMessage = getString(R.string.label_no_showtimes_found);
				mDataHolder.add(lviMessagePanel);
			} else {
				// Reading the field once keeps keySet and get on the same map, even if a later run
				// reassigns the field.
				final HashMap<Long, ArrayList<Showtimes>> tempShowtimesByMovieHash = mShowtimesByMovieHash;
				LviMovie lviMovie;
				if (tempShowtimesByMovieHash != null) {
					final Set<Long> showtimesMovieIdList = tempShowtimesByMovieHash.keySet();
					for (Long movieId : showtimesMovieIdList) {
						mDataHolder.add(LviWrapper.convertToLvi(new Divider(this), LviAdapter.LviType.DIVIDER));
						lviMovie = new LviMovie();
						lviMovie.mMovie = MovieDao.getMovie(movieId);
						lviMovie.mTrailerClick = getTrailerOnClickListener();
						mDataHolder.add(lviMovie);
						final ArrayList<Showtimes> showtimesList = tempShowtimesByMovieHash.get(movieId);
						Showtimes showtimes;
						final int size = showtimesList.size();
						// Each row carries its index n and the size of its group; three showtimes
						// give rows at positions 0, 1 and 2, each with size 3.
						for (int n = 0; n < size; n++) {
							showtimes = showtimesList.get(n);
							LviShowtimes lviShowtimes = new LviShowtimes();
							lviShowtimes.mTheater = mTheater;
							lviShowtimes.mShowtimesListSize = size;
							lviShowtimes.mShowtimePosition = n;
							lviShowtimes.mShowtimes = showtimes;
							lviShowtimes.mBuyClick = getShowtimesClickListener();
							// The callback is bound to this theater, this showtimes entry and the
							// movie fetched for this row.
							lviShowtimes.mShowtimesCallback = getShowtimesClickableCallback(mTheater, showtimes, lviMovie.mMovie);
							mDataHolder.add(lviShowtimes);
						}

					}
				}
				final LviFooter footer = new LviFooter();
				mDataHolder.add(footer);
			}
		} else {
			LviMessagePanel lviMessagePanel = new LviMessagePanel();
			lviMessagePanel.mMessage = "Network Error Occured";
			mDataHolder.add(lviMessagePanel);
		}
	}
	
	/**
	 * @return the theater address with the correct format for use with yelp
	 */
	private static String getAddressForYelp(Theater t) {
		// For example, street "1 Rue Vert" and city "Lyon" give "1 Rue Vert, Lyon, France". Other
		// locales use the stored full address property unchanged.
		if (LocationFacade.isFrenchLocale()) {
			return t.getProperty("street") + ", " + t.getProperty("city") + ", France";
		} 
		return t.getProperty("address");
	}

	private void makeTheaterAddressString() {
		// Builds two lines: the street, then "city, state zip". For example, Springfield, IL and
		// 62701 give "Springfield, IL 62701" on the second line.
		mTheaterAddressString = mTheater.getProperty("street") + "\n" + mTheater.getProperty("city") + ", " + mTheater.getProperty("state") + " " + mTheater.getProperty("zip");
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		final android.view.MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.theater_detail_menu, menu);
		// Only one of the add and remove items is kept, chosen by the stored favorite flag for
		// this theater id. invalidateOptionsMenu after a toggle runs this method again so the
		// items swap.
		if (ElrorixApplication.favoriteTheaterFlag(Long.toString(mTheater.getId()))) {
			menu.removeItem(R.id.menuAddFavorite);
		} else {
			menu.removeItem(R.id.menuRemoveFavorite);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuShare:
			// Share records the event and then falls through to the default branch, so the
			// superclass still handles the item.
			Trackers.instance().trackEvent("/theater/info", "Theater Info - " + mTheater.getProperty("name"), "ActionBar", "Share");
		default:
			return super.onOptionsItemSelected(item);

		case R.id.menuAddFavorite:
			ElrorixApplication.addFavoriteTheater(String.valueOf(mTheater.getId()));
			invalidateOptionsMenu();
			return true;
			
		case R.id.menuRemoveFavorite:
			ElrorixApplication.removeFavoriteTheater(String.valueOf(mTheater.getId()));
			invalidateOptionsMenu();
			return true;
		}
	}

	@Override
	protected android.content.Intent createShareIntent() {
		android.content.Intent shareIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// The shared text holds the name, phone and formatted address, a blank line, and then the
		// app's sent-from line.
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, createTheaterSummary(mTheater, mTheaterAddressString) + getString(R.string.sent_from_elrorix, ApiBuilder.mobileUpsell()));
		return shareIntent;
	}

	private static String createTheaterSummary(Theater t, String address) {
		StringBuilder sb = new StringBuilder();
		sb.append(t.getProperty("name")).append("\n");
		sb.append(t.getProperty("phone")).append("\n");
		sb.append(address).append("\n");
		sb.append("\n");
		return sb.toString();
	}

	private final View.OnClickListener mMapTheaterListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final Intent callIntent = new Intent(android.content.Intent.ACTION_VIEW);
			// Address parts are joined with plus signs, and every space is then turned into a plus
			// as well. For example, "1 Main St", Springfield, IL, 62701 becomes
			// geo:0,0?q=1+Main+St+Springfield+IL+62701.
			String query = (mTheater.getProperty("street") + "+" + mTheater.getProperty("city") + "+" + mTheater.getProperty("state") + "+" + mTheater.getProperty("zip"));
			query = query.replaceAll(" ", "+");
			callIntent.setData(Uri.parse("geo:0,0?q=" + query));
			Trackers.instance().track("/theaters/info/map", "query:" + query);
			try {
				startActivity(callIntent);
			} catch (ActivityNotFoundException ex) {
				Logger.w("FlxMain", "Intent not found", ex);
			}
		}
	};

	private final View.OnClickListener mCallTheaterListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final Intent callIntent = new Intent(android.content.Intent.ACTION_DIAL);
			// Nothing happens without a phone property. ACTION_DIAL only opens the dialer with the
			// number filled in.
			if (mTheater.checkProperty("phone")) {
				String number = mTheater.getProperty("phone");
				// A number containing this fixed word has the word replaced by a fixed digit
				// sequence. Any other letters go through keypad conversion, so 555-FILM becomes
				// 555-3456.
				if (number.contains("FANDANGO")) {
					number = number.replaceAll("FANDANGO", "3263264#");
				} else {
					number = PhoneNumberUtils.convertKeypadLettersToDigits(number);
				}
				callIntent.setData(Uri.parse("tel:" + number));
				try {
					startActivity(callIntent);
				} catch (ActivityNotFoundException ex) {
					Logger.w("FlxMain", "Intent not found", ex);
				}
			}
		}
	};

	private final View.OnClickListener mYelpTheaterListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			String uriString = null;
			try {
				// The address is URL-encoded as UTF-8, so its spaces and commas are escaped in the
				// query parameter.
				uriString = "http://lite.yelp.com/search?inboundsrc=elrorix&cflt=restaurants&rflt=all&sortby=composite&find_loc=" + URLEncoder.encode(getAddressForYelp(mTheater), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			Trackers.instance().track("/theaters/info/yelp", "Yelp city:" + mTheater.getProperty("city"));
			final Intent yelpIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uriString));
			try {
				startActivity(yelpIntent);
			} catch (ActivityNotFoundException ex) {
				Logger.w("FlxMain", "Intent not found", ex);
			}
		}
	};
	
	private final View.OnClickListener m7ElevenListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			Trackers.instance().trackEvent(
				"/7eleven",
				"7-Eleven",
				"7Eleven",
				"Button",
				"Click",
				0);
			// The ad is handed to the interstitial page through ObjectHolder under the same key
			// that is passed as SLOT_TYPE. With NO_HISTORY, the interstitial is not kept on the
			// back stack once the user leaves it.
			final ElrorixAd ad = new ElrorixAd();
			ad.imageUrl = elevenCreativeUrl;
			ad.button2 = getString(R.string.label_cancel);

			ObjectHolder.instance().put("CustomInterstitial", ad);
			final Intent intent = new Intent(TheaterInfoPage.this, InterstitialPage.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("SLOT_TYPE", "CustomInterstitial");
			startActivity(intent);
		}
	};
}
