/*
 * Shows the signed-in user's want-to-see list. On creation, an unconnected user is sent to
 * ConnectRatePage with request code 3. Each resume schedules a timer task that fetches the user
 * and their want-to-see reviews off the main thread, rebuilds mDataHolder as an ad row, a profile
 * row and one movie row per review, then signals mUpdateHandler. mUser is shared by the timer
 * thread, the list builder and the row click listener, which opens UserReviewPage at the tapped
 * review's position.
 */
package net.elrorix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.Logger;

import java.util.TimerTask;

import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.lvi.LviAd;
import net.elrorix.android.lvi.LviMovie;
import net.elrorix.android.lvi.LviUserProfile;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.UserReview;
import net.elrorix.android.model.User;

public class MoviesIWantToSeePage extends LviActivity {

	private static final String URI = "/mymovies/wanttosee";
	private User mUser;
	/**
	 * Null until onCreate reads the connect flag, and set to true once the connect page returns
	 * RESULT_OK.
	 */
	private Boolean isConnected = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createActionBar();
		setActionBarTitle(R.string.my_wts_title);
		mStickyTopAd.setSlot("MoviesIWantToSeeStickyTop");
		mStickyBottomAd.setPlacement("MoviesIWantToSeeStickyBottom");
		Bundle parameters = this.getIntent().getExtras();
		if (null != parameters && null == isConnected) {
			Logger.d("FlxMain", "MyWantToSeePage.onCreate ");
			// getBoolean yields false when the extra is absent, so a missing flag also starts the
			// connect flow.
			isConnected = parameters.getBoolean("net.elrorix.IsConnected");
			if (null == isConnected || !isConnected) {
				// request code 3: connect flow for the want-to-see list
				Intent connectRateIntent = new Intent(this, ConnectRatePage.class);
				connectRateIntent.putExtra("net.elrorix.RequestCode", 3);
				startActivityForResult(connectRateIntent, 3);
			} 
		}  
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		Trackers.instance().track(URI, "My Movies - Want To See");
		ScheduleLoadItemsTask(100);
	}
	
	/**
	 * @param requestCode request code passed to the connect page
	 * @param resultCode RESULT_CANCELED, RESULT_OK
	 * @param data result data, if any
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other outcome, including the user backing out of the connect page, closes this page
		// and reports RESULT_CANCELED to its caller.
		if (Activity.RESULT_OK == resultCode && requestCode == 3) {
			isConnected = true;
			Intent intent = this.getIntent();
			// Writing the flag back into this activity's own intent means a later onCreate with
			// the same intent sees a connected user and skips the connect page.
			intent.putExtra("net.elrorix.IsConnected", Boolean.TRUE);
		} else {
			this.setResult(Activity.RESULT_CANCELED);
			this.finish();
		}
	}

	
	/**
	 * @param when delay in milliseconds before loading
	 */
	private synchronized void ScheduleLoadItemsTask(long when) {
		// Message 1 here is matched by message 0 in the task's finally block.
		throbberHandler.sendEmptyMessage(1);
	    TimerTask task = new TimerTask() {
	        public void run() {
				try {
					// The user is refetched when absent, when it has no list, or when the list is
					// empty although wtsCount says entries exist.
					if (null == mUser || null == mUser.wantToSeeReviews || 
						(mUser.wantToSeeReviews.isEmpty() && mUser.wtsCount > 0)) {
						try {
							mUser = ProfileDao.fetchUser();
						} catch (DaoException dex) {
							Logger.e("FlxMain", "MyWantToSeePage.scheduleUpdatePageTask (failed to get user data)", dex);
							mUser = null;
						}
					}
					
					if (null != mUser && null != mUser.id && (null == mUser.wantToSeeReviews 
							|| (mUser.wantToSeeReviews.isEmpty() && mUser.wtsCount > 0))) {
						try {
							// Passes the user id, -1, 50 and two nulls; on DaoException the list
							// keeps whatever it held before.
							mUser.wantToSeeReviews = ProfileDao.getWantToSeeReviews(mUser.id, -1, 50, null, null);
						} catch (DaoException dex) {
							Logger.e("FlxMain", "MyWantToSeePage.scheduleUpdatePageTask (failed to get user reviews)", 
									dex);
						}
					} 
					
					setWtsLviList();
					mUpdateHandler.sendEmptyMessage(0);
				} catch(Exception e) {
					// Any exception from the fetch-and-build steps comes here; tracing from a
					// count of 0, the first and second failures reschedule after 1000 ms, and the
					// third resets the count to 0 and sends message 2 to mShowDialogHandler.
					Logger.w("FlxMain", "MoviesIWantToSeePage.ScheduleLoadItemsTask.run() mRetryCount:"+mRetryCount);
					e.printStackTrace();
					mRetryCount++;
					if (mRetryCount < 3) {
						ScheduleLoadItemsTask(1000);
					} else {
						mRetryCount = 0;
						mShowDialogHandler.sendEmptyMessage(2);
					}
				} finally {
					throbberHandler.sendEmptyMessage(0);
				}
	        }
	    };
	    
	    Logger.d("FlxMain", "MoviesIWantToSeePage.ScheduleLoadItemsTask() loading item");
	    if (mPageTimer != null) {
	    	mPageTimer.schedule(task, when);
	    }
	}
	
	private void setWtsLviList() {
		Logger.d("FlxMain", "MoviesIWantToSeePage.setPopularLviList ");
		// Clearing first means rows are replaced, not appended, on every reload, and the old ad
		// item is destroyed before a new one takes its place.
		mDataHolder.clear();
		destroyExistingLviAd();
		lviAd = new LviAd();
		lviAd.mAdSlot = "MoviesIWantToSee";
		mDataHolder.add(lviAd);
		
		LviUserProfile lviUserProfile = new LviUserProfile();
		lviUserProfile.mUser = mUser;
		mDataHolder.add(lviUserProfile);
		
		LviMovie lviMovie;
		for (UserReview wtsReview : mUser.wantToSeeReviews) {
			lviMovie = new LviMovie();
			lviMovie.mMovie = wtsReview.getMovie();
			lviMovie.mReview = wtsReview;
			lviMovie.mDetailsClick = mUserReviewClickListener;
			mDataHolder.add(lviMovie);
		}
	}

	private View.OnClickListener mUserReviewClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			LviMovie.MovieViewItemHolder holder = (LviMovie.MovieViewItemHolder) v.getTag();
			Logger.d("FlxMain", "MoviesIWantToSee.mUserReviewClickListener holder:"+holder
					+" review:"+ holder.movieReview + " mUser:"+mUser);
			if (null != holder && null != holder.movieReview && null != mUser) {
				Movie movie = holder.movieReview.getMovie();
				Trackers.instance().track(URI, "User Review - " + movie.getProperty("title"));
		    	// indexOf gives -1 when the tapped review is not in the list, and falling back to
		    	// 0 opens the first review.
		    	int index = mUser.wantToSeeReviews.indexOf(holder.movieReview);
		    	if (index < 0) {
		    		index = 0;
		    	}
		    	Intent intent = new Intent("USER_REVIEW_PAGE", null, MoviesIWantToSeePage.this, UserReviewPage.class);
		    	intent.putExtra("REVIEW_INDEX", index);
		    	// review type 0: want-to-see list
		    	intent.putExtra("REVIEW_TYPE", 0);
		    	startActivity(intent);
		    }
		}
	};
}
