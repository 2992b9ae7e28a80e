/*
 * Lets the user page through all of a movie's reviews one at a time in a ViewFlipper. onCreateView
 * reads the movie id, start index and optional thumbnail from the arguments. onResume schedules a
 * TimerTask that loads full movie details off the UI thread, merges them with the cached movie and
 * collects every review list into mReviewsList. The task then messages postMovieLoadHandler, which
 * calls populatePage to inflate one flipper page per review and jump to the start index. The prev
 * and next buttons flip pages on touch-down and keep the "n of total" label in step.
 */
package com.elrorix.android.activity.hc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.Logger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.TimerTask;

import net.elrorix.android.Elrorix;
import net.elrorix.android.R;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Review;

/**
 * Fragment that flips through a movie's friend, user and critic reviews.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ReviewFragment extends ElrorixFragment implements View.OnClickListener, View.OnTouchListener {
	Button mPrevButton;
	Button mNextButton;
	private TextView mIndexTextView;
	private ViewFlipper mViewFlipper;
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Zero-based position of the review to show first; it is passed to setDisplayedChild after the
	 * pages are built.
	 */
	private int mStartReviewIndex;

	private static final int DIALOG_NETWORK_FAIL = 1;
	private static final int DIALOG_REVIEW = 2;
	/**
	 * Most recently created load task; each call to ScheduleLoadMoviesTask replaces it.
	 */
	protected TimerTask mLoadDetailsTask;
	
	long mMovieId;
	Movie mMovie;
	public int mMovieType;
	public int mListType;
	/**
	 * Holds friend want-to-see entries, friend ratings, user reviews and critic reviews, in that
	 * order. Null or empty means not loaded, so the task fetches again.
	 */
	private ArrayList<Review> mReviewsList;

	public static ReviewFragment newInstance(Bundle bundle) {
		ReviewFragment rf = new ReviewFragment();
		rf.setArguments(bundle);
		return rf;
	}
	
	/** Inflates the review page and reads the movie and start index from the arguments. */
	@Override
	 public View onCreateView(LayoutInflater inflater,
	           ViewGroup container, 
	           Bundle savedInstanceState){
		mLayoutInflater = inflater;
		View v = mLayoutInflater.inflate(R.layout.hc_review_page, null);
		mIndexTextView = (TextView) v.findViewById(R.id.rev_index);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
        	Logger.d("FlxMain", "ReviewFragment.onCreateView getInt:" + bundle.getInt("REVIEW_INDEX"));
        	Logger.d("FlxMain", "ReviewFragment.onCreateView getLong:" + bundle.getLong("net.elrorix.android.EXTRA_MOVIE_ID"));
        	mMovieId = bundle.getLong("net.elrorix.android.EXTRA_MOVIE_ID");
        	// The cached movie is used as a base; the fetch task later merges it into the freshly
        	// loaded detail.
        	mMovie = MovieDao.getMovie(mMovieId);
        	mStartReviewIndex = bundle.getInt("REVIEW_INDEX");
        	Bitmap b = bundle.getParcelable("MOVIE_THUMBNAIL");
        	if (b != null) {
        		// The thumbnail is held only through a soft reference, so the bitmap can be
        		// reclaimed under memory pressure.
        		mMovie.thumbnailSoftBitmap = new SoftReference<Bitmap>(b);
        	}
        }
        mViewFlipper = (ViewFlipper)v.findViewById(R.id.review_vf);
        mPrevButton = (Button)v.findViewById(R.id.rev_prev_button);
        mNextButton = (Button)v.findViewById(R.id.rev_next_button);
        // Touch listeners are used rather than click listeners, so flipping happens on the initial
        // press.
        mPrevButton.setOnTouchListener(this);
        mNextButton.setOnTouchListener(this);
		return v;	    
	    
	    }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN is handled and consumed; every other action returns false.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.rev_next_button:

				mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in));
				mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out));
				
				mViewFlipper.showNext();
				// The label is one-based: with 5 reviews, showNext from child 1 to child 2 gives
				// "3 of 5". ViewFlipper wraps around, so next from the last page shows "1 of 5".
				String nextReviewText = (mViewFlipper.getDisplayedChild() + 1) + " of " + mReviewsList.size();
				mIndexTextView.setText(nextReviewText);
				return true;
			case R.id.rev_prev_button:
				mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in));
				mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out));
				
				mViewFlipper.showPrevious();
				String previousReviewText = (mViewFlipper.getDisplayedChild() + 1) + " of " + mReviewsList.size();
				mIndexTextView.setText(previousReviewText);
				return true;
			default:
					break;
			}
		}

		return false;
	}


	@Override 
	public void onResume() {
		super.onResume();
	    Logger.d("FlxMain", "MoviePage.onResume()");
		// Reschedules on every resume; the task itself skips the network when reviews are already
		// loaded.
		ScheduleLoadMoviesTask();
	}

	@Override
	public Dialog onCreateDialog(int dialogId) {
		switch (dialogId) {
		case DIALOG_NETWORK_FAIL:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("The network connection failed. Press Retry to make another attempt.");
			builder.setTitle("Network Error");
			builder.setCancelable(false);
			builder.setPositiveButton("Retry", this.networkRetry);
			builder.setNegativeButton(getResources().getString(R.string.label_cancel), null);
			return builder.create();
		case DIALOG_REVIEW:
			ProgressDialog pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setIndeterminate(true);
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(true);
			return pd;
		default:
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setIndeterminate(true);
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(true);
			return pd;
		}
	}
	
	private DialogInterface.OnClickListener networkRetry = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// Starts a fresh load attempt through the same timer path as onResume.
			ScheduleLoadMoviesTask();
		};
	};

	private Handler postMovieLoadHandler = new Handler() {
		public void handleMessage(Message msg) {
			Main main = (Main)getActivity();
			// Bails out when the fragment is detached or being removed, so no views are touched.
			if (main == null || isRemoving()) {
				return;
			}
			Logger.d("FlxMain", "ReviewPage.postMovieLoadHandler - mReviewsList:" + mReviewsList);
			// populatePage needs both the movie and the assembled list.
			if (mMovie != null && mReviewsList != null) {
				populatePage();
			} else if (main != null && !main.isFinishing()) {
				onCreateDialog(DIALOG_NETWORK_FAIL).show();
			}
		};
	};
	
	private void ScheduleLoadMoviesTask() {
		mLoadDetailsTask = new TimerTask() {
			@Override
			public void run() {
				Main main = (Main)getActivity();
				if (main != null && !isRemoving()) {
						// Skips the network when reviews already exist, so a resume after a
						// successful load changes nothing.
						if (mReviewsList == null || mReviewsList.isEmpty()) {
							try {
								Movie movie = components().apis().movie().getMovieDetail(mMovieId);
								if (movie != null) {
									// The cached movie's data is merged into the new detail
									// object, which then replaces it. If the fetch returns null,
									// the cached movie is kept.
									movie.merge(mMovie);
									mMovie = movie;
								}
								Logger.d("FlxMain", "ReviewFragment.ScheduleLoadMovieTask() findMovieDetails done.." + mMovie.getId());
								
								// A new list is built rather than appended to, so repeated loads
								// do not duplicate reviews. Each source list is added only when it
								// is non-null.
								mReviewsList = new ArrayList<Review>();
								if (mMovie.getFriendWantToSeeList() != null)
								mReviewsList.addAll(mMovie.getFriendWantToSeeList());
								if (mMovie.getFriendRatedReviewsList() != null)
								mReviewsList.addAll(mMovie.getFriendRatedReviewsList());
								if (mMovie.getUserReviewsList() != null)
								mReviewsList.addAll(mMovie.getUserReviewsList());
								if (mMovie.getCriticReviewsList() != null)
								mReviewsList.addAll(mMovie.getCriticReviewsList());
								// Only the success path messages the handler.
								postMovieLoadHandler.sendEmptyMessage(0);
								
							} catch (DaoException e) {
								// Retries by rescheduling: failures 1 to 4 each queue another
								// attempt, and the fifth resets the counter to zero and stops. One
								// chain therefore makes at most five attempts and posts no message
								// after giving up.
								mRetryCount++;
								if (mRetryCount > 4) {
									mRetryCount = 0;
								} else {
									ScheduleLoadMoviesTask();
								}
								
							}
						}
				}
			}
		};
		
		final Main activity = (Main)getActivity();
		// Schedules after 100 ms on the activity's shared timer; skipped when the activity is gone
		// or has no timer.
		if (activity != null && activity.mPageTimer != null) {
		activity.mPageTimer.schedule(mLoadDetailsTask, 100);
		}
	}
	
	private void populatePage() {
		if (mReviewsList != null && !mReviewsList.isEmpty()) {
			mViewFlipper.removeAllViews();
			
			// review data binding
			//get row view
			for (Review r : mReviewsList) {
				// Inflated against the flipper for its layout params but not attached; addView
				// below attaches it.
				ScrollView newReviewSV = (ScrollView)mLayoutInflater.inflate(R.layout.reviewpage_flipview_item,
						mViewFlipper, false);
				TextView tv = (TextView) newReviewSV.findViewById(R.id.review_item_byline);
				tv.setText(r.name);
				ImageView mugImageView = (ImageView) newReviewSV.findViewById(R.id.review_item_mug);
				Bitmap bitmap = r.getReviewerBitmap(mugImageView);
				if (bitmap != null) {
					mugImageView.setImageBitmap(bitmap);	
				}
				
				ImageView critic_icon = (ImageView) newReviewSV.findViewById(R.id.review_critic_icon);
				ImageView ri = (ImageView) newReviewSV.findViewById(R.id.review_ratingimage);
				
				RelativeLayout reviewHeader = (RelativeLayout) newReviewSV.findViewById(
				R.id.review_item_header);
				RelativeLayout reviewItemBody = (RelativeLayout) newReviewSV.findViewById(
				R.id.review_item_body);
				
				switch (r.type) {
				case 0: // critic review
					// Critic reviews hide the star image, indent the comment with five spaces and
					// show the source after a comma.
					ri.setVisibility(View.GONE);		
					tv = (TextView) newReviewSV.findViewById(R.id.review_reviewtext);
					tv.setText("     " + r.comment);
					tv = (TextView) newReviewSV.findViewById(R.id.review_item_source);
					tv.setText(", " + r.source);

					// Only critic reviews with a URL get a clickable, highlighted body carrying
					// the review as its tag; onClick opens that URL.
					if (r.url != null) {
						reviewItemBody.setTag(r);
						reviewItemBody.setFocusable(true);
						reviewItemBody.setOnClickListener(this);
						reviewItemBody.setBackgroundResource(R.drawable.gray_list_selector_background);
						reviewItemBody.setPadding(9, 9, 9, 9);						
					}

					// Scores below 60 swap in the rotten icon; 60 and above keep the layout's
					// default icon.
					if (r.score < 60) {
						Drawable drawable = getResources().getDrawable(R.drawable.icon_rotten_md);
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						critic_icon.setImageDrawable(drawable);
					}
					
				
				break;
				// Types 1 and 2 bind identically: plain comment, star image, and no critic icon,
				// source or more link. Any other type gets only the byline, mug and header
				// handling.
				case 1:
					tv = (TextView) newReviewSV.findViewById(R.id.review_reviewtext);
					tv.setText(r.comment);
					critic_icon.setVisibility(View.GONE);
					tv = (TextView) newReviewSV.findViewById(R.id.review_item_source);
					tv.setVisibility(View.GONE);
					// The rating table is indexed by twice the star count, so half stars get their
					// own entry: 3.5 stars uses index 7.
					ri.setImageResource(Elrorix.RATING_LARGE_R[(int)(2 * r.stars)]);
					tv = (TextView) newReviewSV.findViewById(R.id.review_more);
					tv.setVisibility(View.GONE);
					break;
				case 2:
					tv = (TextView) newReviewSV.findViewById(R.id.review_reviewtext);
					tv.setText(r.comment);
					critic_icon.setVisibility(View.GONE);
					tv = (TextView) newReviewSV.findViewById(R.id.review_item_source);
					tv.setVisibility(View.GONE);
					ri.setImageResource(Elrorix.RATING_LARGE_R[(int)(2 * r.stars)]);
					tv = (TextView) newReviewSV.findViewById(R.id.review_more);
					tv.setVisibility(View.GONE);
					break;
				}
				// Reviews tied to a user id get a focusable, click-listening header carrying the
				// review as its tag; others get a plain white header with 10-pixel padding.
				if (r.userId > 0) {
					reviewHeader.setTag(r);
					reviewHeader.setFocusable(true);
					reviewHeader.setOnClickListener(this);										
				} else {
					reviewHeader.setBackgroundResource(R.color.white);
					reviewHeader.setPadding(10, 10, 10, 10);
				}
				
				mViewFlipper.addView(newReviewSV);
				
			}

			
			Logger.d("FlxMain", "ReviewPage.populatePage() mStartReviewIndex:" + mStartReviewIndex);
			// The start index picks the first visible page; ViewFlipper wraps out-of-range values
			// to the first or last page.
			mViewFlipper.setDisplayedChild(mStartReviewIndex);
			mIndexTextView.setText((mViewFlipper.getDisplayedChild() + 1) + " of " + mReviewsList.size());
			mPrevButton.setVisibility(View.VISIBLE);
			mNextButton.setVisibility(View.VISIBLE);
			Activity main = getActivity();
			if (main != null && !main.isFinishing()) {
				// Clears any loading dialog registered under DIALOG_REVIEW with the activity.
				main.removeDialog(DIALOG_REVIEW);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.review_item_body:
			Review r = (Review) v.getTag();
			Trackers.instance().track("/movie/criticreview", "Critic Review - " + mMovie.getProperty("title"));
			if (r != null) {
				// Only http and https URLs are opened, through ACTION_VIEW; the tracking call
				// above fires even when the tag is null.
				if (r != null && r.url != null && (r.url.startsWith("http://") || r.url.startsWith("https://"))) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(r.url));
					startActivity(i);
				} 
			}
			
			break;
		}
	}
	
	public static int getFlixFragId () {
		return 106;
	}

	@Override
	public void trackPage() {
		
	}
	
}
