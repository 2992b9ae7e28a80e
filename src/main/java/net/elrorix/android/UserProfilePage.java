/*
 * Shows a user's profile page: a header with photo and counts, then up to three want-to-see movies
 * and three rated movies. Each section can expand to its full list, and a message appears when
 * both sections are empty. onResume schedules a Timer task that, off the main thread, fetches the
 * user and their reviews through ProfileDao when the cached user is missing or incomplete. The
 * task then posts to updateHandler, which on the main thread either shows a Retry dialog or calls
 * updatePage to build the rows. The user field is the state shared between the task and the
 * main-thread code, and tapping a row opens ProfileReviewPage at that review's position.
 */
package net.elrorix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.view.Menu;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.Logger;

import java.util.ArrayList;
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

public class UserProfilePage extends ElrorixActivity {
    /**
     * Id passed to showDialog when a fetch leaves no usable user; onCreateDialog builds the
     * Retry/Cancel alert for it.
     */
    private static final int DIALOG_NETWORK_FAIL = 1;
    /**
     * Loaded user, with reviews split into wantToSeeReviews and ratedReviews. The timer task
     * writes it on its background thread, and updateHandler, the click listeners and updatePage
     * read it on the main thread. It is null until the first successful fetch and is reset to null
     * when either fetch fails.
     */
    private User user;
    /**
     * Set on each timer run from the PLATFORM_ID intent extra, or from
     * ElrorixApplication.getPlatformId() when that extra is absent.
     */
    private String platformId;
    /**
     * The 'more' bars under each section are assigned only when that list exceeds its limit, which
     * is why the listeners null-check them before hiding.
     */
    private RelativeLayout moreWantToSeeLayout;
    private RelativeLayout moreRatedLayout;
    /**
     * Containers the rows go into; updatePage looks them up again on every call.
     */
    private LinearLayout wantToSeeLayout;
    private LinearLayout ratedLayout;
    /**
     * Set at the start of updatePage's build; getProfileView, getReviewView, getMovieView and
     * addScore all rely on these being non-null, so rows must not be built before updatePage has
     * run with a user.
     */
    private LayoutInflater inflater;
    private Resources resources;

    /**
     * Created in onResume if absent, then cancelled and nulled in onDestroy; while it is null,
     * scheduleUpdatePageTask schedules nothing.
     */
    private Timer timer;
    private View throbber;
    /**
     * Remembered so the no-ratings message is added at most once, even when updatePage runs again
     * with empty lists.
     */
    private View noRatingsView;

    /**
     * Rows each section shows before its 'more' bar is tapped; e.g. with 7 want-to-see reviews,
     * rows 0 to 2 show at first and the bar offers the rest.
     */
    private static final int LIMIT_WANT_TO_SEE = 3;
    private static final int LIMIT_RATING = 3;

    /*
     * Update Page Message Handler
     */
    private Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            Logger.d("FlxMain", "UserProfilePage.updateHandler");
            // Uses the same completeness test as the timer task: no user, no reviews list, or an
            // empty list while reviewCount says reviews exist. Any of these means the fetch did
            // not produce data, so the Retry dialog is offered instead of building the page. No
            // dialog is shown once the activity is finishing.
            if (user == null || user.reviews == null
                    || (user.reviews.isEmpty() && user.reviewCount > 0)) {
                if (!isFinishing()) {
                    showDialog(DIALOG_NETWORK_FAIL);
                }
            } else {
                updatePage();
            }
        }
    };

    private OnClickListener moreWantToSeeListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Appends the rows updatePage held back, from index LIMIT_WANT_TO_SEE to the end; e.g.
            // with 5 reviews, rows for indexes 3 and 4 follow the first three. The bar is hidden
            // afterwards so the same rows cannot be appended twice.
            if (wantToSeeLayout != null && user != null
                    && user.wantToSeeReviews != null
                    && user.wantToSeeReviews.size() > LIMIT_WANT_TO_SEE) {
                View v = null;
                for (int i = LIMIT_WANT_TO_SEE; i < user.wantToSeeReviews.size(); i++) {
                    Review review = user.wantToSeeReviews.get(i);
                    // Passing the previous row back does not reuse it: getMovieView ends by
                    // replacing the row's holder tag with the review, so its holder check fails
                    // and a new row is inflated each time.
                    v = getMovieView(review, v);
                    wantToSeeLayout.addView(v);
                }
            }
            if (moreWantToSeeLayout != null) {
                moreWantToSeeLayout.setVisibility(View.GONE);
            }
        }
    };

    private OnClickListener moreRatedListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Same expansion as the want-to-see bar, for rated reviews from index LIMIT_RATING
            // onwards, built with getReviewView.
            if (ratedLayout != null && user != null
                    && user.ratedReviews != null
                    && user.ratedReviews.size() > LIMIT_RATING) {
                View v = null;
                for (int i = LIMIT_RATING; i < user.ratedReviews.size(); i++) {
                    Review review = user.ratedReviews.get(i);
                    v = getReviewView(review, v);
                    ratedLayout.addView(v);
                }
            }
            if (moreRatedLayout != null) {
                moreRatedLayout.setVisibility(View.GONE);
            }
        }
    };

    private OnClickListener reviewClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Every row built by getReviewView and getMovieView carries its Review as tag, which
            // is what is read back here.
            Review review = (Review) view.getTag();
            if (review != null) {
                if (user != null) {
                    Movie movie = review.getMovie();
                    Trackers.instance().track("/mymovies/profile",
                            "User Review - " + movie.getProperty("title"));

                    // Computes the review's place in one combined list, with want-to-see reviews
                    // first and rated ones after them. E.g. with 4 want-to-see reviews, the rated
                    // review at index 2 gets 4 + 2 = 6. A review found in neither list falls back
                    // to 0.
                    int index = user.wantToSeeReviews.indexOf(review);
                    if (index < 0) {
                        index = user.ratedReviews.indexOf(review);
                        if (index < 0) {
                            index = 0;
                        } else {
                            index = index + user.wantToSeeReviews.size();
                        }
                    }
                    // The next page receives the user's id under PLATFORM_ID, not the platformId
                    // this page was opened with.
                    String userId = String.valueOf(user.id);
                    final Intent intent = new Intent(
                            "PROFILE_REVIEW_PAGE", null,
                            getApplicationContext(), ProfileReviewPage.class);
                    intent.putExtra("REVIEW_INDEX", index);
                    intent.putExtra("PLATFORM_ID", userId);
                    startActivity(intent);
                }
            }
        }
    };

    // asynchronous thumbnail load
    private final Handler movieThumbnailHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            // ImageOrder was given the ImageView, which arrives here as obj. Its tag was set to
            // the Movie before ordering, and that tag tells which movie's stored bitmap to show.
            ImageView imageView = (ImageView) message.obj;
            if (imageView != null) {
                Movie movie = (Movie) imageView.getTag();
                if (movie != null) {
                    // Shows whatever bitmap the movie's thumbnailSoftBitmap now holds, then
                    // invalidates the view so it redraws.
                    Bitmap bitmap = movie.thumbnailSoftBitmap.get();
                    imageView.setImageBitmap(bitmap);
                    imageView.invalidate();
                }
            }
        }
    };

    protected static final int HIDE_THROBBER = 0;
    protected static final int SHOW_THROBBER = 1;
    protected final Handler throbberHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Any message code other than SHOW_THROBBER hides the throbber.
            switch (msg.what) {
            case SHOW_THROBBER:
                showLoading();
                break;
            case HIDE_THROBBER:
            default:
                hideLoading();
                break;
            }
        }
    };

    // stripped-down holder for user info, used for faster UI view-lookups
    private static final class ProfileViewHolder {
        ImageView thumbnailView;
        ImageView thumbnailFrameView;
        TextView titleView;
        TextView friendView;
        TextView ratingView;
        TextView wtsView;
        TextView collectionsView;
    }

    // stripped-down holder for ratings, used for faster UI view-lookups
    private static final class ReviewViewHolder {
        /**
         * This holder lives in the row's tag only while getReviewView fills the row; the method
         * then swaps the tag for the review.
         */
        ImageView starsView;
        TextView commentView;
        TextView titleView;
        ImageView movieView;
    }

    // stripped-down holder for movie info, used for faster UI view-lookups
    private static final class MovieViewHolder {
        TextView titleView;
        ImageView thumbnailView;
        TextView scoreView;
        TextView friendScore;
        TextView actorsView;
        TextView metaView;
        TextView releaseView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d("FlxMain", "UserProfilePage.onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_page);

        createActionBar();
        this.setActionBarTitle(R.string.user_profile_title);

        // The throbber must be found here, before onResume posts SHOW_THROBBER and showLoading
        // dereferences it.
        throbber = findViewById(R.id.throbber);

        // user is still null in a newly created activity, so this call builds nothing; the page is
        // filled once the fetch scheduled in onResume completes.
        updatePage();

    }

    @Override
    public void onResume() {
        Logger.d("FlxMain", "UserProfilePage.onResume");
        super.onResume();
        // Runs on every resume: the throbber is shown and a fetch is scheduled, though the task
        // skips the network when the cached user already passes the completeness test.
        if (timer == null) {
            timer = new Timer();
        }
        throbberHandler.sendEmptyMessage(SHOW_THROBBER);
        scheduleUpdatePageTask();
    }

    @Override
    public Dialog onCreateDialog(int dialogId) {
        Dialog dialog = null;
        switch (dialogId) {

        case DIALOG_NETWORK_FAIL:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage("The network connection failed. Press Retry to make another attempt.");
            builder.setTitle("Network Error");
            // Not cancelable, so only Retry or Cancel close it. Cancel has no listener: it just
            // closes the dialog, leaving the page empty and the throbber visible, since only
            // updatePage hides it.
            builder.setCancelable(false);

            builder.setPositiveButton("Retry",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Retry repeats exactly what onResume does: show the throbber and
                            // schedule another fetch.
                            throbberHandler.sendEmptyMessage(SHOW_THROBBER);
                            scheduleUpdatePageTask();
                        }
                    });

            builder.setNegativeButton(getResources().getString(R.string.label_cancel), null);

            dialog = builder.create();
            break;

        default:
            dialog = super.onCreateDialog(dialogId);
            break;
        }
        return dialog;
    }
    
    @Override
     public boolean onCreateOptionsMenu(Menu menu) {
          return true;
     }

    @Override
    public void onDestroy() {
        Logger.d("FlxMain", "UserProfilePage.onDestroy");
        super.onDestroy();
        // Timer.cancel drops any scheduled task, although a task already running still finishes.
        // Nulling the timer makes later scheduleUpdatePageTask calls, such as one from Retry, do
        // nothing.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = null;
    }

    /*
     * Schedules a TimerTask that fetches the user data if needed and then
     * notifies the update handler
     */
    private void scheduleUpdatePageTask() {
        // run executes on the Timer's own background thread, so it may do blocking DAO calls but
        // must not touch views; it only posts to updateHandler.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {

                // The extras are read on every run, so the profile shown follows the PLATFORM_ID
                // extra or, without it, the application's platform id.
                Bundle extras = getIntent().getExtras();
                platformId = extras.getString("PLATFORM_ID");
                if (platformId == null) {
                    platformId = ElrorixApplication.getPlatformId();
                }
                // The fetch is skipped when the cached user is complete, so a resume after a
                // successful load reuses the same data and only rebuilds the page.
                if (user == null || user.reviews == null
                        || (user.reviews.isEmpty() && user.reviewCount > 0)) {
                    try {
                        // On a DaoException the user is left null, which updateHandler then turns
                        // into the network dialog.
                        user = ProfileDao.fetchUser(platformId);
                    } catch (DaoException e) {
                        Logger.e("FlxMain",
                                "UserProfilePage.scheduleUpdatePageTask (failed to get user data)",
                                e);
                        user = null;
                    }
                    // Reviews are fetched only for a user that has an id.
                    if (user != null && user.id != null) {
                        try {
                            List<UserReview> rated = new ArrayList<UserReview>();
                            List<UserReview> wts = new ArrayList<UserReview>();

                            // Requests reviews with the limit argument 25 and sorts them in their
                            // returned order. Want-to-see items go to wts, not-interested ones are
                            // dropped, and the rest go to rated. E.g. 10 items with 3 want-to-see
                            // and 2 not-interested give 3 want-to-see and 5 rated.
                            List<UserReview> items = ProfileDao.getUserReviews(
                                    user.id, 25);
                            UserReview review = null;
                            for (int i = 0; i < items.size(); i++) {
                                review = items.get(i);
                                if (review.isWantToSee()) {
                                    wts.add(review);
                                } else if (!review.isNotInterested()) {
                                    rated.add(review);
                                }
                            }

                            // Both lists are assigned only after the whole loop has succeeded. A
                            // failure instead nulls the user, so the page is never built from
                            // half-sorted lists.
                            user.ratedReviews = rated;
                            user.wantToSeeReviews = wts;
                        } catch (DaoException e) {
                            Logger.e("FlxMain",
                                    "UserProfilePage.scheduleUpdatePageTask (failed to get review data)",
                                    e);
                            user = null;
                        }
                    }
                }
                // Posts in every case, success or failure, so the page update or dialog runs on
                // the main thread that owns updateHandler.
                updateHandler.sendEmptyMessage(0);
            }
        };
        // After onDestroy the timer is null, so the task is dropped and nothing is posted.
        if (this.timer != null) {
            // run the fetch after a short delay
            this.timer.schedule(timerTask, 100);
        }
    }

    private void updatePage() {
        // Builds nothing while user is null. In that case the throbber stays up until a later
        // successful update hides it.
        if (user != null) {
            this.inflater = LayoutInflater.from(this);
            this.resources = this.getResources();

            LinearLayout profileLayout = (LinearLayout) this
                    .findViewById(R.id.profileLayout);
            LinearLayout profileHeaderLayout = (LinearLayout) profileLayout
                    .findViewById(R.id.profileHeader);
            // The header is added only once; later calls keep the first header even if the user's
            // counts have changed.
            if (profileHeaderLayout.getChildCount() <= 0) {
                View v = getProfileView(user);
                profileHeaderLayout.addView(v);
            }

            this.wantToSeeLayout = (LinearLayout) profileLayout
                    .findViewById(R.id.wantToSeeMovies);
            // An empty or missing list leaves this section untouched.
            if (user.wantToSeeReviews != null
                    && !user.wantToSeeReviews.isEmpty()) {

                // Clearing first makes each update replace the rows rather than append duplicates.
                // It also drops rows added by an earlier 'more' tap, and the bar is made visible
                // again below when the list still exceeds the limit.
                this.wantToSeeLayout.removeAllViews();

                TextView wantToSeeTitle = (TextView) profileLayout.findViewById(R.id.wantToSeeTitle);
                wantToSeeTitle.setVisibility(View.VISIBLE);

                View v = null;
                for (int i = 0; i < user.wantToSeeReviews.size()
                        && i < LIMIT_WANT_TO_SEE; i++) {
                    Review review = user.wantToSeeReviews.get(i);
                    v = getMovieView(review, v);
                    this.wantToSeeLayout.addView(v);
                }

                // The bar label is the full count, a space, then label_total_movies; e.g. 8
                // reviews give "8 " followed by that string.
                if (user.wantToSeeReviews.size() > LIMIT_WANT_TO_SEE) {
                    moreWantToSeeLayout = (RelativeLayout) profileLayout
                            .findViewById(R.id.moreWantToSee);
                    moreWantToSeeLayout.setVisibility(View.VISIBLE);

                    StringBuilder sb = new StringBuilder();
                    sb.append(user.wantToSeeReviews.size()).append(" ")
                            .append(resources.getString(R.string.label_total_movies));
                    TextView moreWantToSeeLabel = (TextView) moreWantToSeeLayout
                            .findViewById(R.id.moreWantToSeeLabel);
                    moreWantToSeeLabel.setText(sb.toString());
                    moreWantToSeeLayout.setFocusable(true);
                    moreWantToSeeLayout.setClickable(true);
                    moreWantToSeeLayout.setOnClickListener(this.moreWantToSeeListener);
                }
            }

            this.ratedLayout = (LinearLayout) profileLayout
                    .findViewById(R.id.ratedMovies);
            // Same steps as the want-to-see section, for rated reviews, with LIMIT_RATING rows and
            // the moreRated bar.
            if (user.ratedReviews != null && !user.ratedReviews.isEmpty()) {

                this.ratedLayout.removeAllViews();

                TextView ratedTitle = (TextView) profileLayout.findViewById(R.id.ratedTitle);
                ratedTitle.setVisibility(View.VISIBLE);

                View v = null;
                for (int i = 0; i < user.ratedReviews.size()
                        && i < LIMIT_RATING; i++) {
                    Review review = user.ratedReviews.get(i);
                    v = getReviewView(review, v);
                    this.ratedLayout.addView(v);
                }

                if (user.ratedReviews.size() > LIMIT_RATING) {
                    moreRatedLayout = (RelativeLayout) profileLayout.findViewById(R.id.moreRated);
                    moreRatedLayout.setVisibility(View.VISIBLE);

                    StringBuilder sb = new StringBuilder();
                    sb.append(user.ratedReviews.size()).append(" ")
                            .append(resources.getString(R.string.label_total_movies));
                    TextView moreRatedLabel = (TextView) moreRatedLayout
                            .findViewById(R.id.moreRatedLabel);
                    moreRatedLabel.setText(sb.toString());
                    moreRatedLayout.setFocusable(true);
                    moreRatedLayout.setClickable(true);
                    moreRatedLayout.setOnClickListener(this.moreRatedListener);
                }
            }

            // The message is added only when neither section has any rows and it has not been
            // added before. Its text is the user's firstName, a space, then the no_user_ratings
            // string. Nothing here removes it if reviews appear on a later update.
            if (this.noRatingsView == null
                    && this.wantToSeeLayout.getChildCount() <= 0
                    && this.ratedLayout.getChildCount() <= 0) {

                StringBuilder sb = new StringBuilder(user.firstName)
                        .append(" ")
                        .append(resources.getString(R.string.no_user_ratings));
                this.noRatingsView = getTextView(sb.toString());
                profileLayout.addView(this.noRatingsView);
            }
            Trackers.instance().track("/mymovies/profile", "User Profile Page for user:" + user.id);
            // The throbber shown by onResume or Retry is hidden only here, after a successful
            // build.
            throbberHandler.sendEmptyMessage(HIDE_THROBBER);
        }
    }

    private View getProfileView(User currentUser) {
        // A holder is built only if the inflated header's tag does not already hold one; it is
        // then stored in that tag.
        View rowView = inflater.inflate(R.layout.profile_header, null);
        ProfileViewHolder holder = (ProfileViewHolder) rowView.getTag();
        if (holder == null) {
            holder = new ProfileViewHolder();
            holder.thumbnailView = (ImageView) rowView
                    .findViewById(R.id.profilePhoto);
            holder.thumbnailFrameView = (ImageView) rowView
                    .findViewById(R.id.profileFrame);
            holder.titleView = (TextView) rowView
                    .findViewById(R.id.profileTitle);
            holder.friendView = (TextView) rowView
                    .findViewById(R.id.profileFriends);
            holder.ratingView = (TextView) rowView
                    .findViewById(R.id.profileRatings);
            holder.wtsView = (TextView) rowView.findViewById(R.id.profileWantToSee);
            holder.collectionsView = (TextView) rowView
                    .findViewById(R.id.profileCollections);
            rowView.setTag(holder);
        }

        // The frame drawable depends on the platform code; any other value keeps the frame given
        // by the layout.
        String platform = ElrorixApplication.getPlatform();
        if ("FBK".equals(platform)) {
            holder.thumbnailFrameView.setBackgroundResource(R.drawable.mymovies_image_frame);
        } else if ("FLX".equals(platform)) {
            holder.thumbnailFrameView.setBackgroundResource(R.drawable.elrorix_frame);
        }

        // The photo is set only when getProfileBitmap returns a bitmap; otherwise the view keeps
        // its layout image.
        Bitmap thumbnail = currentUser.getProfileBitmap(holder.thumbnailView);
        if (thumbnail != null) {
            holder.thumbnailView.setImageBitmap(thumbnail);
        }

        String name = currentUser.displayName;
        if (name != null) {
            holder.titleView.setText(name);
            holder.titleView.setVisibility(View.VISIBLE);
        }

        // Each count is printed as the number, a space, then a label string; e.g. 12 friends gives
        // "12 " followed by profile_friends. The collections line is shown only when that count is
        // above zero.
        int friendCount = currentUser.friendCount;
        holder.friendView.setText(new StringBuilder().append(friendCount)
                .append(" ").append(resources.getString(R.string.profile_friends))
                .toString());
        int ratingCount = currentUser.ratingCount;
        holder.ratingView.setText(new StringBuilder().append(ratingCount)
                .append(" ").append(resources.getString(R.string.profile_ratings))
                .toString());
        int wtsCount = currentUser.wtsCount;
        holder.wtsView.setText(new StringBuilder().append(wtsCount).append(" ")
                .append(resources.getString(R.string.profile_wts)).toString());
        int collectedCount = currentUser.collectionsCount;
        if (collectedCount > 0) {
            holder.collectionsView.setText(new StringBuilder()
                    .append(collectedCount).append(" ").append(resources.getString(R.string.profile_collected))
                    .toString());
            holder.collectionsView.setVisibility(View.VISIBLE);
        }
        return rowView;
    }

    private View getReviewView(Review review, View v) {
        View rowView = v;
        // A row is reused only if its tag still holds a ReviewViewHolder. Rows returned by this
        // method end up tagged with their review, so passing one back always inflates a new row.
        if (rowView == null
                || !(rowView.getTag() instanceof UserProfilePage.ReviewViewHolder)) {
            rowView = inflater.inflate(R.layout.movie_review_item, null);
        }
        ReviewViewHolder holder = (ReviewViewHolder) rowView.getTag();
        if (holder == null) {
            holder = new ReviewViewHolder();
            holder.starsView = (ImageView) rowView
                    .findViewById(R.id.movieReviewRating);
            holder.commentView = (TextView) rowView
                    .findViewById(R.id.movieReviewComment);
            holder.titleView = (TextView) rowView
                    .findViewById(R.id.movieReviewTitle);
            holder.movieView = (ImageView) rowView
                    .findViewById(R.id.movieReviewPhoto);
            rowView.setTag(holder);
        }

        // Stars select the image in half-star steps: 3.5 stars reads RATING_SMALL_R at index 7,
        // and 0 stars at index 0.
        holder.starsView.setImageResource(Elrorix
                .RATING_SMALL_R[(int) (review.stars * 2)]);
        holder.commentView.setText(review.comment);
        Movie movie = review.getMovie();
        if (movie != null) {
            String title = movie.getProperty("title");
            holder.titleView.setText(title);

            // The movie's stored bitmap is used when present. Otherwise the thumbnail is ordered
            // and movieThumbnailHandler fills the image later. Here any non-null thumbnail value
            // is ordered, whereas getMovieView also requires it to be non-empty.
            if (movie.thumbnailSoftBitmap.get() != null) {
                holder.movieView.setImageBitmap(movie.thumbnailSoftBitmap.get());
            } else {
                String thumb = movie.getProperty("thumbnail");
                if (thumb != null) {
                    // The movie is stored on the image view because movieThumbnailHandler reads it
                    // back from there.
                    holder.movieView.setTag(movie);
                    ImageOrder order = new ImageOrder(0, movie, thumb, holder.movieView,
                            movieThumbnailHandler);
                    orderImage(order);
                }

            }
        }

        // Replaces the holder tag with the review, which reviewClickListener reads when the row is
        // tapped.
        rowView.setTag(review);
        rowView.setFocusable(true);
        rowView.setClickable(true);
        // The row's view id is set to the layout resource id.
        rowView.setId(R.layout.movie_review_item);
        rowView.setOnClickListener(reviewClickListener);

        return rowView;
    }

    private View getMovieView(Review review, View v) {
        View rowView = v;
        if (rowView == null
                || !(rowView.getTag() instanceof UserProfilePage.MovieViewHolder)) {
            // Same reuse rule as getReviewView, keyed on MovieViewHolder. Because the tag is
            // replaced by the review at the end, each call inflates a new row.
            rowView = inflater.inflate(R.layout.movie_wts_item, null);
        }
        MovieViewHolder holder = (MovieViewHolder) rowView.getTag();

        if (holder == null) {
            holder = new MovieViewHolder();
            holder.titleView = (TextView) rowView.findViewById(R.id.movieTitle);
            holder.thumbnailView = (ImageView) rowView
                    .findViewById(R.id.movieThumbnail);
            holder.scoreView = (TextView) rowView.findViewById(R.id.movieScore);
            holder.friendScore = (TextView) rowView
                    .findViewById(R.id.friendScore);
            holder.actorsView = (TextView) rowView
                    .findViewById(R.id.movieActors);
            holder.metaView = (TextView) rowView.findViewById(R.id.movieMeta);
            holder.releaseView = (TextView) rowView
                    .findViewById(R.id.movieRelease);
            rowView.setTag(holder);
        }

        Movie movie = review.getMovie();

        String title = movie.getProperty("title");
        holder.titleView.setText(title);

        // The image is either the movie's stored bitmap or a thumbnail order whose result
        // movieThumbnailHandler applies to this view.
        if (movie.thumbnailSoftBitmap.get() != null) {
            holder.thumbnailView.setImageBitmap(movie.thumbnailSoftBitmap.get());
        } else {
            String thumb = movie.getProperty("thumbnail");
            if (thumb != null && thumb.length() > 0) {
                holder.thumbnailView.setTag(movie);
                ImageOrder order = new ImageOrder(0, movie, thumb, holder.thumbnailView,
                        movieThumbnailHandler);
                orderImage(order);
            }
        }

        // movie ratings
        boolean isUpcoming = movie.getTheaterReleaseDate() == null
                || ElrorixApplication.sToday.after(movie
                        .getTheaterReleaseDate()) ? false : true;

        // isUpcoming is true only when a release date exists and today is not after it, so a movie
        // releasing today counts as upcoming. A missing date gives false.
        int ratingType = ElrorixApplication.getMovieRatingType();
        // Type 0 shows popcornScore and type 1 shows rottenTomatoes. Any other type, a missing
        // property or a score of 0 leaves scoreView as laid out.
        switch (ratingType) {
        case 0:
            if (movie.checkIntProperty("popcornScore")) {
                int ratingScore = movie.getIntProperty("popcornScore");
                if (ratingScore > 0) {
                    // Upcoming movies get the want-to-see icon whatever their score. Released ones
                    // below 60 get the spilled icon: e.g. 59 shows spilled and 60 shows popcorn.
                    boolean isRotten = ratingScore < 60;
                    int iconId = R.drawable.icon_popcorn_sm;
                    if (isUpcoming) {
                        iconId = R.drawable.icon_wts_sm;
                    } else if (isRotten) {
                        iconId = R.drawable.icon_spilled_sm;
                    }
                    Drawable drawable = resources.getDrawable(iconId);
                    addScore(ratingScore, drawable, holder.scoreView);
                }
            }
            break;
        case 1:
            if (movie.checkIntProperty("rottenTomatoes")) {
                int tomatoScore = movie.getIntProperty("rottenTomatoes");
                if (tomatoScore > 0) {
                    // A score below 60 gets the rotten icon and 60 or above the fresh one; e.g. 75
                    // shows the fresh icon and "75%".
                    Drawable drawable = (tomatoScore < 60) ? resources
                            .getDrawable(R.drawable.icon_rotten_sm) : resources
                            .getDrawable(R.drawable.icon_fresh_sm);
                    addScore(tomatoScore, drawable, holder.scoreView);
                }
            }
            break;
        }

        // Friend information is shown only when a platform username exists.
        if (ElrorixApplication.getPlatformUsername() == null) {
            // no signed-in user, so no friend data
            holder.friendScore.setVisibility(View.GONE);
        } else {
            // friend ratings
            if (movie.checkIntProperty("FRIENDS_RATED_COUNT")
                    && movie.getIntProperty("FRIENDS_RATED_COUNT") > 0) {
                // A friend-ratings count above zero takes priority over a friend want-to-see
                // count. Counts above 1 use the plural string; e.g. 1 gives "1 " followed by
                // friend_rating.
                Drawable drawable = resources.getDrawable(R.drawable.icon_review);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
                        .getIntrinsicHeight());
                holder.friendScore.setCompoundDrawables(drawable, null, null,
                        null);
                int rateCount = movie.getIntProperty("FRIENDS_RATED_COUNT");
                StringBuilder sb = new StringBuilder();
                sb.append(rateCount).append(" ");
                if (rateCount > 1) {
                    sb.append(resources.getString(R.string.friend_ratings));
                } else {
                    sb.append(resources.getString(R.string.friend_rating));
                }
                holder.friendScore.setText(sb.toString());
                holder.friendScore.setVisibility(View.VISIBLE);
            } else if (movie.checkIntProperty("FRIENDS_WTS_COUNT")
                    && movie.getIntProperty("FRIENDS_WTS_COUNT") > 0) {
                // friend want to see
                int friendCount = movie.getIntProperty("FRIENDS_WTS_COUNT");
                StringBuilder sb = new StringBuilder();
                // For an upcoming movie under rating type 0, the count appears in parentheses with
                // no icon, e.g. "(3 " + friends + ")". Every other movie gets the social
                // want-to-see icon and friends_want_to_see or friend_want_to_see.
                if (isUpcoming && ratingType == 0) {
                    // ... for upcoming movies with popcorn scores
                    holder.friendScore.setCompoundDrawables(null, null, null,
                            null);
                    sb.append("(").append(friendCount).append(" ");
                    if (friendCount > 1) {
                        sb.append(resources.getString(R.string.friends));
                    } else {
                        sb.append(resources.getString(R.string.friend));
                    }
                    sb.append(")");
                } else {
                    // ... for all other movies
                    Drawable drawable = resources.getDrawable(R.drawable.icon_wts_social);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                    holder.friendScore.setCompoundDrawables(drawable, null,
                            null, null);
                    sb.append(friendCount).append(" ");
                    if (friendCount > 1) {
                        sb
                                .append(resources
                                        .getString(R.string.friends_want_to_see));
                    } else {
                        sb
                                .append(resources
                                        .getString(R.string.friend_want_to_see));
                    }
                }
                holder.friendScore.setText(sb.toString());
                holder.friendScore.setVisibility(View.VISIBLE);
            } else {
                // no friend ratings or want to see found, hide this row
                holder.friendScore.setVisibility(View.GONE);
            }
        }

        // Actors, meta and the release date are made visible only when they have a value;
        // otherwise they keep their layout visibility.
        String actors = movie.getProperty("MOVIE_ACTORS_SHORT");
        if (actors != null && actors.length() > 0) {
            holder.actorsView.setText(actors);
            holder.actorsView.setVisibility(View.VISIBLE);
        }
        String meta = movie.getProperty("meta");
        if (meta != null) {
            holder.metaView.setText(meta);
            holder.metaView.setVisibility(View.VISIBLE);
        }
        // The release date is shown only when the movie has an "Opening This Week" property and a
        // theaterReleaseDate.
        if (movie.getProperty("Opening This Week") != null) {
            String releaseDate = movie.getProperty("theaterReleaseDate");
            if (releaseDate != null) {
                holder.releaseView.setText(releaseDate);
                holder.releaseView.setVisibility(View.VISIBLE);
            }
        }

        // As in getReviewView, the review replaces the holder tag so reviewClickListener can read
        // it.
        rowView.setTag(review);
        rowView.setFocusable(true);
        rowView.setClickable(true);
        rowView.setOnClickListener(reviewClickListener);

        return rowView;
    }

    private View getTextView(String s) {
        TextView textView = new TextView(this);
        textView.setText(s);
        textView.setTextColor(getResources().getColor(R.color.black));
        // Padding of 10 pixels on each side, since setPadding takes pixel values.
        textView.setPadding(10, 10, 10, 10);
        return textView;
    }

    private void addScore(int score, Drawable drawable, TextView textView) {
        // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set to
        // its intrinsic size first. E.g. a score of 87 shows the icon followed by "87%".
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
                .getIntrinsicHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
        textView.setText(String.valueOf(score) + "%");
        textView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        // Called only through throbberHandler, on the main thread, using the throbber found in
        // onCreate.
        this.throbber.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        this.throbber.setVisibility(View.GONE);
    }
}
