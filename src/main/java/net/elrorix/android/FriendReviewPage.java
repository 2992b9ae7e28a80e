/*
 * Shows one friend review at a time, picked by a list type and a zero-based index from the
 * launching intent. Previous and next buttons open a new copy of the page at the neighbouring
 * index. Each resume shows a loading dialog and schedules a timer task that fetches the current
 * user through ProfileDao and picks the review list for the type, using a list already held on the
 * user when there is one. The task messages updateHandler, which calls updatePage when both user
 * and list are loaded and otherwise offers a retry dialog. updatePage fills the reviewer, movie,
 * rating and comment views, orders missing images and wires the click targets that onClick
 * handles.
 */
package net.elrorix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.ImageOrder;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Review;
import net.elrorix.android.model.User;

public class FriendReviewPage extends ElrorixActivity implements
        View.OnClickListener, View.OnTouchListener {
    /**
     * Dialog ids for showDialog, removeDialog and onCreateDialog.
     */
    private static final int DIALOG_NETWORK_FAIL = 1;
    private static final int DIALOG_REVIEW = 2;
    /**
     * Created in onResume, then cancelled and cleared in onDestroy; no task is scheduled while it
     * is null.
     */
    private Timer timer;

    /**
     * Written by the timer task; together with reviews it forms the loaded state that
     * updateHandler checks.
     */
    private User user;
    /**
     * Zero-based position in reviews, taken from the intent; updatePage shows it as index + 1.
     */
    private int reviewIndex;
    public static final String KEY_REVIEW_INDEX = "REVIEW_INDEX";
    public static final String KEY_REVIEW_TYPE = "REVIEW_TYPE";
    /**
     * Values for KEY_REVIEW_TYPE; a missing extra reads as 0, the want-to-see list.
     */
    public static final int REVIEW_TYPE_FRIEND_WANT_TO_SEE = 0;
    public static final int REVIEW_TYPE_FRIEND_RATED = 1;
    public static final int REVIEW_TYPE_FRIEND_REVIEWS = 2;
    /**
     * Any value other than 0 or 1 falls to the friend reviews list in the fetch task.
     */
    private int reviewType;

    private Button previousButton;
    private TextView reviewIndexView;
    private Button nextButton;

    /**
     * Null until fetched. An empty list still counts as loaded: it clears the loading dialog
     * without showing a review.
     */
    private List<Review> reviews;

    /**
     * Also passed as the handler for the movie poster order in updatePage, so a message from that
     * order runs the whole redraw rather than setting one view.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("Flx",
                    "FriendReviewPage.updateHandler - mReviewsList:"
                            + String.valueOf(reviews));
            // Either part missing after the fetch is treated as a network failure.
            if (user != null && reviews != null) {
                updatePage();
            } else {
                if (!isFinishing()) {
                    showDialog(DIALOG_NETWORK_FAIL);
                }
            }
        }
    };

    /**
     * Shows a reviewer's picture once it has been fetched from the network.
     */
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
             // msg.obj must be the ImageView; the review comes from its tag, which updatePage
             // sets.
             ImageView iv = (ImageView) msg.obj;
             if (iv != null) {
               Review review = (Review) iv.getTag();
                  // While the review has no bitmap the view is left unchanged.
                  if (review != null && review.mugBitmap != null) {
                      iv.setImageBitmap(review.mugBitmap);
                      iv.invalidate();
                  }
             }       
        }
    };

    /**
     * Acts on ACTION_DOWN and returns true to consume the touch. The index wraps both ways: with 5
     * reviews, previous from 0 opens 4, and next from 4 opens 0. This relies on reviews having
     * been loaded. The new page is opened with this page's review type.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Intent friendReviewIntent = new Intent("FRIEND_REVIEW_PAGE", null,
                    this, FriendReviewPage.class);

            // Any other view id falls through to return false, leaving the touch to other
            // listeners.
            switch (v.getId()) {
            case R.id.previousReviewButton:
                int previousIndex = reviewIndex - 1;
                if (previousIndex < 0) {
                    previousIndex = reviews.size() - 1;
                }
                friendReviewIntent = new Intent("FRIEND_REVIEW_PAGE", null,
                        this, FriendReviewPage.class);
                friendReviewIntent.putExtra(KEY_REVIEW_INDEX, previousIndex);
                friendReviewIntent.putExtra(KEY_REVIEW_TYPE, reviewType);
                // Paging starts another FriendReviewPage instead of redrawing in place; this
                // instance is not finished here.
                startActivity(friendReviewIntent);
                return true;
            case R.id.nextReviewButton:
                int nextIndex = reviewIndex + 1;
                if (nextIndex >= reviews.size()) {
                    nextIndex = 0;
                }
                friendReviewIntent.putExtra(KEY_REVIEW_INDEX, nextIndex);
                friendReviewIntent.putExtra(KEY_REVIEW_TYPE, reviewType);
                startActivity(friendReviewIntent);
                return true;
            }
        }
        return false;
    }


    /**
     * Handles clicks from the two layouts wired in updatePage; each branch reads the object stored
     * in the clicked view's tag.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.reviewMovie:
            // The tag is the review's movie, set by updatePage.
            Movie movie = (Movie) v.getTag();
            if (movie != null) {
                Intent detailsIntent = new Intent("DETAILS", null, this,
                        MovieDetails.class);

                detailsIntent.putExtra("KEY_MOVIE_ID", movie.getId());
                detailsIntent.putExtra("MOVIE_IN_THEATER_FLAG", movie.isMIT);
                
                // The thumbnail is passed as get() returns it; updatePage treats the same value as
                // possibly null.
                detailsIntent.putExtra("MOVIE_THUMBNAIL",
                        movie.thumbnailSoftBitmap.get());
                detailsIntent.putExtra("title", movie.getProperty("title"));
                detailsIntent.putExtra("high", movie.getProperty("high"));
                detailsIntent.putExtra("mpaa", movie.getProperty("mpaa"));
                detailsIntent.putExtra("MOVIE_ACTORS", movie
                        .getProperty("MOVIE_ACTORS"));
                detailsIntent.putExtra("runningTime", movie
                        .getProperty("runningTime"));
                detailsIntent.putExtra("directors", movie
                        .getProperty("directors"));
                detailsIntent.putExtra("theaterReleaseDate", movie
                        .getProperty("theaterReleaseDate"));
                detailsIntent.putExtra("genre", movie.getProperty("genre"));
                detailsIntent.putExtra("boxOffice", movie.getIntProperty("boxOffice"));
                detailsIntent.putExtra("MOVIE_IN_THEATER_FLAG", movie.isMIT);
                // The score extras are added only when the movie has them, so they are absent
                // rather than 0 when a score is missing.
                if (movie.checkIntProperty("popcornScore")) {
                    detailsIntent.putExtra("popcornScore", movie
                            .getIntProperty("popcornScore"));
                }
                if (movie.checkIntProperty("rottenTomatoes")) {
                    detailsIntent.putExtra("rottenTomatoes", movie
                            .getIntProperty("rottenTomatoes"));
                }
                startActivity(detailsIntent);
            }
            break;
        case R.id.reviewUser:
            Review review = (Review) v.getTag();
            // Only positive user ids open a profile, and the id is sent as a string.
            if (review != null && review.userId > 0) {
                String userId = String.valueOf(review.userId);
                Intent profileIntent = new Intent(this, UserProfilePage.class);
                profileIntent.putExtra("PLATFORM_ID", userId);
                startActivity(profileIntent);
            }
            break;
        default:
            break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.d("Flx", "FriendReviewPage.onCreate");
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // With no extras both type and index stay 0.
        if (extras != null) {
            reviewType = extras.getInt(KEY_REVIEW_TYPE);
            reviewIndex = extras.getInt(KEY_REVIEW_INDEX);
        }

        setContentView(R.layout.user_review_page);

        reviewIndexView = (TextView) findViewById(R.id.reviewIndex);
        previousButton = (Button) findViewById(R.id.previousReviewButton);
        nextButton = (Button) findViewById(R.id.nextReviewButton);

        // Touch listeners rather than click listeners, so onTouch acts on ACTION_DOWN.
        previousButton.setOnTouchListener(this);
        nextButton.setOnTouchListener(this);

        // reviews is still null at this point, so nothing is drawn until the fetch completes.
        updatePage();
    }

    public Dialog onCreateDialog(int id) {
        AlertDialog.Builder alertBuilder;
        AlertDialog alert;
        ProgressDialog pDialog;
        switch (id) {
        case DIALOG_NETWORK_FAIL:
            alertBuilder = new AlertDialog.Builder(this);
            alertBuilder
                    .setMessage(
                            "The network connection failed. Press Retry to make another attempt.")
                    .setTitle("Network Error").setCancelable(false)
                    .setPositiveButton("Retry",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // Retry shows the loading dialog again and reschedules; user
                                    // or reviews is still null, so the task fetches again.
                                    showDialog(DIALOG_REVIEW);
                                    scheduleUpdatePageTask();
                                }
                            }).setNegativeButton(
                            getResources().getString(R.string.label_cancel),
                            new DialogInterface.OnClickListener() {
                                // Cancel only closes the alert; no fetch is scheduled.
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                }
                            });
            alert = alertBuilder.create();
            return alert;
        case DIALOG_REVIEW:
            pDialog = new ProgressDialog(this);
            pDialog.setMessage(getResources().getString(
                    R.string.loading));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(true);
            pDialog.setCanceledOnTouchOutside(true);
            return pDialog;
        // Unknown ids get the same loading dialog as DIALOG_REVIEW.
        default:
            pDialog = new ProgressDialog(this);
            pDialog.setMessage(getResources().getString(
                    R.string.loading));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(true);
            pDialog.setCanceledOnTouchOutside(true);
            return pDialog;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.reviewpage_menu, menu);
        return true;
    }

    @Override
    public void onResume() {
        Log.d("Flx", "FriendReviewPage.onResume");
        super.onResume();
        if (timer == null) {
            timer = new Timer();
        }
        // Every resume goes through the task, but once user and reviews are both set the task
        // makes no ProfileDao calls, so later resumes just redraw.
        showDialog(DIALOG_REVIEW);
        scheduleUpdatePageTask();
    }

    /**
     * Back on key down finishes the activity explicitly, and the event is still passed to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d("Flx", "FriendReviewPage.onKeyDown - call finish");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        Log.d("Flx", "FriendReviewPage.onDestroy");
        super.onDestroy();
        // Cancelling stops queued tasks; nulling the field makes any later scheduleUpdatePageTask
        // call do nothing.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = null;
    }

    /**
     * Runs after a 100 ms delay on the timer thread, so the ProfileDao calls stay off the UI
     * thread.
     */
    private void scheduleUpdatePageTask() {
        TimerTask updatePageTask = new TimerTask() {
            @Override
            public void run() {
                // The user is fetched again whenever either part is missing, even if only the list
                // failed before.
                if (user == null || reviews == null) {
                    try {

                        user = ProfileDao.fetchUser();
                    } catch (DaoException de) {
                        Log.e("Flx",
                                "FriendReviewPage.scheduleUpdatePageTask (failed to get user data)",
                                de);
                        user = null;
                    }
                    // A user without an id gets no review list, so reviews stays null and the
                    // error dialog follows.
                    if (user != null && user.id != null) {
                        try {
                            // Each type first uses the list already held on the user and calls
                            // ProfileDao only when that list is null.
                            switch(reviewType){
                                case REVIEW_TYPE_FRIEND_WANT_TO_SEE: 
                                    reviews = user.friendWantToSeeReviews;
                                    if (reviews == null) {
                                        reviews = ProfileDao.getFriendWantToSeeReviews(user.id);
                                    }
                                    break;
                                case REVIEW_TYPE_FRIEND_RATED: 
                                    reviews = user.friendRatedReviews;
                                    if (reviews == null) {
                                        reviews = ProfileDao.getFriendRatedReviews(user.id);
                                    }
                                    break;
                                default: // type is REVIEW_TYPE_FRIEND_REVIEWS
                                    reviews = user.friendReviews;
                                    if (reviews == null) {
                                        reviews = ProfileDao.getFriendReviews(user.id);
                                    }
                            }                   
                        } catch (DaoException de) {
                            // On failure reviews keeps the null it took from the user, so
                            // updateHandler shows the error dialog.
                            Log.e("Flx",
                                    "FriendReviewPage.scheduleUpdatePageTask (failed to get review data)",
                                    de);
                        }
                    }
                }
                try {
                    Log.d("Flx",
                            "FriendReviewPage pre updateHandler");
                    // Sent whether or not the fetch worked; updateHandler chooses between drawing
                    // and the error dialog.
                    updateHandler.sendEmptyMessage(0);
                    Log.d("Flx", "FriendReviewPage post updateHandler");
                } catch (Exception e) {
                    Log.e("Flx",
                            "FriendReviewPage updateHandler error", e);
                }

            }
        };
        if (timer != null) {
            timer.schedule(updatePageTask, 100);
        }
    }

    private void updatePage() {
        Log.d("Flx",
                "FriendReviewPage.updatePage reviewIndex:" + reviewIndex);

        // A null list leaves the loading dialog up; an empty list skips the review but still
        // removes the dialog.
        if (reviews != null) {
            if (!reviews.isEmpty()) {
                // reviewIndex must lie in 0..size-1; it comes from the intent, which onTouch fills
                // with a wrapped index.
                Review review = reviews.get(reviewIndex);
                if (review != null) {
                    RelativeLayout userLayout = (RelativeLayout) findViewById(R.id.reviewUser);
                    ImageView userPosterView = (ImageView) userLayout
                            .findViewById(R.id.reviewUserImage);
                    // The tag lets imageHandler find which review's picture to show.
                    userPosterView.setTag(review);
   
                    // A picture already on the review is used directly; otherwise one is ordered
                    // only when the review has a URL.
                    if (review.mugBitmap == null) {
                        if (review.mugUrl != null) {
                            ImageOrder imageOrder = new ImageOrder(
                                    1, review,
                                    review.mugUrl, userPosterView, imageHandler);
                            orderImage(imageOrder);
                        }
                    } else {
                        userPosterView.setImageBitmap(review.mugBitmap);
                    }
                    TextView userTitle = (TextView) userLayout
                            .findViewById(R.id.reviewUserName);
                    userTitle.setText(review.name);
                    // Tapping the reviewer area calls onClick, which reads this tag to open the
                    // profile.
                    userLayout.setTag(review);
                    userLayout.setOnClickListener(this);
                    Movie movie = review.getMovie();
                    RelativeLayout movieLayout = (RelativeLayout) findViewById(R.id.reviewMovie);
                    // Tapping the movie area calls onClick, which reads this tag to open the
                    // details page.
                    movieLayout.setTag(movie);
                    movieLayout.setFocusable(true);
                    movieLayout.setOnClickListener(this);

                    ImageView reviewPosterView = (ImageView) findViewById(R.id.reviewPoster);
                    reviewPosterView.setTag(movie);
                    // Only URLs starting with http are ordered; anything else, including no URL,
                    // shows the no-poster image.
                    if (movie.thumbnailSoftBitmap.get() != null) {
                        reviewPosterView.setImageBitmap(movie.thumbnailSoftBitmap.get());
                    } else {
                        String thumbnailUrl = movie.getProperty("thumbnail");
                        if ((thumbnailUrl != null)
                                && (thumbnailUrl.startsWith("http"))) {
                            ImageOrder imageOrder = new ImageOrder(
                                    0, movie,
                                    thumbnailUrl, reviewPosterView, updateHandler);
                            orderImage(imageOrder);
                        } else {
                            reviewPosterView.setImageResource(R.drawable.noposter);
                        }
                    }

                    // Paired by position with movieTextViewIds: property i fills view i, so both
                    // arrays must keep the same order and length.
                    String[] movieProperties = new String[] {
                    		"title",
                    		"MOVIE_ACTORS_SHORT",
                    		"meta" 
                    		};
                    int[] movieTextViewIds = new int[] {
                    		R.id.reviewMovieTitle,
                    		R.id.reviewMovieActors,
                    		R.id.reviewMovieMeta   		
                    };

                    for (int i = 0; i < movieProperties.length; i++) {
                        TextView movieTextView = (TextView) findViewById(movieTextViewIds[i]);
                        // A property the movie lacks hides its view.
                        if (movie.checkProperty(movieProperties[i])) {
                            movieTextView.setText(movie
                                    .getProperty(movieProperties[i]));
                            movieTextView.setVisibility(View.VISIBLE);
                        } else {
                            movieTextView.setVisibility(View.GONE);
                        }
                    }

                    ImageView ratingView = (ImageView) findViewById(R.id.reviewRating);
                    // Stars are doubled to index the drawable array in half-star steps: 3.5 stars
                    // gives index 7, and because the cast truncates, 3.7 stars also gives 7.
                    ratingView
                            .setImageResource(Elrorix.RATING_LARGE_R[(int) (review.stars * 2)]);

                    TextView commentView = (TextView) findViewById(R.id.reviewComment);
                    commentView.setText(review.comment);
                } 
                // Evaluated left to right, reviewIndex + 1 is integer addition before the string
                // join: index 2 of 5 reviews shows 3 of 5.
                String paging = reviewIndex + 1 + " of " + reviews.size();
                reviewIndexView.setText(paging);
                // The paging buttons are made visible only after a non-empty list is drawn.
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }      
            // Removed rather than dismissed, so the next showDialog builds a new loading dialog.
            removeDialog(DIALOG_REVIEW);
        }

    }
}
