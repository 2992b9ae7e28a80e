/*
 * Loads the upcoming-movie lists on a background timer and turns them into list rows for the
 * inherited list display. Each resume schedules a task on the activity's mPageTimer. The task
 * fetches the featured and upcoming lists only when nothing is held yet. It then rebuilds
 * mDataHolder, signals mUpdateHandler and removes the loading dialog. The first successful load
 * also opens the details of the first upcoming movie. Pausing clears both lists, so the next
 * resume fetches them again. A DaoException goes to the inherited retryLogic, and retryAction
 * reschedules the load.
 */
package com.elrorix.android.activity.hc;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.ListHelper;
import com.elrorix.android.utils.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.lvi.LviFooter;
import net.elrorix.android.lvi.LviMovie;
import net.elrorix.android.lvi.LviSubHeader;
import net.elrorix.android.model.Movie;

@TargetApi(11)
public class UpcomingFragment extends LviFragment {
	
	/**
	 * This list is also the lock for both lists whenever they are filled, cleared or copied.
	 */
	private final ArrayList<Movie> mUpcoming = new ArrayList<Movie>();
	private final ArrayList<Movie> mUpcomingFeatured = new ArrayList<Movie>();

	/** Opens the details of the first upcoming movie once the list has loaded. */
	private Handler initialContentLoadingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Main act = ((Main)UpcomingFragment.this.getActivity());
			// Returns without opening anything while the fragment is detaching or when mUpcoming
			// is empty, for example after onPause has cleared it.
			if(act == null || UpcomingFragment.this.isRemoving() || mUpcoming.isEmpty()) {
				return;
			}
			long id = mUpcoming.get(0).getId();
			Intent details = new Intent("DETAILS", null, act, MovieDetailsFragment.class);
			details.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", id);
			act.startFragment(details, MovieDetailsFragment.class);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		trackPage();
		ScheduleLoadItemsTask(100);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The task fetches only while mUpcoming is empty, so clearing here makes the next onResume
		// load fresh data.
		synchronized (mUpcoming) {
			mUpcoming.clear();
			mUpcomingFeatured.clear();
		}
	}
	
	/**
	 * Shows the activity's loading dialog, then runs the load on the activity's page timer after
	 * delay ms: 100 on resume, 1000 on retry.
	 */
	private synchronized void ScheduleLoadItemsTask(long delay) {
		((Main)this.getActivity()).mShowDialogHandler.sendEmptyMessage(1);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Main act = ((Main)UpcomingFragment.this.getActivity());
				if(act == null || UpcomingFragment.this.isRemoving()) {
					return;
				}
				
				Logger.d("FlxMain", "Upcoming.ScheduleLoadItemsTask.run");
				try {					
					// A list still held from an earlier run is reused without fetching; only the
					// rows are rebuilt.
					if (mUpcoming.isEmpty()) {
						ArrayList<Movie> featured = new ArrayList<Movie>();
						ArrayList<Movie> upcoming = new ArrayList<Movie>();
						// The fetch fills local lists so the lock is held only while appending.
						// The flag argument is true only while mRetryCount is zero.
						components().apis().movie().fetchUpcoming(featured, upcoming, UpcomingFragment.this.mRetryCount == 0, null);
						synchronized (mUpcoming) {
							mUpcomingFeatured.addAll(featured);
							mUpcoming.addAll(upcoming);
						}
					}
					setUpcomingLviList();
					mUpdateHandler.sendEmptyMessage(0);
					if(act != null) {
						act.mRemoveDialogHandler.sendEmptyMessage(1);						
					}
					
					// The flag stays set for the life of this instance, so the first upcoming
					// movie is opened automatically once at most.
					if (!isInitialContentLoaded) {
						isInitialContentLoaded = true;
						initialContentLoadingHandler.sendEmptyMessage(0);
					}
				} catch (DaoException de) {
					// The DaoException goes to retryLogic; retryAction below is the hook that
					// schedules another attempt.
					Logger.e("FlxMain", "UpcomingFragment.ScheduleLoadItemsTask.run " + "DaoException", de);
					retryLogic(de);
				} finally {
					// Removes a dialog that is still showing on every exit path, including a
					// DaoException where the removal on the success path was never reached.
					if(act != null && act.mLoadingDialog != null && act.mLoadingDialog.isShowing()) {
						act.mRemoveDialogHandler.sendEmptyMessage(1);
					}
				}
			}
		};
		Main act = ((Main)this.getActivity());
		// If the activity is finishing or has no page timer, the task is never scheduled.
		if(act != null && !act.isFinishing() && act.mPageTimer != null) {
			act.mPageTimer.schedule(task, delay);
		}
	}
	
	@Override
	protected void retryAction(){
		ScheduleLoadItemsTask(1000);
	}
	
	/**
	 * Rebuilds mDataHolder from the held lists in this order: a "Featured" sub-header with its
	 * movies (skipped when there are none), then the upcoming movies, then a footer.
	 */
	private void setUpcomingLviList() {
		Main act = ((Main)this.getActivity());
		if(act == null || UpcomingFragment.this.isRemoving()) {
			return;
		}
		Logger.d("FlxMain", "UpcomingFragment.setPopularLviList ");
		mDataHolder.clear();
		List<Movie> mUpcomingFeaturedCopy;
		synchronized (mUpcoming) {
			// Copies taken under the lock let the loops below run while onPause may clear the
			// originals.
			mUpcomingFeaturedCopy = ListHelper.clone(mUpcomingFeatured);
		}
		if (!mUpcomingFeaturedCopy.isEmpty()) {
			LviSubHeader subHead = new LviSubHeader();
			subHead.mTitle=getResources().getString(R.string.Featured_Movies);
			mDataHolder.add(subHead);

			for(Movie movie : mUpcomingFeaturedCopy) {
				LviMovie lviMovie = new LviMovie();
				lviMovie.mMovie = movie;
				lviMovie.mTrailerClick = getTrailerOnClickListener(); 
				mDataHolder.add(lviMovie);
			}
		}
		// A header is added only when a release date is later than the last header date, which
		// starts at sToday. With today as day 1 and releases on days 5, 5 and 12, headers appear
		// before the first and the third movie. A movie on or before today gets no header.
		Date date = ElrorixApplication.sToday;
		List<Movie> mUpcomingCopy;
		synchronized (mUpcoming) {
			mUpcomingCopy = ListHelper.clone(mUpcoming);
		}
		for (Movie movie : mUpcomingCopy) {
			String theaterReleaseString = movie.getProperty("theaterReleaseDate");
			Date theaterRelease = movie.getTheaterReleaseDate();
			if (date.before(theaterRelease)) {
				LviSubHeader subHead = new LviSubHeader();
				subHead.mTitle=theaterReleaseString;
				mDataHolder.add(subHead);
				date=theaterRelease;
			}
			LviMovie lviMovie = new LviMovie();
			lviMovie.mMovie = movie;
			mDataHolder.add(lviMovie);
		}
		// The footer is added even when both lists are empty.
		LviFooter footer = new LviFooter();
		mDataHolder.add(footer);
	}
	
	public static int getFlixFragId() {
		return 3;
	}

	@Override
	public void trackPage() {
		Trackers.instance().track("/upcoming", "Upcoming Movies");
	}

}
