/*
 * Shows the signed-in or given user's movie reviews as pages in a ViewFlipper, one page per
 * review. onCreate sets up the views, and onResume, while no reviews are held, shows the throbber
 * and schedules a timer task. That task resolves the platform id, fetches the user and their
 * reviews off the UI thread, then messages updateHandler. The handler, on the UI thread, rebuilds
 * the pages through updatePage or offers a retry dialog. The user and reviews fields are written
 * by the timer thread and read by the UI thread, and the options menu flips pages and keeps the
 * title's position count current.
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
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import android.view.Menu;
import android.view.MenuItem;
import com.elrorix.android.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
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

public class ProfileReviewPage extends ElrorixActivity implements View.OnClickListener {
    /**
     * Intent extra holding the zero-based page to show first; a missing extra or key leaves the
     * index at 0.
     */
    public static final String KEY_REVIEW_INDEX = "REVIEW_INDEX";
    /**
     * Kept across retries: the task fetches the user only while this is null.
     */
    private User user;
    /**
     * Want-to-see reviews first, then rated ones; its size is the total shown in the title.
     */
    private ArrayList<Review> reviews;
    private int reviewIndex;
    private ViewFlipper viewFlipper;
    private String platformId;
    private View throbber;
    private static final int DIALOG_NETWORK_FAIL = 1;
    /**
     * Created in onResume and cancelled and nulled in onDestroy; scheduleUpdatePageTask does
     * nothing while it is null.
     */
    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            reviewIndex = extras.getInt(KEY_REVIEW_INDEX);
        }
        setContentView(R.layout.my_review_page);
        
        // The review layout's header, index and previous/next buttons are hidden; paging here goes
        // through the options menu instead.
        findViewById(R.id.reviewHeader).setVisibility(View.GONE);
        findViewById(R.id.reviewIndex).setVisibility(View.GONE);
        findViewById(R.id.nextReviewButton).setVisibility(View.GONE);
        findViewById(R.id.previousReviewButton).setVisibility(View.GONE);
        createActionBar();
        setActionBarTitle(R.string.label_moviereviews);

        viewFlipper = (ViewFlipper) findViewById(R.id.reviewFlipper);
        throbber = findViewById(R.id.throbber);

        // On a fresh create the user is still null, so this draws nothing; the data arrives
        // through onResume.
        updatePage();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (timer == null) {
            timer = new Timer();
        }

        // Fetches only while nothing is loaded, so resuming after a successful load keeps the
        // current pages.
        if (reviews == null || reviews.isEmpty()) {
            showLoading();
            scheduleUpdatePageTask();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        timer = null;
    }

    private void scheduleUpdatePageTask() {
        TimerTask updatePageTask = new TimerTask() {
            public void run() {
                // Runs on the timer's thread. A PLATFORM_ID extra wins; otherwise the
                // application's platform id is used.
                Bundle extras = getIntent().getExtras();
                platformId = extras != null ? extras.getString("PLATFORM_ID") : null;
                
                if (platformId == null) {
                    platformId = ElrorixApplication.getPlatformId();
                }
                
                if (user == null) {
                    try {
                        user = ProfileDao.fetchUser(platformId);
                    } catch (DaoException de) {
                        Logger.e("FlxMain", "UserProfilePage.scheduleUpdatePageTask (failed to get user data)", de);
                        // A null user makes the handler show the network-failure dialog.
                        user = null;
                    }
                }
               
                // The user must have an id, and reviews are rebuilt only when none are held yet.
                if (user != null && user.id != null && (reviews == null || reviews.isEmpty())) {
                    // The new list is assigned before fetching, so a failed fetch leaves it empty,
                    // which the handler treats as failure.
                    reviews = new ArrayList<Review>();
                    
                    try {
                        List<UserReview> ratedReviewsTemp = new ArrayList<UserReview>();
                        List<UserReview> wantToSeeReviewsTemp = new ArrayList<UserReview>();
                        List<UserReview> reviewsTemp = ProfileDao.getUserReviews(user.id, 25);
                        UserReview reviewItem;
                        // Want-to-see items go to one list, other items not marked not-interested
                        // to the other, and not-interested items are dropped. Example: [wts A,
                        // rated B, not-interested C, wts D] gives reviews [A, D, B].
                        for (int i = 0; i < reviewsTemp.size(); i++) {
                            reviewItem = reviewsTemp.get(i);
                            if (reviewItem.isWantToSee()) {
                                wantToSeeReviewsTemp.add(reviewItem);
                            } else if (!reviewItem.isNotInterested()) {
                                ratedReviewsTemp.add(reviewItem);
                            }
                        }
                        
                        user.wantToSeeReviews = wantToSeeReviewsTemp;
                        user.ratedReviews = ratedReviewsTemp;
                        
                        reviews.addAll(user.wantToSeeReviews);
                        reviews.addAll(user.ratedReviews);
                    } catch (DaoException de) {
                        Logger.e("FlxMain", "UserProfilePage.scheduleUpdatePageTask (failed to get review data)", de);                        
                    }
                }
                
                // Sent on success and failure alike; the handler decides what to show from the
                // fields.
                updateHandler.sendEmptyMessage(0);
            }
        };
        
        if (timer != null) {
            // Runs once, 100 ms from now.
            timer.schedule(updatePageTask, 100);
        }
    }
    
    /**
     * Built while the activity is constructed on the main thread, so its messages are handled on
     * the UI thread, where the views may be touched.
     */
    private final Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Skips all UI work once the activity is closing.
            if (isFinishing()) {
                return;
            }
            Logger.d("FlxMain", "ProfileReviewPage.updateHandler - " + "mReviewsList:" + String.valueOf(reviews));

            hideLoading();

            // An empty review list is handled like a failed fetch and leads to the retry dialog.
            if (user != null && reviews != null && !reviews.isEmpty()) {
                updatePage();
            } else {
                if (!isFinishing()) {
                    showDialog(DIALOG_NETWORK_FAIL);
                }
            }
        }
    };

    /**
     * Draws the user header, then rebuilds every review page from scratch and shows the page at
     * reviewIndex.
     */
    private void updatePage() {
        Logger.d("FlxMain", "ProfileReviewPage.updatePage reviewIndex:" + reviewIndex);
        if (user != null) {

            ImageView userImageView = (ImageView) findViewById(R.id.reviewUserImage);
            // When no bitmap comes back, the image view keeps whatever it shows.
            Bitmap bitmap = user.getThumbnailBitmap(userImageView);
            if (bitmap != null) {
                userImageView.setImageBitmap(bitmap);
            }

            TextView nameText = (TextView) findViewById(R.id.reviewUserName);
            nameText.setText(user.displayName);

            if (reviews != null && !reviews.isEmpty()) {
                // Clears old pages so that a repeated call does not duplicate them.
                viewFlipper.removeAllViews();

                ScrollView reviewItem;
                LayoutInflater inflater = this.getLayoutInflater();
                TextView textView;
                Review review;
                Movie reviewMovie;
                for (Iterator<Review> itr = reviews.iterator(); itr.hasNext();) {
                    review = itr.next();
                    reviewMovie = review.getMovie();
                    // Inflated against the flipper for layout parameters but not attached; it is
                    // added once filled in.
                    reviewItem = (ScrollView) inflater.inflate(R.layout.my_review_item, viewFlipper, false);
                                     
                    // Tag the movie layout and make it open the movie detail on click
                    RelativeLayout reviewMovieLayout = (RelativeLayout) reviewItem.findViewById(R.id.reviewMovie);
                    reviewMovieLayout.setTag(reviewMovie);
                    reviewMovieLayout.setFocusable(true);
                    reviewMovieLayout.setOnClickListener(this);

                    // Download and set movie poster 
                    ImageView posterImageView = (ImageView) reviewItem.findViewById(R.id.reviewPoster);
                    posterImageView.setTag(reviewMovie);
                    // A still-cached poster is used directly; otherwise an http thumbnail URL is
                    // ordered for download and arrives through movieImageHandler, and any other
                    // URL gets the no-poster image.
                    if (reviewMovie.thumbnailSoftBitmap.get() != null) {
                        posterImageView.setImageBitmap(reviewMovie.thumbnailSoftBitmap.get());
                    } else {
                        String thumbnailUrl = reviewMovie.getProperty("thumbnail");
                        if (thumbnailUrl != null && thumbnailUrl.startsWith("http")) {
                            ImageOrder imageOrder = new ImageOrder(0, reviewMovie, thumbnailUrl, posterImageView, movieImageHandler);
                            orderImage(imageOrder);
                        } else {
                            posterImageView.setImageResource(R.drawable.noposter);
                        }
                    }
                    
                    // Set movie title, actors and meta information, if they exist
                    String[] fields = {"title", "MOVIE_ACTORS_SHORT", "meta"};
                    // Parallel to fields: property i fills view i, and a missing property hides
                    // that view.
                    int[] ids = {R.id.reviewMovieTitle, R.id.reviewMovieActors, R.id.reviewMovieMeta};
                    for (int i = 0; i < fields.length; i++) {
                        textView = (TextView) reviewItem.findViewById(ids[i]);
                        if (reviewMovie.checkProperty(fields[i])) {
                            textView.setText(reviewMovie.getProperty(fields[i]));
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Movie rating
                    ImageView reviewRatingImageView = (ImageView) reviewItem.findViewById(R.id.reviewRating);
                    // Stars map to a resource index in half-star steps, e.g. 3.5 stars gives index
                    // 7.
                    reviewRatingImageView.setImageResource(Elrorix.RATING_LARGE_R[(int) (review.stars * 2)]);

                    // Review comments
                    textView = (TextView) reviewItem.findViewById(R.id.reviewComment);
                    textView.setText(review.comment);

                    viewFlipper.addView(reviewItem);
                }

                // reviewIndex is not range-checked here.
                viewFlipper.setDisplayedChild(reviewIndex);
                // Gives e.g. "… - 1 of 5" for the first of five reviews.
                setActionBarTitle(getPageTitle());
            }
        }
    }

    private void showLoading() {
        throbber.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        throbber.setVisibility(View.GONE);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {

            // Not cancelable. Retry reschedules the fetch task, and Cancel only hides the
            // throbber, leaving the page empty.
            case DIALOG_NETWORK_FAIL:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("The network connection failed. Press Retry to make another attempt.");
                builder.setTitle("Network Error");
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
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.review_page_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        switch (item.getItemId()) {
            // ViewFlipper wraps around, so Previous on the first page shows the last one; the
            // title is refreshed after each flip.
            case R.id.menuPrevious:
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
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    private String getPageTitle() {
        // The flipper's child index is zero-based, so child 2 with five reviews gives "3 of 5".
        String pageTitle = getString(R.string.label_moviereviews) + " - " + (viewFlipper.getDisplayedChild() + 1) + " of " + (reviews == null ? 0 : reviews.size());
        return pageTitle;
    }

    @Override
    public void onClick(View view) {
        Movie movie;
        switch (view.getId()) {
            case R.id.reviewMovie:
                // The tag is the Movie set on this layout in updatePage.
                movie =  (Movie)view.getTag();
                if (movie != null) {
                    Starter.launchMovieDetail(movie.getId(), this);
                } 
                break;

            default:
                break;
        }
    }

    /**
     * Receives completed poster orders with the target ImageView in msg.obj. It reads the Movie
     * from the view's tag and draws the movie's cached poster if the soft reference still holds
     * it.
     */
    private final Handler movieImageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ImageView imageView = (ImageView) msg.obj;
            if (imageView != null) {
                Movie movie = (Movie) imageView.getTag();
                if (movie != null && movie.thumbnailSoftBitmap.get() != null) {
                    imageView.setImageBitmap(movie.thumbnailSoftBitmap.get());
                    imageView.invalidate();
                }
            } 
        }
    };
}
