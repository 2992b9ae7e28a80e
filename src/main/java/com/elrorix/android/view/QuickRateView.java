/*
 * Shows one movie as a row where the user either rates it with a RatingBar or toggles a
 * want-to-see button; the constructor's isWts flag chooses which one, and the choice never changes
 * afterwards. The constructor inflates the layout and registers this object as the listener for
 * both controls. load(Movie) must run before any touch, because it sets the movie that postReview
 * reads and resets the rating to 0. Each user change stores the new value in the rating field and
 * tells parentHandler with what 1 when the movie goes from unset to set, or -1 when it goes back
 * to 0. It then posts the value through ProfileDao.postUserMovieReview.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.SelfNewReview;

/**
 * State chooser for "Quick Ratings"
 */
public class QuickRateView extends RelativeLayout implements RatingBar.OnRatingBarChangeListener, View.OnClickListener {

    private final Context context;
    /**
     * Decides which control load() shows: the want-to-see button when true, the RatingBar when
     * false.
     */
    private final boolean isWts;
    /**
     * Receives the +1/-1 count messages; its handleMessage is called directly on the calling
     * thread, not queued.
     */
    private final Handler parentHandler;
    private ImageView moviePoster;
    private TextView movieTitle;
    private TextView movieActors;
    private TextView movieRtScore;
    private TextView friendRtScore;
    private RatingBar ratingBar;
    private ImageView wtsButton;
    private final Handler errorHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            return;
        }
    };
    private final Handler successHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            return;
        }
    };
    private Movie movie;
    /**
     * Last value sent for the current movie, shared by both callbacks; 0 means unset, and the
     * want-to-see button stores 5.5 here.
     */
    private double rating;

    public QuickRateView(Context context, boolean isWts, Handler parentHandler) {
        super(context);
        this.context = context;
        this.isWts = isWts;
        this.parentHandler = parentHandler;
        // Runs after the context field is assigned, because initialize() inflates using that
        // field.
        initialize();
    }

    private void initialize() {
        inflate(context, R.layout.quickrate_view, this);

        moviePoster = (ImageView) this.findViewById(R.id.moviePoster);
        movieTitle = (TextView) this.findViewById(R.id.movieTitle);
        movieActors = (TextView) this.findViewById(R.id.movieActors);
        movieRtScore = (TextView) this.findViewById(R.id.movieRtScore);
        friendRtScore = (TextView) this.findViewById(R.id.friendRtScore);
        ratingBar = (RatingBar) this.findViewById(R.id.quickrate_ratingBar);
        // This object receives every rating change; load() briefly detaches it while resetting.
        ratingBar.setOnRatingBarChangeListener(this);
        wtsButton = (ImageView) this.findViewById(R.id.quickrate_wtsButton);
        wtsButton.setOnClickListener(this);
    }

    public void load(Movie movie) {
        this.movie = movie;
        this.rating = 0;
        // Detaches the listener so that setRating(0) does not reach onRatingChanged, which would
        // notify the parent and post a 0 review for the movie just loaded.
        ratingBar.setOnRatingBarChangeListener(null);
        ratingBar.setRating(0);
        ratingBar.setOnRatingBarChangeListener(this);
        // Restores the neutral icon, because onClick may have left wtsdown or wtsup from the movie
        // this row showed before.
        wtsButton.setImageResource(R.drawable.quickrate_wtsicon);

        if (movie.getProfilePoster() == null) {
            moviePoster.setImageResource(R.drawable.noposter);
        } else {
            // If this returns null, the ImageView keeps whatever it showed before.
            Bitmap thumbnail = movie.getProfileBitmap(moviePoster);
            if (thumbnail != null) {
                moviePoster.setImageBitmap(thumbnail);
            }
        }
        movieTitle.setText(movie.getTitle());

        // Hide Actors TextView if blank
        String actors = movie.getProperty("MOVIE_ACTORS_SHORT");
        // A null or empty value hides the view so the layout collapses; the else branch restores
        // VISIBLE, since the same row is reused for other movies.
        if (actors == null || actors.length() == 0) {
            movieActors.setVisibility(View.GONE);
        } else {
            movieActors.setText(actors);
            movieActors.setVisibility(View.VISIBLE);
        }

        // Display Rotten Tomato score
        this.setRtScore();

        // Display Friend data
        this.setFriendScore();

        // Hide QuickRate or WantToSee elements
        if (isWts) {
            ratingBar.setVisibility(View.GONE);
            wtsButton.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.VISIBLE);
            wtsButton.setVisibility(View.GONE);
        }
    }

    private void setRtScore() {
        // SET ROTTEN TOMATO SCORE
        // If there is no score, hide the elements
        if (this.movie.checkIntProperty("rottenTomatoes") == true) {
            int tomatometer = this.movie.getIntProperty("rottenTomatoes");

            // Anything less than 60% is rotten
            boolean rotten = false;
            // The 60 cutoff picks the icon: 59 gives the rotten icon, 60 gives the fresh one.
            if (tomatometer < 60) {
                rotten = true;
            }

            // Update the icon
            movieRtScore.setText(tomatometer + "%");
            int iconId = rotten ? R.drawable.icon_rotten_sm : R.drawable.icon_fresh_sm;
            Drawable rtIcon = this.getResources().getDrawable(iconId);
            // setCompoundDrawables draws with the drawable's current bounds, so the bounds must be
            // set first or the icon has no size.
            rtIcon.setBounds(0, 0, rtIcon.getIntrinsicWidth(), rtIcon.getIntrinsicHeight());
            movieRtScore.setCompoundDrawables(rtIcon, null, null, null);
            movieRtScore.setVisibility(View.VISIBLE);
        } else {
            movieRtScore.setVisibility(View.GONE);
        }

    }

    private void setFriendScore() {
        // SET FRIENDS DATA
        // Show number of friends who have rated the movie
        // Otherwise, show number of friends who want to see the movie
        // Otherwise, hide the Textview container
        if (this.movie.checkIntProperty("FRIENDS_RATED_COUNT") && this.movie.getIntProperty("FRIENDS_RATED_COUNT") > 0) {
            Drawable reviewIcon = this.getResources().getDrawable(R.drawable.icon_review);
            reviewIcon.setBounds(0, 0, reviewIcon.getIntrinsicWidth(), reviewIcon.getIntrinsicHeight());
            friendRtScore.setCompoundDrawables(reviewIcon, null, null, null);

            int fbFriendsCount = this.movie.getIntProperty("FRIENDS_RATED_COUNT");
            StringBuilder friendLabel = new StringBuilder();
            friendLabel.append(fbFriendsCount);
            friendLabel.append(" ");
            // A count of 1 gives "1 " plus the singular string, and 3 gives "3 " plus the plural
            // string.
            if (fbFriendsCount > 1) {
                friendLabel.append(this.getResources().getString(R.string.friend_ratings));
            } else {
                friendLabel.append(this.getResources().getString(R.string.friend_rating));
            }
            friendRtScore.setText(friendLabel.toString());
            friendRtScore.setVisibility(View.VISIBLE);
        } else if (this.movie.checkIntProperty("FRIENDS_WTS_COUNT") && this.movie.getIntProperty("FRIENDS_WTS_COUNT") > 0) {
            Drawable reviewIcon = this.getResources().getDrawable(R.drawable.icon_wts_social);
            reviewIcon.setBounds(0, 0, reviewIcon.getIntrinsicWidth(), reviewIcon.getIntrinsicHeight());
            friendRtScore.setCompoundDrawables(reviewIcon, null, null, null);

            int fbWtsCount = this.movie.getIntProperty("FRIENDS_WTS_COUNT");
            StringBuilder wantLabel = new StringBuilder();
            wantLabel.append(fbWtsCount);
            wantLabel.append(" ");
            if (fbWtsCount > 1) {
                wantLabel.append(this.getResources().getString(R.string.friends_want_to_see));
            } else {
                wantLabel.append(this.getResources().getString(R.string.friend_want_to_see));
            }
            friendRtScore.setText(wantLabel.toString());
            friendRtScore.setVisibility(View.VISIBLE);
        } else {
            friendRtScore.setVisibility(View.GONE);
        }

    }

    /**
     * Callback on touch RatingBar, refreshes user rating and posts new data.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The check uses the old value. Going 0 to 3.5 sends 1, 3.5 to 4 sends nothing, and 4 to 0
        // sends -1.
        if (this.rating == 0) {
            parentHandler.handleMessage(Message.obtain(parentHandler, 1));
        } else if (rating == 0) {
            parentHandler.handleMessage(Message.obtain(parentHandler, -1));
        }

        this.rating = rating;

        // fromUser is not consulted, so every change that reaches this listener is posted.
        postReview(rating);
    }

    /**
     * Callback on touch "Want to See" image, refreshes user interest and posts new data.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.quickrate_wtsButton:

            // The button toggles between unset (0) and set (5.5). The first tap shows wtsdown and
            // counts +1; the next tap shows wtsup and counts -1.
            if (this.rating == 0) {
                wtsButton.setImageResource(R.drawable.wtsdown);
                rating = 5.5;
                parentHandler.handleMessage(Message.obtain(parentHandler, 1));
            } else {
                wtsButton.setImageResource(R.drawable.wtsup);
                rating = 0;
                parentHandler.handleMessage(Message.obtain(parentHandler, -1));
            }

            // The toggled value is posted on every tap, including the 0 that clears it.
            postReview(rating);

            break;
        }
    }

    /**
     * Needs load() to have been called first, since movie is read here.
     */
    private void postReview(double rating) {
        // Builds a review from the current movie's id with the given stars, and posts it under the
        // user's id with rating source APW. Results go to successHandler or errorHandler.
        String elrorixId = ElrorixApplication.getElrorixId();
        SelfNewReview postReview = new SelfNewReview(movie.getId());
        postReview.stars = rating;
        ProfileDao.postUserMovieReview(successHandler, errorHandler, elrorixId, postReview, ApiBuilder.RatingSourceCode.APW);
    }

}
