/*
 * Shows a signed-in user's movie reviews one per page in a ViewFlipper. The intent's type extra
 * picks the want-to-see, rated or written list, and its index extra picks the first page shown.
 * onCreate lays out the page and draws any data already held. onResume, while no reviews are held,
 * shows a throbber and schedules a timer task that loads the user and the chosen list off the main
 * thread; the task then posts to updateHandler, which either rebuilds the pages or shows a retry
 * dialog. Menu items step between pages and refresh the "n of m" title, and tapping a page's movie
 * block opens that movie's detail screen.
 */
package net.elrorix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elrorix.android.utils.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.ImageOrder;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Review;
import net.elrorix.android.model.User;
import net.elrorix.android.model.UserReview;

/**
 * Implements OnClickListener so each page's movie block can send its taps to onClick.
 */
public class UserReviewPage extends ElrorixActivity implements View.OnClickListener {

	/**
	 * Intent extra keys; any type value other than 0 or 1 takes the default branch, which is the
	 * same as REVIEW_TYPE_MY_REVIEWS.
	 */
	public static final String KEY_REVIEW_TYPE = "REVIEW_TYPE";
	public static final String KEY_REVIEW_INDEX = "REVIEW_INDEX";
	public static final int REVIEW_TYPE_MY_WANT_TO_SEE = 0;
	public static final int REVIEW_TYPE_MY_RATED = 1;
	public static final int REVIEW_TYPE_MY_REVIEWS = 2;

	/**
	 * user and reviews are written by the timer thread and read on the main thread after the
	 * handler message arrives.
	 */
	private User user;
	private List<UserReview> reviews;
	private int reviewType;
	/**
	 * Page shown first; passed straight to setDisplayedChild once the pages are built.
	 */
	private int reviewIndex;
	private ViewFlipper viewFlipper;
	private View throbber;

	/**
	 * Created in onResume and cancelled and nulled in onDestroy; scheduling is skipped while it is
	 * null.
	 */
	private Timer timer;

	private static final int DIALOG_NETWORK_FAIL = 1;

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		// Without extras, type and index stay 0, so the want-to-see list opens on its first page.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			reviewType = extras.getInt(KEY_REVIEW_TYPE);
			reviewIndex = extras.getInt(KEY_REVIEW_INDEX);
		}

		setContentView(R.layout.my_review_page);

		// The header, index label and next/previous buttons are hidden; paging goes through the
		// options menu instead.
		findViewById(R.id.reviewHeader).setVisibility(View.GONE);
		findViewById(R.id.reviewIndex).setVisibility(View.GONE);
		findViewById(R.id.nextReviewButton).setVisibility(View.GONE);
		findViewById(R.id.previousReviewButton).setVisibility(View.GONE);
		
		createActionBar();
		setActionBarTitle(R.string.label_moviereviews);
		
		this.viewFlipper = (ViewFlipper) findViewById(R.id.reviewFlipper);
		this.throbber = findViewById(R.id.throbber);

		// On a fresh instance user is still null here, so nothing is drawn; the content comes
		// later from the timer fetch.
		updatePage();
	}

	@Override
	public void onResume() {
		super.onResume();
		// timer used for fetching the review data
		if (this.timer == null) {
			this.timer = new Timer();
		}
		// if no data, might be first visit, give it a shot to fetch data
		if ((this.reviews == null) || this.reviews.isEmpty()) {
			showLoading();
			scheduleUpdatePageTask();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.timer != null) {
			// cancel stops the timer thread and purge drops queued tasks; nulling the field makes
			// a later Retry schedule nothing.
			this.timer.cancel();
			this.timer.purge();
		}
		this.timer = null;
	}

	/**
	 * Builds a one-shot task that runs on the timer thread 100 ms after scheduling. The user is
	 * fetched again only while user or reviews is missing. Then the list for reviewType is taken
	 * from the user object, or fetched when absent. The task posts message 0 whether or not the
	 * fetch worked, and the handler decides from the fields what to show.
	 */
	private void scheduleUpdatePageTask() {
		final TimerTask updatePageTask = new TimerTask() {
			@Override
			public void run() {
				// ensure data is in-place
				if ((UserReviewPage.this.user == null) || (UserReviewPage.this.reviews == null)
						|| UserReviewPage.this.reviews.isEmpty()) {
					try {
						UserReviewPage.this.user = ProfileDao.fetchUser();
					} catch (DaoException de) {
						Logger.e("FlxMain", "UserReviewPage.scheduleUpdatePageTask (failed to get user data)", de);
						// A null user here leads the handler to show the network-failure dialog.
						UserReviewPage.this.user = null;
					}
				}
				if ((UserReviewPage.this.user != null) && (UserReviewPage.this.user.id != null)) {
					try {
						switch (reviewType) {
						case REVIEW_TYPE_MY_WANT_TO_SEE:
							UserReviewPage.this.reviews = UserReviewPage.this.user.wantToSeeReviews;
							// The cached list is refetched when it is null, or when it is empty
							// but the count says items exist. For example, an empty list with
							// wtsCount 3 is fetched again, while an empty list with wtsCount 0 is
							// kept and draws no pages.
							if ((UserReviewPage.this.reviews == null) || (UserReviewPage.this.reviews.isEmpty() && UserReviewPage.this.user.wtsCount > 0)) {
								UserReviewPage.this.reviews = ProfileDao.getWantToSeeReviews(UserReviewPage.this.user.id, -1, 50, null, null);
							}
							break;
						case REVIEW_TYPE_MY_RATED:
							UserReviewPage.this.reviews = UserReviewPage.this.user.ratedReviews;
							if ((UserReviewPage.this.reviews == null) || (UserReviewPage.this.reviews.isEmpty() && UserReviewPage.this.user.ratingCount > 0)) {
								UserReviewPage.this.reviews = ProfileDao.getUserRatedReviews(UserReviewPage.this.user.id, 50);
							}
							break;
						default:
							UserReviewPage.this.reviews = UserReviewPage.this.user.reviews;
							if ((UserReviewPage.this.reviews == null) || (UserReviewPage.this.reviews.isEmpty() && UserReviewPage.this.user.reviewCount > 0)) {
								UserReviewPage.this.reviews = ProfileDao.getUserReviews(UserReviewPage.this.user.id, 50);
							}
							break;
						}
					} catch (DaoException de) {
						Logger.e("FlxMain", "UserReviewPage.scheduleUpdatePageTask (failed to get review data)", de);
						// A null list leads the handler to show the network-failure dialog.
						UserReviewPage.this.reviews = null;
					}
				}
				// The handler was built on the main thread with the activity, so this hands the
				// result back to the UI thread.
				UserReviewPage.this.updateHandler.sendEmptyMessage(0);
			}
		};
		if (this.timer != null) {
			this.timer.schedule(updatePageTask, 100);
		}
	}

	private final Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message can arrive after the activity started finishing; returning here avoids
			// touching its views or showing a dialog.
			if (UserReviewPage.this.isFinishing()) {
				return;
			}
			Logger.d("FlxMain", "UserReviewPage.updateHandler - mReviewsList:" + UserReviewPage.this.reviews);
			hideLoading();
			if ((user == null) || (reviews == null)) {
				if (!UserReviewPage.this.isFinishing()) {
					showDialog(DIALOG_NETWORK_FAIL);
				}
			} else {
				updatePage();
			}
		}
	};

	/**
	 * Rebuilds every page from reviews, inflating one ScrollView per review. It does nothing while
	 * user is null, and it leaves the flipper untouched while the list is null or empty.
	 */
	private void updatePage() {
		Logger.d("FlxMain", "UserReviewPage.updatePage reviewIndex:" + this.reviewIndex);

		if (this.user != null) {
			// user image
			ImageView userImageView = (ImageView) this.findViewById(R.id.reviewUserImage);
			// If no bitmap is returned, the view keeps whatever image the layout gave it.
			Bitmap userImage = this.user.getThumbnailBitmap(userImageView);
			if (userImage != null) {
				userImageView.setImageBitmap(userImage);
			}
			// user name
			TextView userName = (TextView) this.findViewById(R.id.reviewUserName);
			userName.setText(this.user.displayName);

			// reviews
			if ((this.reviews != null) && !this.reviews.isEmpty()) {
				// Clears old pages so a second call, such as after Retry, does not add duplicates.
				this.viewFlipper.removeAllViews();
				LayoutInflater inflater = this.getLayoutInflater();
				for (Review review : this.reviews) {
					Movie movie = review.getMovie();

					// Inflated with the flipper as parent for layout params but not attached; the
					// view is added explicitly at the end of the loop.
					ScrollView scrollView = (ScrollView) inflater.inflate(R.layout.my_review_item, this.viewFlipper, false);

					RelativeLayout reviewMovie = (RelativeLayout) scrollView.findViewById(R.id.reviewMovie);
					// The tag on the movie block is read back in onClick, and the tag on the
					// poster is read back by movieImageHandler.
					reviewMovie.setTag(movie);

					reviewMovie.setFocusable(true);
					reviewMovie.setOnClickListener(this);

					// hook up the poster so it can be updated when the image is downloaded
					ImageView reviewPoster = (ImageView) scrollView.findViewById(R.id.reviewPoster);
					reviewPoster.setTag(movie);
					// A cached soft bitmap is used directly; otherwise an image order is queued,
					// and its handler fills in the poster once the download finishes.
					if (movie.thumbnailSoftBitmap.get() != null) {
						reviewPoster.setImageBitmap(movie.thumbnailSoftBitmap.get());
					} else {
						String thumbnailPosterURL = movie.getProperty("thumbnail");
						// Only values starting with "http" are ordered; anything else gets the
						// no-poster drawable.
						if ((thumbnailPosterURL != null) && thumbnailPosterURL.startsWith("http")) {
							orderImage(new ImageOrder(0, movie, thumbnailPosterURL, reviewPoster, movieImageHandler));
						} else {
							reviewPoster.setImageResource(R.drawable.noposter);
						}
					}

					// populate movie info
					final String[] keys = { "title", "MOVIE_ACTORS_SHORT", "meta" };
					// keys and columnIds pair up by index; a property the movie lacks hides its
					// text view.
					final int[] columnIds = { R.id.reviewMovieTitle, R.id.reviewMovieActors, R.id.reviewMovieMeta };
					TextView tv;
					for (int i = 0; i < keys.length; ++i) {
						tv = (TextView) scrollView.findViewById(columnIds[i]);
						if (movie.checkProperty(keys[i])) {
							tv.setText(movie.getProperty(keys[i]));
							tv.setVisibility(View.VISIBLE);
						} else {
							tv.setVisibility(View.GONE);
						}
					}

					// user score
					ImageView reviewRating = (ImageView) scrollView.findViewById(R.id.reviewRating);
					// Stars are doubled to index the drawable array, so half-star steps map to
					// consecutive entries: 3.5 stars gives index 7. The cast truncates any finer
					// fraction.
					reviewRating.setImageResource(Elrorix.RATING_LARGE_R[(int) (review.stars * 2)]);

					// user comment
					TextView reviewComment = (TextView) scrollView.findViewById(R.id.reviewComment);
					reviewComment.setText(review.comment);

					this.viewFlipper.addView(scrollView);
				}
				// ViewAnimator wraps an out-of-range index to the first or last page.
				this.viewFlipper.setDisplayedChild(this.reviewIndex);
				setActionBarTitle(getPageTitle());
			}
		}
	}

	private void showLoading() {
		this.throbber.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		this.throbber.setVisibility(View.GONE);
	}

	private final Handler movieImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is taken as the poster ImageView, and its tag gives the movie. The view is
			// redrawn only if the bitmap is now cached.
			ImageView imgView = (ImageView) msg.obj;
			if (imgView != null) {
				Movie movie = (Movie) imgView.getTag();
				if (movie != null) {
					if (movie.thumbnailSoftBitmap.get() != null) {
						imgView.setImageBitmap(movie.thumbnailSoftBitmap.get());
						imgView.invalidate();
					}
				}
			}
		}
	};

	/**
	 * The activity calls this once per id and reuses the built dialog on later showDialog calls.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		switch (id) {
		// Network failure dialog
		case DIALOG_NETWORK_FAIL:
			builder = new AlertDialog.Builder(this);
			builder.setMessage("The network connection failed. Press Retry to make another attempt.");
			builder.setTitle("Network Error");
			// Not cancelable, so the user has to choose Retry, which schedules a new fetch, or
			// Cancel.
			builder.setCancelable(false);
			builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					scheduleUpdatePageTask();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					hideLoading();
				}
			});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.review_page_menu, menu);
		
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result = true;
        switch(menuItem.getItemId()) {
            case R.id.menuPrevious:
            	// showPrevious and showNext wrap around at the ends, and the title is recomputed
            	// after each move.
            	viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
            	viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
            	viewFlipper.showPrevious();
            	setActionBarTitle(getPageTitle());
            	break;
            case R.id.menuNext:
            	viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
            	viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
            	viewFlipper.showNext();
            	setActionBarTitle(getPageTitle());
            	break;
            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }
        return result;
    }

	private String getPageTitle() {
		// For example, the second child of five reviews gives "<label> - 2 of 5".
		return getString(R.string.label_moviereviews) + " - " + (viewFlipper.getDisplayedChild() + 1) + " of " + ((reviews == null) ? 0 : reviews.size());
	}
	
	
	public void onClick(View view) {
		// Only the movie block on each page registers this listener; its tag holds the Movie whose
		// id opens the detail screen.
		switch (view.getId()) {
		case R.id.reviewMovie:
			Movie movie = (Movie) view.getTag();
			if (movie != null) {
				Starter.launchMovieDetail(movie.getId(), this);
			}
			break;
		}
	}
}
