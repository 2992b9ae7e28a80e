/*
 * Shows one user's reviews of a chosen kind (want-to-see, rated, or written reviews) as pages in a
 * ViewFlipper, with previous and next buttons. The fragment arguments choose the kind and the
 * starting page. Each resume schedules a task on the activity's mPageTimer. The task fetches the
 * user and the review list as needed and posts both to updateHandler. The handler stores the
 * results on its own thread, then either builds the pages with updatePage or shows a
 * network-failure dialog. That dialog's Retry button schedules the task again. Posters come from a
 * movie's cached bitmap or are ordered from the activity, and movieImageHandler later sets them
 * into the matching ImageView.
 */
package com.elrorix.android.activity.hc;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.elrorix.android.utils.Logger;

import java.util.List;
import java.util.TimerTask;

import net.elrorix.android.Elrorix;
import net.elrorix.android.R;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.ImageOrder;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Review;
import net.elrorix.android.model.User;

@TargetApi(11)
public class UserReviewFragment extends ElrorixFragment implements
		View.OnClickListener, View.OnTouchListener {
	
	private static final int DIALOG_NETWORK_FAIL = 1;
	private static final int DIALOG_REVIEW = 2;
	
	public static final String KEY_REVIEW_TYPE = "REVIEW_TYPE";
	public static final int REVIEW_TYPE_MY_WANT_TO_SEE = 0;
	public static final int REVIEW_TYPE_MY_RATED = 1;
	public static final int REVIEW_TYPE_MY_REVIEWS = 2;
	/**
	 * One of the REVIEW_TYPE_* values. Any other value is handled like REVIEW_TYPE_MY_REVIEWS by
	 * the default branch in the fetch.
	 */
	private int mReviewType;
	public static final String KEY_REVIEW_INDEX = "REVIEW_INDEX";
	
	private TextView mReviewIndexView;
	private ViewFlipper mViewFlipper;
	private Button mPreviousButton;
	private Button mNextButton;
	private LayoutInflater mLayoutInflater;
	private User mUser;
	/**
	 * Written by updateHandler and read by the timer task, which uses a non-empty held list to
	 * skip fetching the user.
	 */
	private List<? extends Review> mReviews;
	/**
	 * Index of the page to show. It starts from the arguments and follows the flipper after each
	 * previous/next touch, so a rebuilt page list reopens at the same review.
	 */
	private int mReviewIndex;
	private Dialog mLoadingDialog;
	private View mRootView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Without arguments both fields keep the int default of 0, which is the want-to-see
			// kind on the first page.
			mReviewType = args.getInt(KEY_REVIEW_TYPE, REVIEW_TYPE_MY_WANT_TO_SEE);
			mReviewIndex = args.getInt(KEY_REVIEW_INDEX, 0);
		}
	}
	
	
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewContainer, Bundle savedInstance) {
		mLayoutInflater = layoutInflater;
		View view = mLayoutInflater.inflate(R.layout.my_review_page, null);
		mRootView = view;
		this.mReviewIndexView = (TextView) view.findViewById(R.id.reviewIndex);
		this.mViewFlipper = (ViewFlipper) view.findViewById(R.id.reviewFlipper);
		this.mPreviousButton = (Button) view.findViewById(R.id.previousReviewButton);
		this.mPreviousButton.setOnTouchListener(this);
		this.mNextButton = (Button) view.findViewById(R.id.nextReviewButton);
		this.mNextButton.setOnTouchListener(this);
		// On a first creation mUser is still null, so this does nothing. When the view is
		// recreated while data is held, the pages are rebuilt at once.
		updatePage();
		return view;
	}
    
    /**
     * Builds dialog DIALOG_NETWORK_FAIL or DIALOG_REVIEW. Any other id gets the same cancelable
     * loading dialog as DIALOG_REVIEW.
     */
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_NETWORK_FAIL:
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                alertBuilder.setMessage("The network connection failed. Press Retry to make another attempt.");
                alertBuilder.setTitle("Network Error");
                alertBuilder.setCancelable(false);
                alertBuilder.setPositiveButton("Retry",
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Retry shows a loading dialog and schedules a new load. updateHandler
                        // dismisses the dialog and clears the field when the result arrives.
                        mLoadingDialog = onCreateDialog(DIALOG_REVIEW);
                        mLoadingDialog.show();
                        scheduleUpdatePageTask();
                    }
                });
                alertBuilder.setNegativeButton(getResources().getString(R.string.label_cancel), null);
                return alertBuilder.create();
            case DIALOG_REVIEW:
                ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getResources().getString(R.string.loading));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
                return progressDialog;
        }
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        return progressDialog;
    }
	
	public void onResume() {
        Logger.d("FlxMain", "UserReviewPage.onResume");
		super.onResume();
        scheduleUpdatePageTask();
	}
	
    /**
     * Schedules the load on the activity's page timer after 100 ms. Results always come back
     * through updateHandler, including failures as null values.
     */
    private void scheduleUpdatePageTask() {
        TimerTask task = new TimerTask() {
            public void run() {
            	Main act = ((Main)UserReviewFragment.this.getActivity());
				if(act == null || UserReviewFragment.this.isRemoving()) {
					return;
				}
                // Local copies keep the checks consistent even if updateHandler replaces the
                // fields while this runs. The user is fetched again when any of the three checks
                // fails.
                User user = mUser;
                List<? extends Review> reviews = mReviews;
                if (user == null || reviews == null || reviews.isEmpty()) {
	                try {
	                	user = ProfileDao.fetchUser();
	                } catch (DaoException e) {
	                	Logger.e("FlxMain", "UserReviewPage.scheduleUpdatePageTask " + "(failed to get user data)", e);
	                	// A null user skips the review lookup and makes updateHandler show the
	                	// network-failure dialog.
	                	user = null;
	                }
                }
                if (user != null && user.id != null) {
	                try {
		                switch (mReviewType) {
		                default:
			                reviews = user.reviews;
			                // The list carried on the user is used unless it is null, or empty
			                // while the matching count says reviews exist. Only then are up to 50
			                // fetched. With reviewCount 3 and an empty list, the fetch runs; with
			                // reviewCount 0, the empty list is kept.
			                if (reviews == null || (reviews.isEmpty() && user.reviewCount > 0)) {
			                	reviews = ProfileDao.getUserReviews(user.id, 50);
			                }
		                	break;
		                case REVIEW_TYPE_MY_WANT_TO_SEE:
			                reviews = user.wantToSeeReviews;
			                if (reviews == null || (reviews.isEmpty() && user.wtsCount > 0)) {
			                	reviews = ProfileDao.getWantToSeeReviews(user.id, -1, 50, null, null);
			                }
		                	break;
		                case REVIEW_TYPE_MY_RATED:
			                reviews = user.ratedReviews;
			                if (reviews == null || (reviews.isEmpty() && user.ratingCount > 0)) {
			                	reviews = ProfileDao.getUserRatedReviews(user.id, 50);
			                }
		                	break;
		                }
	                } catch (DaoException e) {
	                	// On failure, reviews keeps the value taken from the user, which may be
	                	// null and so leads to the failure dialog.
	                	Logger.e("FlxMain", "UserReviewPage.scheduleUpdatePageTask " + "(failed to get review data)", e);
	                }
                }
                // Results are passed as a two-element array, user first, which updateHandler
                // unpacks in the same order.
                updateHandler.obtainMessage(0, new Object[] {user, reviews}).sendToTarget();
            }
        };
        // Without a page timer, nothing is scheduled and no result is posted.
        if (((Main)this.getActivity()).mPageTimer != null) {
            ((Main)this.getActivity()).mPageTimer.schedule(task, 100);
        }
    }

    /**
     * Fills the user header, then, if there is at least one review, replaces all flipper pages
     * with one page per review and shows the stored index. With a user but no reviews, only the
     * header is filled.
     */
    private void updatePage() {
        Logger.d("FlxMain", "UserReviewPage.updatePage " + "reviewIndex:" + mReviewIndex);
        if (mUser != null) {
        	View view = mRootView;
            ImageView userImage = (ImageView)view.findViewById(R.id.reviewUserImage);
            Bitmap userBitmap = mUser.getThumbnailBitmap(userImage);
            if (userBitmap != null) {
                userImage.setImageBitmap(userBitmap);
            }
            TextView userName = (TextView)view.findViewById(R.id.reviewUserName);
            userName.setText(mUser.displayName);
            if (mReviews != null && !mReviews.isEmpty()) {
            	mViewFlipper.removeAllViews();
            	
            	// Parallel arrays: the property named tagNames[i] fills the view viewIds[i]. The
            	// view is hidden when the movie lacks that property.
            	String[] tagNames = {"title", "MOVIE_ACTORS_SHORT", "meta"};
            	int[] viewIds = {R.id.reviewMovieTitle, R.id.reviewMovieActors, R.id.reviewMovieMeta};
            	//add the review scroll view to the flipper
                for (Review review : mReviews) {
            		Movie movie = review.getMovie();
                	ScrollView child = (ScrollView) mLayoutInflater.inflate(R.layout.my_review_item, mViewFlipper, false);
                	
                	RelativeLayout movieSection = (RelativeLayout) child.findViewById(R.id.reviewMovie);
            		// The tag carries the movie to onClick, which opens its details.
            		movieSection.setTag(movie);
            		movieSection.setFocusable(true);
            		movieSection.setOnClickListener(this);
                	
            		ImageView moviePoster = (ImageView)child.findViewById(R.id.reviewPoster);
        			moviePoster.setTag(movie);
        			// A poster bitmap that is still cached is used directly. Otherwise an http
        			// thumbnail URL is ordered from the activity, and anything else shows the
        			// no-poster image.
        			if (movie.thumbnailSoftBitmap.get() != null) {
        				moviePoster.setImageBitmap(movie.thumbnailSoftBitmap.get());
        	    	} else {
        	    		String url = movie.getProperty("thumbnail");
        				if (url != null && url.startsWith("http")) {
        					ImageOrder imageOrder = new ImageOrder(0, movie, url, moviePoster, movieImageHandler);
        					((Main)getActivity()).orderImage(imageOrder);
        				} else {
        					moviePoster.setImageResource(R.drawable.noposter);
        				}
        	    	}
                    
                    for (int i = 0; i < tagNames.length; i++) {
                    	TextView tv = (TextView)child.findViewById(viewIds[i]);
                    	if (movie.checkProperty(tagNames[i])) {
                        	tv.setText(movie.getProperty(tagNames[i]));
                            tv.setVisibility(View.VISIBLE);
                        } else {
                            tv.setVisibility(View.GONE);
                        }
					}
                    
                    ImageView ratingImage = (ImageView)child.findViewById(R.id.reviewRating);
                    // The star value is doubled to pick a half-star image. 3.5 stars gives index
                    // 7. A value between half steps is truncated by the int cast, so 3.7 gives 7.
                    ratingImage.setImageResource(Elrorix.RATING_LARGE_R[(int)(review.stars * 2.0)]);
            		TextView comment = (TextView)child.findViewById(R.id.reviewComment);
            		comment.setText(review.comment);
                	
                	mViewFlipper.addView(child);
                }
                
                // ViewFlipper wraps an out-of-range index, so a stored index equal to the page
                // count shows the first page.
                mViewFlipper.setDisplayedChild(mReviewIndex);
                // The label counts from one: page index 0 of 5 reads "1 of 5".
                String index = (mViewFlipper.getDisplayedChild() + 1) + " of " + mReviews.size();
                mReviewIndexView.setText(index);
                mPreviousButton.setVisibility(View.VISIBLE);
                mNextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.reviewMovie:
			Movie movie = (Movie)v.getTag();
			if(movie != null){
				Intent details = new Intent("DETAILS", null, this.getActivity(), MovieDetailsFragment.class);
				details.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", movie.getId());
				((Main)this.getActivity()).startFragment(details, MovieDetailsFragment.class);
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		 boolean consumed = false;
		// Pages change on the touch-down event alone. Only the two navigation buttons report the
		// event as consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.nextReviewButton:
				mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
						this.getActivity(), R.anim.push_left_in));
				mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
						this.getActivity(), R.anim.push_left_out));
				// showNext wraps from the last page to the first, and showPrevious wraps the other
				// way. The stored index and the label are read back from the flipper afterwards.
				mViewFlipper.showNext();
				mReviewIndex = mViewFlipper.getDisplayedChild();
				String nextReviewText = (mViewFlipper.getDisplayedChild() + 1)
						+ " of " + mReviews.size();
				mReviewIndexView.setText(nextReviewText);
				consumed = true;
				break;
			case R.id.previousReviewButton:
				mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
						this.getActivity(), R.anim.push_right_in));
				mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
						this.getActivity(), R.anim.push_right_out));
				mViewFlipper.showPrevious();
				mReviewIndex = mViewFlipper.getDisplayedChild();
				String previousReviewText = (mViewFlipper
						.getDisplayedChild() + 1)
						+ " of " + mReviews.size();
				mReviewIndexView.setText(previousReviewText);
				consumed = true;
				break;
			}
		}
		return consumed;
	}
	
	@Override
	public void trackPage() {
	}


	private Handler updateHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) { 
	    	Main act = ((Main)UserReviewFragment.this.getActivity());
			if(act == null || UserReviewFragment.this.isRemoving()) {
				return;
			}
	        // The array comes from the timer task; any other message leaves the held user and
	        // reviews unchanged.
	        if (msg.obj instanceof Object[]) {
	        	Object[] result = (Object[]) msg.obj;
	        	mUser = (User) result[0];
	        	mReviews = (List<? extends Review>) result[1];
	        }
	        if (mLoadingDialog != null) {
	        	mLoadingDialog.dismiss();
	        	mLoadingDialog = null;
	        }
	        Logger.d("FlxMain", "UserReviewPage.updateHandler " + "- mReviewsList:" + String.valueOf(mReviews));
	        // A missing user or review list shows the network-failure dialog; a user with no
	        // reviews gets the page.
	        if (mUser == null || mReviews == null) {
	            // The dialog is shown only while the activity is not finishing.
	            if(act!=null&&!act.isFinishing()){
	            	onCreateDialog(DIALOG_NETWORK_FAIL).show();
	            }
	        } else {
	            updatePage();
	        }
	    }
	};

    
    private Handler movieImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if(UserReviewFragment.this.isRemoving()) {
        		return;
        	}
        	// The image order created in updatePage sends back the poster ImageView, whose tag
        	// holds the movie it shows.
        	ImageView iv = (ImageView)msg.obj;
        	if (iv == null) {
        		return;
        	}
        	Movie movie = (Movie)iv.getTag(); // get the movie in the cover view
        	// Nothing is drawn when the view has no movie or the movie's cached bitmap has already
        	// been cleared.
        	if ((movie == null) || (movie.thumbnailSoftBitmap.get() == null)) {
        		return;
        	}
        	iv.setImageBitmap(movie.thumbnailSoftBitmap.get());
            iv.invalidate();
        }
    };
    
    public static int getFlixFragId(){
    	return 107;
    }

}
