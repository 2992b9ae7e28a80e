/*
 * Shows one friend's review in a feed: avatar, name, action text, star rating, an optional comment
 * and, when the review has a movie, an embedded movie row. Avatar and name share one listener that
 * opens the reviewer's profile and records an analytics event. When there is a movie, a click on
 * the whole view opens the movie's detail page. The movie row comes from LviMovie, and poster
 * updates for it arrive through a handler that receives the row once it exists.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrorix.android.analytics.Trackers;

import net.elrorix.android.Elrorix;
import net.elrorix.android.R;
import net.elrorix.android.Starter;
import net.elrorix.android.lvi.LviMovie;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Review;

public class FriendActivity extends RelativeLayout {

    private ImageView image;
    private TextView titleName;
    private TextView titleAction;
    private ImageView rating;
    private TextView review;
    private RelativeLayout movie;
    private final Context context;

    public FriendActivity(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public FriendActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public FriendActivity(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    private void initialize() {
        inflate(context, R.layout.friend_activity, this);
        setBackgroundResource(android.R.drawable.list_selector_background);
        image = (ImageView) findViewById(R.id.friend_activity_image);
        titleName = (TextView) findViewById(R.id.friend_activity_title_name);
        titleAction = (TextView) findViewById(R.id.friend_activity_title_action);
        rating = (ImageView) findViewById(R.id.friend_activity_rating);
        review = (TextView) findViewById(R.id.friend_activity_review);
        movie = (RelativeLayout) findViewById(R.id.friend_activity_movie);
    }

    public void load(Review reviewData) {
        // A null bitmap leaves the image view's current drawable in place.
        Bitmap bitmap = reviewData.getReviewerBitmap(this.image);
        if (bitmap != null) {
            this.image.setImageBitmap(bitmap);
        }
        // Copied into a final for the anonymous listener.
        final long reviewerId = reviewData.userId;
        final OnClickListener userClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Starter.launchUserProfile(reviewerId, context);
                Trackers.instance().trackEvent("/homepage", "Homepage",
                        "Homepage", "FriendActivityUser");
            }
        };
        image.setFocusable(true);
        image.setOnClickListener(userClickListener);
        this.titleName.setText(reviewData.name);
        this.titleName.setFocusable(true);
        this.titleName.setOnClickListener(userClickListener);
        this.titleAction.setText(this.getResources().getString(
                reviewData.getActionId()));
        // Stars are doubled and truncated into an index of half-star steps: 3.5 stars gives index
        // 7, and 4.2 gives 8.
        this.rating.setImageResource(Elrorix.RATING_SMALL_R[(int) (reviewData.stars * 2.0)]);
        // A null or empty comment hides the review text.
        if (reviewData.comment != null && !reviewData.comment.equals("")) {
            this.review.setText(reviewData.comment);
            this.review.setVisibility(View.VISIBLE);
        } else {
            this.review.setVisibility(View.GONE);
        }
        // Load movie
        final Movie reviewedMovie = reviewData.getMovie();
        if (reviewedMovie != null) {
            // Setup movie data
            final LviMovie lviMoview = new LviMovie();
            lviMoview.mMovie = reviewedMovie;
            final LviMovieViewUpdateHandler updateHandler = new LviMovieViewUpdateHandler();
            // Builds a new row at position 0 with no view to recycle.
            final View movieView = lviMoview.getView(0, null, this, this.context, updateHandler);
            movieView.setFocusable(true);
            movieView.setBackgroundResource(android.R.drawable.list_selector_background);
            final long movieId = reviewedMovie.getId();
            setFocusable(true);
            // The whole view becomes clickable only when a movie is present, and that click goes
            // to the movie rather than to the reviewer.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Starter.launchMovieDetail(movieId, context);
                    Trackers.instance().trackEvent("/homepage", "Homepage",
                            "Homepage", "FriendActivityMovie");
                }
            });
            // Set before any message is handled as long as load runs on the handler's thread,
            // because messages wait in the looper queue until this method returns.
            updateHandler.setView(movieView);
            // Insert movie view
            this.movie.addView(movieView);
        }
    }

    /**
     * Handler that puts a bitmap into the moviePoster image of the row given through setView.
     */
    public static class LviMovieViewUpdateHandler extends Handler {

        private View view;

        public void setView(View v) {
            this.view = v;
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a Bitmap, and setView must already have been called or view is null.
            final Bitmap bitmap = (Bitmap) msg.obj;
            final ImageView poster = (ImageView) view.findViewById(R.id.moviePoster);
            poster.setImageBitmap(bitmap);
            view.invalidate();
        }
    }

}
