/*
 * Shows ticket details for one movie at one theater and lists its showtimes for the selected date.
 * onCreate reads the theater id, movie id and showtimes title from the intent, loads both models
 * through the DAOs and fills the header. onResume either renders showtimes the theater already
 * holds or schedules a Timer task that fetches them, retrying on DaoException, and then hands off
 * to postShowtimesLoadHandler on the main thread. That handler splits the listings into upcoming
 * rows with a buy icon and elapsed rows kept behind an expandable panel. Tapping an upcoming row
 * tracks the click and opens its ticket URL in a browser.
 */
package net.elrorix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.elrorix.android.activity.common.DecoratedSherlockActivity;
import com.elrorix.android.analytics.TicketTracker;
import com.elrorix.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.elrorix.android.ads.AdView;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.data.TheaterDao;
import net.elrorix.android.model.Listing;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Showtimes;
import net.elrorix.android.model.Theater;

public class TicketInfoPage extends DecoratedSherlockActivity implements View.OnClickListener {

	private Bundle mExtras;
	private ImageView mPosterView;
	private LinearLayout mListingLayout, mListingPastLayout;
	private RelativeLayout mShowElapsedShowtimesPanel;

	/**
	 * Holds this activity for use as the Context and click listener inside the anonymous handlers.
	 */
	private TicketInfoPage mTicketInfoPage;
	private long mTheaterId;
	private long mMovieId;
	private Theater mTheater;
	private Movie mMovie;
	private String mShowtimesTitle;
	/**
	 * Counts consecutive failed fetches and is reset to 0 on success or on Retry.
	 */
	private int mNetworkTrys = 0;
	
	private AdView mAdView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTicketInfoPage = this;
		this.mExtras = getIntent().getExtras();
		// Created here and, if absent, again in onResume; onDestroy cancels the timer and nulls
		// it.
		if (mTimer == null) {
			mTimer = new Timer();
		}
		setContentView(R.layout.ticket_info_page);
		createActionBar();
		
		setActionBarTitle(getString(R.string.ticket_info));
		
		TextView movieTitle = (TextView) findViewById(R.id.ticketinfo_titletext);
		mPosterView = (ImageView) findViewById(R.id.ticketinfo_poster);
		mTheaterId = mExtras.getLong("id");
		mMovieId = mExtras.getLong("MOVIE_ID");
		mShowtimesTitle = mExtras.getString("SHOWTIMES_TITLE");
		mTheater = TheaterDao.getTheater(mTheaterId);
		mMovie = MovieDao.getMovie(mMovieId);
		Logger.d("FlxMain", "TicketInfoPage.onCreate mTheaterId:" + mTheaterId + " mMovieId:" + mMovieId + " mShowtimesTitle:" + mShowtimesTitle);
		mAdView = (AdView) this.findViewById(R.id.adView);
		
		movieTitle.setText(mShowtimesTitle);

		// Must run after mPosterView, mTheater and mMovie are set, because it reads all three.
		this.populateDetails();
		this.mListingLayout = (LinearLayout) findViewById(R.id.ticketinfo_showtimelist);
		this.mListingPastLayout = (LinearLayout)findViewById(R.id.ticketinfo_showtimepast);
		this.mShowElapsedShowtimesPanel = (RelativeLayout) this.findViewById(R.id.ticketinfo_showelapsed);
		// The elapsed-showtimes panel is clickable, and onClick matches it by id to reveal the
		// past listings.
		this.mShowElapsedShowtimesPanel.setFocusable(true);
		this.mShowElapsedShowtimesPanel.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mTimer == null) {
			mTimer = new Timer();
		}
		components().gaTracker().track("/tickets/info", "TicketInfoPage");
		// Fetches only when the cached theater lacks showtimes for the selected date; otherwise
		// the list is rendered at once through the same handler.
		if (!mTheater.hasShowtimesForDate(ElrorixApplication.getShowtimesDate())) {
			ScheduleLoadShowtimesTask();
		} else {
			postShowtimesLoadHandler.sendEmptyMessage(0);
		}
		
		this.mAdView.refreshAds();
	}
	
	public void onDestroy() {
		// Cancelling the timer drops pending tasks, and nulling it makes the retry check in the
		// load task stop rescheduling.
		mTimer.cancel();
		mTimer = null;
		this.mAdView.destroy();
		super.onDestroy();
	}

	private void populateDetails() {
		TextView movieActors = (TextView) findViewById(R.id.ticketinfo_actors);
		TextView movieMeta = (TextView) findViewById(R.id.ticketinfo_meta);
		TextView theaterAddress = (TextView) findViewById(R.id.ticketinfo_theateraddress);
		TextView theaterName = (TextView) findViewById(R.id.ticketinfo_theatername);
		theaterName.setText(mTheater.getProperty("name"));
		theaterAddress.setText(mTheater.getProperty("address"));
		movieActors.setText(mMovie.getProperty("MOVIE_ACTORS_SHORT"));
		movieMeta.setText(mMovie.getProperty("meta"));
		
        // With no thumbnail, the placeholder is shown. Otherwise a bitmap is set only when one is
        // returned, and the view is left unchanged on null.
        if (mMovie.getThumbnailPoster() == null) {
			mPosterView.setImageResource(R.drawable.noposter);
		} else {
			Bitmap bitmap = mMovie.getThumbnailBackedProfileBitmap(mPosterView);
			if (bitmap != null) {
				this.mPosterView.setImageBitmap(bitmap);
			}
		}
	}

	public static final int DIALOGKEY_LOADING_SHOWTIMES = 1;
	public static final int DIALOGKEY_NETWORKFAIL = 2;
	private ProgressDialog mLoadingShowtimesDialog;
	private Timer mTimer;
	
	/**
	 * Runs the fetch on the Timer's background thread after 100 ms. Every UI change goes through a
	 * handler because it must run on the main thread.
	 */
	private void ScheduleLoadShowtimesTask() {
		TimerTask loadShowtimesTask = new TimerTask() {
			public void run() {
				try {
					mStartLoadingShowtimesDialogHandler.sendEmptyMessage(0);
					Logger.d("FlxMain", "TheaterDao.Schedule mMovie.getId():" + mMovieId);
					// Replaces mTheater with the theater loaded for this theater, movie and date,
					// which postShowtimesLoadHandler then reads.
					mTheater = TheaterDao.findTheaterByTheaterMoviePair(mTheaterId, mMovieId, ElrorixApplication.getShowtimesDate());
					Logger.d("FlxMain", "TicketInfoPage.ScheduleLoadShowtimesTask().run() mTheater.getShowtimesHash():"+ mTheater.getShowtimesListByMovieHash(ElrorixApplication.getShowtimesDate()));
					mNetworkTrys = 0;
					mStopLoadingShowtimesDialogHandler.sendEmptyMessage(0);
					postShowtimesLoadHandler.sendEmptyMessage(0);
				} catch (DaoException de) {
					Logger.e("FlxMain", "TicketInfoPage.ScheduleLoadShowtimesTask Exception mNetworkTrys:" + mNetworkTrys, de);
					// Retry rule: the first failure sees 0 and retries, and the count reaches 3
					// after three retries, so a fourth failure stops, for at most four attempts.
					// The count is raised right after scheduling, before the 100 ms delay runs
					// out.
					if (mNetworkTrys < 3 && mTimer != null) {
						ScheduleLoadShowtimesTask();
						mNetworkTrys++;
					} else {
						Logger.d("FlxMain", "TicketInfoPage.ScheduleLoadShowtimesTask SHOW NETWORK ERROR DIALOG");
						mStopLoadingShowtimesDialogHandler.sendEmptyMessage(0);
					}
				}
			}
		};
		mTimer.schedule(loadShowtimesTask, 100);
    }
	
	/**
	 * Builds dialogs by id. One is an indeterminate loading dialog. The other is a non-cancelable
	 * network error alert whose Retry resets the try count and schedules a new fetch, while Cancel
	 * just closes it. Any other id yields null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOGKEY_LOADING_SHOWTIMES:
			mLoadingShowtimesDialog = new ProgressDialog(this);
			mLoadingShowtimesDialog.setMessage(getResources().getString(
					R.string.loading));
			mLoadingShowtimesDialog.setIndeterminate(true);
			mLoadingShowtimesDialog.setCancelable(true);
			dialog = mLoadingShowtimesDialog;
			break;
		case DIALOGKEY_NETWORKFAIL:
			dialog = new AlertDialog.Builder(this)
					.setMessage(
							"The network connection failed. Press Retry to make another attempt.")
					.setTitle("Network Error")
					.setCancelable(false)
					.setPositiveButton("Retry",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mNetworkTrys = 0;
									ScheduleLoadShowtimesTask();
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.label_cancel),
							null).create();
			break;
		}
		return dialog;
	}
	
	/**
	 * Runs on the main thread. Finds this movie's showtimes for the date, then rebuilds both lists
	 * from scratch so repeated resumes do not duplicate rows.
	 */
	private Handler postShowtimesLoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.d("FlxMain", "TicketInfoPage.postShowtimesLoadHandler");
			Showtimes showtimes = null;
			HashMap<Long, ArrayList<Showtimes>> showtimesListByMovieHash = mTheater
					.getShowtimesListByMovieHash(ElrorixApplication.getShowtimesDate());
			ArrayList<Showtimes> showtimesList = showtimesListByMovieHash
					.get(mMovieId);
			// When several entries share the title, the loop keeps the last match.
			for (Showtimes tempShowtimes : showtimesList) {
				if (tempShowtimes.mMovieTitle.contentEquals(mShowtimesTitle)) {
					showtimes = tempShowtimes;
				}
			}
			Logger.d("FlxMain", "TicketInfoPage.postShowtimesLoadHandler showtimes:" + showtimes);
			
			Drawable buyIcon = mTicketInfoPage.getResources().getDrawable(R.drawable.button_buy);
	        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are
	        // set to its intrinsic size once and every row shares the icon.
	        buyIcon.setBounds(0, 0, buyIcon.getIntrinsicWidth(), buyIcon.getIntrinsicHeight());
	        mListingLayout.removeAllViews();
	        mListingPastLayout.removeAllViews();
	        TextView totalShowtimes = (TextView)findViewById(R.id.ticketinfo_showelapsed_sub);
	        totalShowtimes.setText(showtimes.mListings.size() + " showtimes total");
	        Logger.d("FlxMain", "TicketInfoPage.postShowtimesLoadHandler showtimes.mListings:" + showtimes.mListings);
	        for (Listing listing : showtimes.mListings) {
	        	TextView listingView = new TextView(mTicketInfoPage);
	           	ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	            // The tag carries the listing so that onClick can read its ticket URL and display
	            // time.
	            listingView.setTag(listing);
	            listingView.setLayoutParams(lp);
	            listingView.setGravity(Gravity.CENTER_VERTICAL);
	            listingView.setText(listing.getDisplayTimeDate());
		        listingView.setTextAppearance(TicketInfoPage.this, R.style.TextNormal);
		        String disclaimer = listing.getMidnightDisclaimer();
		        // A midnight disclaimer, when present, is appended to the time text.
		        if (disclaimer != null) {
		        	listingView.setText(listing.getDisplayTimeDate() + " " + disclaimer);
		        }
	            // Upcoming listings become clickable buy rows; elapsed ones are grey, not
	            // clickable and go into the past layout.
	            if (!listing.hasElapsed()) {
		           	listingView.setBackgroundResource(R.drawable.bgpanel_active_topdiv);
		            listingView.setCompoundDrawablePadding(10);
		            listingView.setCompoundDrawables(null, null, buyIcon, null);
		            listingView.setPadding(30, 20, 20, 20);
		            listingView.setOnClickListener(mTicketInfoPage);
		            mListingLayout.addView(listingView);
	            } else {
	            	listingView.setBackgroundResource(R.drawable.listpanel_white_topdiv);
	            	listingView.setTextColor(getResources().getColor(R.color.subtitle_grey));
	            	listingView.setPadding(30, 30, 30, 20);
	            	mListingPastLayout.addView(listingView);
	            }
	        }
	        // The reveal panel shows only when there is at least one elapsed listing.
	        if (mListingPastLayout.getChildCount() == 0) {
	        	mShowElapsedShowtimesPanel.setVisibility(View.GONE);
	        } else {
	        	mShowElapsedShowtimesPanel.setVisibility(View.VISIBLE);
	        }
		}
	};
	
	/**
	 * Shows the loading dialog only if it is not already up, so retries do not stack dialogs.
	 */
	private Handler mStartLoadingShowtimesDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ((mLoadingShowtimesDialog == null || !mLoadingShowtimesDialog
					.isShowing()) && !isFinishing()) {
				showDialog(DIALOGKEY_LOADING_SHOWTIMES);
			}
		}
	};
	
	/**
	 * removeDialog discards the dialog, so the next show builds a new one.
	 */
	private Handler mStopLoadingShowtimesDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mLoadingShowtimesDialog != null
					&& mLoadingShowtimesDialog.isShowing() && !isFinishing()) {
				removeDialog(DIALOGKEY_LOADING_SHOWTIMES);
			}

		}
	};


	public void onClick(View v) {
		// An exact class match: listing rows are plain TextViews built in
		// postShowtimesLoadHandler, while the elapsed panel is a RelativeLayout and falls through
		// to the id check.
		if (v.getClass() == TextView.class) {
			Listing l = (Listing) v.getTag();
			components().ticketTracker().onBuyClick(mTheater.isFlxTicketing(), mShowtimesTitle, mTheater.getName(), l.getDisplayTime());
			Starter.launchBrowser(l.ticketUrl, this);
		} else if (v.getId() == R.id.ticketinfo_showelapsed) {
			// Reveals the past listings and hides the panel that revealed them.
			mListingPastLayout.setVisibility(View.VISIBLE);
			mShowElapsedShowtimesPanel.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
