/*
 * Drives a movie details screen: it loads a cached movie when resumed, refreshes the detailed
 * record in onFetchData, and redraws every section from mMovie through populatePage. Subclasses
 * supply the showtimes section, the theater request limit and the handler that hears when
 * loadTheatersTask finishes. Background work runs through schedule() and is handed back to
 * Handlers owned by the fragment. Those Handlers redraw the affected section or show a toast. The
 * state they share is mMovie, mNetflixTitleState, mNetflixMenuToAction and netflixText. Ratings,
 * trailers, login and the netflix queue go out to other activities, and their request codes (1, 2,
 * 3 and 10100) come back through onActivityResult.
 */
package com.elrorix.android.activity.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.assist.AssistContent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrorix.android.activity.PhotoGalleryPage;
import com.elrorix.android.activity.phone.MovieVideoClipListFragmentActivity;
import com.elrorix.android.ads.AdsArbiter;
import com.elrorix.android.ads.BannerAdView;
import com.elrorix.android.ads.DfpAdHelper;
import com.elrorix.android.ads.DfpInterstitialAd;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.utils.AppIndexingController;
import com.elrorix.android.utils.EndcapHelper;
import com.elrorix.android.utils.ErrorMessage;
import com.elrorix.android.utils.LocationFacade;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.AvailabilityView;
import com.elrorix.android.view.CommonAdapterView;
import com.elrorix.android.view.ImageWrappedView;
import com.elrorix.android.view.MessageView;
import com.elrorix.android.view.PhotoAdapterView;
import com.elrorix.android.view.PosterView;
import com.elrorix.android.view.VideoClipAdapterView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.NetflixAuth;
import net.elrorix.android.NetflixQueuePage;
import net.elrorix.android.R;
import net.elrorix.android.RateMoviePage;
import net.elrorix.android.ReviewPage;
import net.elrorix.android.ScrollGalleryPage;
import net.elrorix.android.Starter;
import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.data.NetflixDao;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.data.TheaterDao;
import net.elrorix.android.model.Actor;
import net.elrorix.android.model.CriticReview;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.MovieVideoClip;
import net.elrorix.android.model.NetflixError;
import net.elrorix.android.model.NetflixException;
import net.elrorix.android.model.NetflixTitleState;
import net.elrorix.android.model.Photo;
import net.elrorix.android.model.SchemaOrgGenerator;
import net.elrorix.android.model.SelfNewReview;
import net.elrorix.android.model.SelfReview;
import net.elrorix.android.model.Theater;
import net.elrorix.android.model.UserReview;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.json.JSONException;

/**
 * Subclasses must implement populateShowtimes, getTheaterRequestLimit and
 * getShowtimesLoadedHandler. The host activity must be a MovieDetailsCommon, because getMain casts
 * to it for dialogs and the loading indicator.
 */
public abstract class MovieDetailsBaseFragment extends BaseFragment {
    // Maps Elrorix rating score to drawable
    protected static final int[] RATING_STARS = new int[] {R.drawable.rating_star_0, R.drawable.rating_star_half,
            R.drawable.rating_star_1, R.drawable.rating_star_halfonehalf, R.drawable.rating_star_2,
            R.drawable.rating_star_halftwohalf, R.drawable.rating_star_3, R.drawable.rating_star_halfthreehalf,
            R.drawable.rating_star_4, R.drawable.rating_star_halffourhalf, R.drawable.rating_star_5,
            R.drawable.small_dwts, R.drawable.small_ni};

    // View data model
    protected long mMovieId;
    /**
     * Starts as the cached copy from MovieDao in readExtras and is replaced by getMovieDetail in
     * onFetchData. Every populate method dereferences it, so populatePage is the only guard
     * against null.
     */
    protected Movie mMovie;
    /**
     * Stays null until readExtras first copies the trailer flag from the arguments; later
     * readExtras calls leave an already set value alone.
     */
    protected Boolean mPlayTrailer = null;
    /**
     * Null means no theaters are loaded. loadTheatersTask returns at once while this is non-null,
     * so a reload needs it set back to null. onProvideAssistContent also passes it on, even when
     * it is null.
     */
    protected List<Theater> mTheaterList = null;
    /**
     * Set to true in loadTheatersTask's finally block, so it turns true after a success, a
     * failure, a missing location or an early return.
     */
    protected boolean mShowtimesPopulated = false;
    /**
     * Written on the scheduled thread in ScheduleNetflixTitleState and read on the handler side.
     * While it is null and a netflix user is linked, populateWatchItNow shows the processing label
     * and no menu exists yet.
     */
    private NetflixTitleState mNetflixTitleState;
    /**
     * Label for the NETFLIX availability row. It is read each time the row is bound, and it is set
     * by onActivityCreated, populateWatchItNow and mNetflixTitleStateHandler.
     */
    private String netflixText;

    /**
     * Kept from onCreateView so the row adapters and last-item buttons inflate with the same
     * inflater.
     */
    protected LayoutInflater mLayoutInflater;

    /**
     * Handed to the sticky banner in onResume through setAdPadding.
     */
    protected View mStickyBottomPadding;

    /**
     * Maps each dialog row position to an action code. The same code also indexes
     * netflix_menu_array. It stays null until the first title state is processed, and until then
     * netflixClickListener shows a toast instead of the dialog.
     */
    private int[] mNetflixMenuToAction = null;
    /**
     * Hidden at the start of every populatePage and handed to ErrorMessage.handleException when a
     * profile fetch fails.
     */
    protected MessageView errorMessage;

    /**
     * Taken from the arguments and passed on unchanged to each trailer launch.
     */
    protected EndcapHelper mEndcapHelper;
    /**
     * Created in onCreate, fed the movie in trackPage and stopped in onStop.
     */
    protected AppIndexingController appIndexingController;
    /**
     * Makes trackPage report once per resume: onResume clears it, and the first trackPage call
     * that finds a titled movie sets it.
     */
    protected boolean hasTracked;

    /**
     * Success target of ProfileDao.fetchUser in onResume. It calls invalidateData so the movie is
     * fetched again now that a user session exists, then ends the loading indicator that onResume
     * showed.
     */
    private final Handler fetchUserHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops the message when isFinishing reports true, so nothing is fetched or touched
            // after the screen is closing.
            if (!isFinishing()) {
                invalidateData();
                hideLoading();
            }
        }
    };

    /**
     * Failure target of the same profile fetch. Only DaoException payloads are handled; any other
     * object is ignored but still consumed by returning true.
     */
    private final Handler errorHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.obj instanceof DaoException) {
                Activity activity = getActivity();
                DaoException de = (DaoException) msg.obj;
                // Only USER_ACCT errors hide the loading indicator here. For other types the
                // indicator is left as it is, and ErrorMessage deals with the message view.
                if (DaoException.Type.USER_ACCT == de.getType()) {
                    hideLoading();
                }
                ErrorMessage.handleException(de, activity, errorMessage);
            }
            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onResume, because trackPage in onResume already calls trackMovie on
        // it.
        appIndexingController = new AppIndexingController(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restore Netflix ButtonView
        if (netflixText == null) {
            // Sets the default only when no label exists yet, so a label already computed from the
            // title state is kept.
            netflixText = getString(R.string.netflix_watch_now);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        // Inflated with attachToRoot false, as a Fragment must return an unattached view.
        View view = inflater.inflate(R.layout.movie_view, container, false);
        errorMessage = (MessageView) view.findViewById(R.id.error_message);

        // prepare ads
        mStickyBottomAd = (BannerAdView) view.findViewById(R.id.sticky_BannerAdView);
        // Stored so onResume can pass it to the banner each time the screen resumes.
        mStickyBottomPadding = view.findViewById(R.id.sticky_padding_container);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // try to read data from intent
        // does not refresh
        if (mMovie == null) {
            // Runs only while no movie is held, so a resume after data was fetched does not
            // replace the detailed record with the cached one.
            readExtras();
        }

        // Skipped when the layout has no sticky_BannerAdView.
        if (mStickyBottomAd != null) {
            mStickyBottomAd.setAdPadding(mStickyBottomPadding);
            refreshSticky();
        }
        // Clearing the flag lets this resume report the page once, either here or later in
        // onCreatePresentation once a title is known.
        hasTracked = false;
        trackPage();

        // Fetches a profile only when credentials exist but no session does. The showLoading here
        // is paired with hideLoading in fetchUserHandler or in errorHandler for USER_ACCT errors.
        if (!AccountManager.instance().hasUserSession() && AccountManager.instance().hasUserCredential()) {
            // if no profile try to read one
            showLoading();
            ProfileDao.fetchUser(getContext(), fetchUserHandler, errorHandler, "DA");
        }
        invalidatePresentation();

        checkState();
    }

    /**
     * Requires non-null arguments. It reads the movie id, the trailer flag and the endcap helper,
     * takes the cached movie from MovieDao, sets ad targeting from it and draws the page at once,
     * so something shows before onFetchData brings details.
     */
    private void readExtras() {
        Bundle args = getArguments();
        mMovieId = args.getLong("net.elrorix.android.EXTRA_MOVIE_ID");
        if (mPlayTrailer == null) {
            mPlayTrailer = args.getBoolean("net.elrorix.PLAY_TRAILER");
        }
        mEndcapHelper = args.getParcelable("trailer_endcap_helper");

        // The cached movie may be partly filled. populatePage returns early if this is null, and
        // the other sections show placeholders until details arrive.
        mMovie = MovieDao.getMovie(mMovieId);

        // set ad targeting info
        DfpAdHelper.DfpCustomTarget dfpTarget = new DfpAdHelper.DfpCustomTarget(mMovie);
        // Targeting is built from the cached movie and is not rebuilt after onFetchData replaces
        // mMovie.
        mStickyBottomAd.dfpCustomTarget = dfpTarget;
        populatePage();
    }

    @Override
    public void onStop() {
        super.onStop();
        // stop app indexing
        appIndexingController.onStop();
    }

    /*
     * refresh data
     */
    @Override
    protected void onFetchData() {
        Logger.d("FlxMain", "MovieDetailsBaseFragment.onInvalidateData mMovieId:" + mMovieId);
        try {
            // Requires mMovie to be set by readExtras. A latitude or longitude of exactly 0 counts
            // as no location; for example, lat 40.7 with lon 0.0 takes the call without a
            // location.
            Location mLocation = components().locationControl().getCurrentUserThenRealLocation();

            // Skips the network when the held movie already has parsed details, so repeated
            // refreshes reuse the record.
            if (!mMovie.isDetailsApiParsed()) {
                // fetch all the movie info
                if ((mLocation != null) && (mLocation.getLatitude() != 0) && (mLocation.getLongitude() != 0)) {
                    mMovie = components().apis().movie().getMovieDetail(mMovieId, mLocation);
                } else {
                    mMovie = components().apis().movie().getMovieDetail(mMovieId);
                }
            }
            // The title state is fetched only for a linked netflix account. The result comes back
            // later through mNetflixTitleStateHandler, not through the presentation path.
            if (ElrorixApplication.getNetflixUserId() != null) {
                ScheduleNetflixTitleState();
            }
        } catch (DaoException de) {
            // A failed fetch is only logged. mMovie keeps its earlier value, so the page is
            // redrawn with the cached data.
            Logger.e("FlxMain", "MovieDetailsBaseFragment.onInvalidateData DaoException", de);
        }
    }

    @Override
    protected void onCreatePresentation() {
        // Called before populatePage so the page is reported once a detailed movie with a title
        // exists. The hasTracked flag stops a second report after onResume already did it.
        trackPage();
        populatePage();
        super.onCreatePresentation();
    }

    /**
     * Redraws every section from mMovie, one after another. It is called from readExtras during
     * onResume and from onCreatePresentation. It does nothing until both the movie and the
     * fragment's view exist.
     */
    private void populatePage() {
        Logger.d("FlxMain", "MovieDetailsBaseFragment.populatePage");
        if (mMovie == null) {
            Logger.d("FlxMain",
                    "MovieDetailsBaseFragment.populatePage() mMovie == null, skip return early from populatePage()");
            return;
        }

        View view = getView();
        // readExtras may run before a view exists, for example if the fragment resumes without
        // one; the sections all look up their views from getView.
        if (view == null) {
            return;
        }
        // Clears an error left from an earlier failed fetch before the sections are drawn again.
        errorMessage.setVisibility(View.GONE);

        populateHeader();
        populateLikes();
        populateRateThisMovie();
        populateMovieInfo();
        populateWatchItNow();
        populateShowtimes();
        populateVideoClips();
        populatePhotos();
        populateCast();
        populateFriendsWts();
        populateFriendReviews();

        // The two review sections come last; each one shows or hides its own layout depending on
        // whether its list is empty.
        populateCriticReviews();
        populateUserReviews();
    }

    // header section

    /*
     * The top title, hero and poster image.
     */
    private void populateHeader() {
        // Both title views get the title. setSelected(true) on the second lets a TextView that
        // uses marquee ellipsizing scroll. A null title leaves both views unchanged.
        final View view = getView();
        String title = mMovie.getTitle();

        // Sets the movie title (on top of movie poster)
        TextView movieTitleView = (TextView) view.findViewById(R.id.movie_title);
        TextView movieTitleView2 = (TextView) view.findViewById(R.id.movie_title2);
        if (title != null) {
            movieTitleView.setText(title);
            if (movieTitleView2 != null) {
                movieTitleView2.setText(title);
                movieTitleView2.setSelected(true);
            }
        }

        final View heroLayout = view.findViewById(R.id.hero_container);
        final PosterView heroView = (PosterView) view.findViewById(R.id.hero_image);
        String heroUrl = mMovie.getPoster(Movie.PosterSize.Hero);
        // The hero image is set only for a non-empty hero poster URL. Otherwise the PosterView
        // keeps whatever it showed before.
        if (heroUrl != null && !heroUrl.isEmpty()) {
            heroView.setMovie(mMovie, R.drawable.dotted_background);
        }
        final View playTrailerImage = view.findViewById(R.id.hero_icon);
        final View titleBg = view.findViewById(R.id.hero_title_bg);
        final View trailerBg = view.findViewById(R.id.hero_title_trailer_bg);
        // Layouts without a hero icon skip the switch. With the mdHeroTrailer experiment on and a
        // trailer present, the hero is the play button and the second title view is shown.
        // Otherwise the first title view is shown and the hero click is cleared. populateMovieInfo
        // uses the same flag the opposite way, so the trailer appears in the hero or in the info
        // section, not both.
        if (playTrailerImage != null) {
            if (components().experiments().mdHeroTrailer().getValue() && mMovie.hasTrailer()) {
                playTrailerImage.setVisibility(View.VISIBLE);
                movieTitleView.setVisibility(View.GONE);
                movieTitleView2.setVisibility(View.VISIBLE);
                titleBg.setVisibility(View.GONE);
                trailerBg.setVisibility(View.VISIBLE);
                heroLayout.setOnClickListener(trailerClickListener);
            } else {
                playTrailerImage.setVisibility(View.GONE);
                movieTitleView.setVisibility(View.VISIBLE);
                movieTitleView2.setVisibility(View.GONE);
                titleBg.setVisibility(View.VISIBLE);
                trailerBg.setVisibility(View.GONE);
                heroLayout.setOnClickListener(null);
            }
        }

        // A poster click opens the gallery at index 0, which is the poster; photoClickListener
        // shifts photo positions by one to match.
        PosterView posterView = (PosterView) view.findViewById(R.id.movie_poster);
        posterView.setMovie(mMovie);

        // clicking on the poster view launches the full screen gallery, i.e. the
        // ScrollGalleryPage activity
        posterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // launch full screen gallery with the poster being 1st photo
                showPhoto( 0);

            }
        });

        TextView metaText = (TextView) view.findViewById(R.id.movie_meta);
        if (metaText != null) {
            // The meta line is hidden in every case on this screen.
            metaText.setVisibility(View.GONE);
        }
    }

    /*
     * The tomatometer and the audience score
     */
    private void populateLikes() {
        // Instance wrapper that feeds the static version this fragment's view, resources and
        // movie, with isSeason false.
        populateLikes(getView(), getResources(), mMovie, false);
    }

    /**
     * Static, so it depends only on its arguments. Both sections are made visible first and then
     * hidden when their score is absent, so a section hidden by an earlier call comes back once
     * its score exists.
     */
    public static void populateLikes(View view, Resources res, Movie mMovie, boolean isSeason) {

        final View criticLikes = view.findViewById(R.id.critic_like_section);
        final View userLikes = view.findViewById(R.id.user_like_section);

        criticLikes.setVisibility(View.VISIBLE);
        userLikes.setVisibility(View.VISIBLE);

        // movie has a tomatometer score
        if (mMovie.checkIntProperty("rottenTomatoes")) {
            // Runs only when the rottenTomatoes int property is present. The text is the score
            // followed by the percent string; a score of 87 gives "87" plus that string.
            ImageView criticsLikeImage = (ImageView) view.findViewById(R.id.critic_icon);
            TextView criticsLikeText = (TextView) view.findViewById(R.id.critic_score);
            criticsLikeImage.setImageResource(mMovie.getTomatometerMedIconId());
            criticsLikeText.setText(mMovie.getTomatometer() + res.getString(R.string.percent));
        } else {
            criticLikes.setVisibility(View.GONE);
        }
        // movie has a popcorn score
        if (mMovie.checkIntProperty("popcornScore")) {
            // Runs only when popcornScore is present. usersLikeText may be missing from a layout,
            // so it is null-checked, while the icon and percent views are not.
            ImageView usersLikeImage = (ImageView) view.findViewById(R.id.user_like_icon);
            TextView usersPercentText = (TextView) view.findViewById(R.id.user_score);
            TextView usersLikeText = (TextView) view.findViewById(R.id.user_like_text);
            boolean isReleased = mMovie.isReleased();
            // Released movies get the spilled or popcorn icon, the audience header and the
            // user_like suffix. Unreleased movies get the ticket stub, the users-like header and
            // percent_users_like_meter. A score of 72 before release shows 72 plus that meter
            // string.
            if (isReleased) {
                usersLikeImage.setImageResource(mMovie.isSpilled() ? R.drawable.spilled : R.drawable.popcorn);
                usersLikeImage.setVisibility(View.VISIBLE);
                if (usersLikeText != null) {
                    usersLikeText.setText(R.string.audience_score_header);
                }
            } else {
                usersLikeImage.setImageResource(R.drawable.ticket_stub);
                if (usersLikeText != null) {
                    usersLikeText.setText(R.string.users_like_header);
                }
            }
            usersPercentText.setText(mMovie.getAudienceScore()
                    + res.getString(isReleased ? R.string.user_like : R.string.percent_users_like_meter));
        } else {
            userLikes.setVisibility(View.GONE);
        }

    }

    /*
     * Want-to-see / not-interested buttons and "Rate this movie" button. If already rated, the
     * rating stars.
     */
    private void populateRateThisMovie() {
        // Picks one of four states from the self review. No stars or no session shows plain
        // buttons. Want-to-see or not-interested selects that button. Any other rating shows the
        // star bar. Because the first test covers a missing session, a logged-out user sees plain
        // buttons even when the cached review has stars.
        View ratingLayout = getView().findViewById(R.id.rate_layout);
        View buttonBar = ratingLayout.findViewById(R.id.rate_button_bar);
        Button wtsButton = (Button) buttonBar.findViewById(R.id.wts_rating_button);
        Button niButton = (Button) buttonBar.findViewById(R.id.ni_rating_button);
        Button rateButton = (Button) buttonBar.findViewById(R.id.rating_button);
        View rateBar = ratingLayout.findViewById(R.id.rate_bar);
        ImageView rateStars = (ImageView) rateBar.findViewById(R.id.rating_stars);

        SelfReview review = mMovie.getSelfReview();
        if (review.getStars() == 0 || !AccountManager.instance().hasUserSession()) {
            wtsButton.setSelected(false);
            niButton.setSelected(false);
            buttonBar.setVisibility(View.VISIBLE);
            rateBar.setVisibility(View.GONE);
        } else if (review.isWantToSee()) {
            wtsButton.setSelected(true);
            niButton.setSelected(false);
            buttonBar.setVisibility(View.VISIBLE);
            rateBar.setVisibility(View.GONE);
        } else if (review.isNotInterested()) {
            wtsButton.setSelected(false);
            niButton.setSelected(true);
            buttonBar.setVisibility(View.VISIBLE);
            rateBar.setVisibility(View.GONE);
        } else {
            wtsButton.setSelected(false);
            niButton.setSelected(false);
            // Only here can stars be drawn; for example, 3.5 stars picks RATING_STARS[7], the
            // three-and-a-half drawable.
            rateStars.setImageResource(getStarDrawable(review.getStars()));
            buttonBar.setVisibility(View.GONE);
            rateBar.setVisibility(View.VISIBLE);
        }
        // All four views share one listener, which tells them apart by view id; the listeners are
        // set again on every populate.
        wtsButton.setOnClickListener(ratingClickListener);
        niButton.setOnClickListener(ratingClickListener);
        rateButton.setOnClickListener(ratingClickListener);
        rateBar.setOnClickListener(ratingClickListener);
    }

    /**
     * Does nothing unless doRatingCheck passes. The rating button and the star bar open
     * RateMoviePage with request code 2. The want-to-see and not-interested buttons toggle at once
     * and post a new review. Selecting posts 5.5 or 6.0, and deselecting posts 0.0.
     * getStarDrawable maps these to RATING_STARS index 11, 12 or 0.
     */
    private View.OnClickListener ratingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (doRatingCheck()) {
                SelfReview oldReview = mMovie.getSelfReview();
                switch (v.getId()) {
                    case R.id.rating_button:
                    case R.id.rate_bar: {
                        Intent rateMovie = new Intent(getActivity(), RateMoviePage.class);
                        rateMovie.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", mMovieId);
                        rateMovie.putExtra("title", mMovie.getTitle());
                        // The current comment and stars are passed so the rating page opens with
                        // the existing review filled in.
                        rateMovie.putExtra("net.elrorix.android.EXTRA_REVIEW_COMMENT", oldReview.comment);
                        rateMovie.putExtra("net.elrorix.android.EXTRA_REVIEW_STARS", oldReview.stars);
                        if (AccountManager.instance().hasUserSession()) {
                            rateMovie.putExtra("net.elrorix.IsConnected", true);
                        }
                        rateMovie.putExtra("net.elrorix.android.EXTRA_SRC_POSITION",
                                ApiBuilder.RatingSourceCode.ANM.ordinal());

                        // Request code 2 comes back to onActivityResult, which redraws the rating
                        // section only on RESULT_OK.
                        startActivityForResult(rateMovie, 2);
                        break;
                    }
                    default: {
                        View buttonBar = getView().findViewById(R.id.rate_button_bar);
                        Button wtsButton = (Button) buttonBar.findViewById(R.id.wts_rating_button);
                        Button niButton = (Button) buttonBar.findViewById(R.id.ni_rating_button);

                        // A fresh review for this movie id. Its stars stay at the SelfNewReview
                        // default only if a click somehow reaches here from a view other than the
                        // two buttons.
                        SelfNewReview review = new SelfNewReview(mMovieId);
                        switch (v.getId()) {
                            case R.id.wts_rating_button:
                                // Tapping a selected button clears both buttons and posts 0.0.
                                // Tapping an unselected one selects it, clears the other and posts
                                // its value; for example, want-to-see while not-interested is
                                // selected posts 5.5 and swaps the highlight.
                                if (wtsButton.isSelected()) {
                                    wtsButton.setSelected(false);
                                    niButton.setSelected(false);
                                    review.stars = 0.0;
                                } else {
                                    wtsButton.setSelected(true);
                                    niButton.setSelected(false);
                                    review.stars = 5.5;
                                    // The subclass hook runs only on a new want-to-see selection,
                                    // before the post is sent.
                                    doWtsSelected();
                                }
                                break;
                            case R.id.ni_rating_button:
                                if (niButton.isSelected()) {
                                    wtsButton.setSelected(false);
                                    niButton.setSelected(false);
                                    review.stars = 0.0;
                                } else {
                                    wtsButton.setSelected(false);
                                    niButton.setSelected(true);
                                    review.stars = 6.0;
                                }
                                break;
                        }
                        // The buttons already show the new state. If the post fails,
                        // ratingErrorHandler redraws them from mMovie's stored review.
                        doPostRating(review, ApiBuilder.RatingSourceCode.ANM);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Returns true only for a user with a session who does not need the publish-permission prompt.
     * Without a session it starts the login page through the host activity with request code 1.
     * The prompt is marked as requested before it launches, so it appears once. That first time
     * the check returns false and the tap is dropped.
     */
    protected boolean doRatingCheck() {
        boolean result = false;
        if (!AccountManager.instance().hasUserSession()) {
            Intent i = new Intent(getActivity(), LoginPageFragmentActivity.class);
            getActivity().startActivityForResult(i, 1);
        } else if (AccountManager.isPlatformFacebook() && !FacebookPublish.hasRequestedPublishPermission()
                && !components().sharedPrefs().getHasRequestedPublishPermission()
                && !components().sharedPrefs().getFacebookMigration())
        {
            components().sharedPrefs().setHasRequestedPublishPermission(true);
            Intent i = new Intent(getActivity(), FacebookPublish.class);
            getActivity().startActivity(i);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Empty hook for subclasses, called from ratingClickListener only when want-to-see becomes
     * selected.
     */
    protected void doWtsSelected() {
    }

    /**
     * The post's outcome comes back on ratingSuccessHandler or ratingErrorHandler. The tracker
     * call runs right away, whatever the post's result.
     */
    protected void doPostRating(SelfNewReview review, ApiBuilder.RatingSourceCode source) {
        ProfileDao.postUserMovieReview(ratingSuccessHandler, ratingErrorHandler, ElrorixApplication.getElrorixId(),
                review, source);
        components().movieTracker().onMovieDetailRate(mMovie, review, getActivity());
    }

    /**
     * Expects the posted SelfNewReview in msg.obj and stores it on mMovie without redrawing, since
     * the buttons already show the new choice.
     */
    private final Handler ratingSuccessHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            SelfNewReview newReview = (SelfNewReview) msg.obj;
            mMovie.updateSelfReview(newReview, false);
            return true;
        }
    });

    /**
     * While connected, a failed post shows the system toast and refetches the movie. Offline, it
     * shows only the connection toast. Either way the rating section is redrawn from mMovie's
     * review, which drops the highlight set optimistically by the click. When finishing it returns
     * false and does nothing.
     */
    private final Handler ratingErrorHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = true;
            if (isFinishing()) {
                result = false;
            } else {
                Toast toast = null;
                if (ElrorixApplication.isConnected()) {
                    toast = Toast.makeText(getActivity(), R.string.toast_rating_submit_fail_system, Toast.LENGTH_LONG);
                    toast.show();
                    invalidateData();
                } else {
                    toast = Toast.makeText(getActivity(), R.string.toast_rating_submit_fail_connection,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
                populateRateThisMovie();
            }
            return result;
        }
    });

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10100 is the trailer launched by trailerClickListener. Its result code is
        // ignored, and the postitial is marked as shown before the interstitial is loaded.
        if (requestCode == 10100 && AdsArbiter.trailer().shouldShowPostitial()) {
            AdsArbiter.trailer().postitialShown();
            DfpInterstitialAd.trailer().loadAd(getActivity(), mMovie);
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // if profile doesn't exists invalidateData to get one
            invalidateData();
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // The rate page came back with RESULT_OK; the section is redrawn from whatever mMovie
            // now holds.
            populateRateThisMovie();
        } else if (requestCode == 3 && ElrorixApplication.getNetflixUserId() != null) {
            // Request 3 is the netflix login from netflixClickListener. Its result code is not
            // checked; the title state is fetched only if a netflix user id now exists.
            ScheduleNetflixTitleState();
        }
    }

    /*
     * Static info: description, runtime, disc, tv, genre
     */
    private void populateMovieInfo() {
        // Shows a progress view instead of the synopsis only while details are not parsed and the
        // synopsis is empty. Once details are parsed, the description is shown even if it is
        // empty.
        View view = getView();
        boolean heroTrailer = components().experiments().mdHeroTrailer().getValue();

        String synopsis = mMovie.getProperty("synopsis");
        TextView movieDescription = (TextView) view.findViewById(R.id.movie_description);
        View descriptionProgress = view.findViewById(R.id.movie_description_progress);
        if (!mMovie.isDetailsApiParsed() && (synopsis == null || synopsis.isEmpty())) {
            movieDescription.setVisibility(View.GONE);
            descriptionProgress.setVisibility(View.VISIBLE);
        } else {
            movieDescription.setText(synopsis);
            movieDescription.setVisibility(View.VISIBLE);
            descriptionProgress.setVisibility(View.GONE);
        }
        // Expands the description once; see movieDescriptionClickListener.
        movieDescription.setOnClickListener(movieDescriptionClickListener);

        View trailerContainer = view.findViewById(R.id.movie_section_trailer);
        if (trailerContainer != null) {
            // This is the inverse of the hero test in populateHeader. The section shows only when
            // the hero trailer experiment is off and a trailer exists.
            if (!heroTrailer && mMovie.hasTrailer()) {
                View trailerPlay = trailerContainer.findViewById(R.id.trailer_icon);
                ImageWrappedView trailerImage = (ImageWrappedView) trailerContainer.findViewById(R.id.trailer_image);
                trailerImage.setImageUrl(mMovie.getTrailerThumb());
                trailerPlay.setOnClickListener(trailerClickListener);
                trailerContainer.setVisibility(View.VISIBLE);
            } else {
                trailerContainer.setVisibility(View.GONE);
            }
        }

        // The three arrays are parallel: position i pairs a movie property with its TextView and
        // its label. A new info row must go into all three at the same position.
        String[] propArray = {"mpaa", "genre", "runningTime", "theaterReleaseDate", "dvdReleaseDate",
                "theaterRereleaseDate", "directors"};
        int[] textViewArray = {R.id.movie_info_mpaa, R.id.movie_info_genre, R.id.movie_info_runtime,
                R.id.movie_info_theater_rel_date, R.id.movie_info_dvd_rel_date, R.id.movie_info_rereleased_date,
                R.id.movie_info_director};
        int[] labelArray = {R.string.movie_info_mpaa_label, R.string.movie_info_genre_label,
                R.string.movie_info_runtime_label, R.string.movie_info_theater_rel_date_label,
                R.string.movie_info_dvd_rel_date_label, R.string.movie_info_rereleased_date_label,
                R.string.movie_info_director_label};

        Resources res = getResources();
        int greyColor = res.getColor(R.color.spyderbytes_grey);

        for (int i = 0; i < propArray.length; i++) {
            String propId = propArray[i];
            int textViewId = textViewArray[i];
            int labelId = labelArray[i];
            String prop = mMovie.getProperty(propId);
            TextView tv = (TextView) view.findViewById(textViewId);
            // Appends a non-empty advisory to the rating in parentheses; "PG-13" with advisory
            // "violence" becomes "PG-13 (violence)".
            if ("mpaa".equals(propId) && mMovie.checkProperty("advisory")) {
                String advisory = mMovie.getProperty("advisory");
                if ((advisory != null) && (advisory.length() > 0)) {
                    prop += (" (" + advisory + ")");
                }
            }
            if ((prop != null) && (prop.length() > 0)) {
                String labelText = res.getString(labelId);
                tv.setVisibility(View.VISIBLE);
                // The text is the label, two spaces, then the value. The grey span runs from 0 to
                // label length plus 1, covering the label and the first space; a 6-character label
                // greys characters 0 to 6.
                tv.setText(labelText + "  " + prop, TextView.BufferType.SPANNABLE);
                Spannable spannableText = (Spannable) tv.getText();
                spannableText
                        .setSpan(new ForegroundColorSpan(greyColor), 0, labelText.length() + 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                tv.setVisibility(View.GONE);
            }
        }
        TextView tvNetwork = (TextView) view.findViewById(R.id.movie_info_network);
        // The network row is always hidden on this screen.
        tvNetwork.setVisibility(View.GONE);
    }

    /**
     * Removes its own listener after expanding, so a second tap cannot collapse the text again.
     */
    private final View.OnClickListener movieDescriptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            tv.setMaxLines(Integer.MAX_VALUE);
            tv.setOnClickListener(null);
        }
    };

    /*
     * Views for purchase/streaming availability. Add icons for Netflix, Amazon, etc. based on
     * whether each source is available.
     */
    private void populateWatchItNow() {
        // Builds the buy/stream rows from availability flags. The section shows only when
        // showProducts is set and at least one flag is true. Rows always come in the order
        // NETFLIX, AMAZON, VUDU, DISC, limited to those available.
        View watchNowLayout = getView().findViewById(R.id.watch_now_layout);
        CommonAdapterView watchNowTable = (CommonAdapterView) watchNowLayout.findViewById(R.id.watch_now_table);

        boolean availNetflix, isNotInTheaters, isDvdReleased;
        // Counts as out of theaters only for non-MIT movies whose theatrical release date is
        // before today.
        if (!mMovie.isMIT && (mMovie.getTheaterReleaseDate() != null)
                && (ElrorixApplication.getToday().after(mMovie.getTheaterReleaseDate()))) {
            isNotInTheaters = true;
        } else {
            isNotInTheaters = false;
        }
        if ((mMovie.getDvdReleaseDate() != null) && (ElrorixApplication.getToday().after(mMovie.getDvdReleaseDate()))) {
            isDvdReleased = true;
        } else {
            isDvdReleased = false;
        }

        boolean isLoggedInNetflix;
        // Counts as linked only once the title state has been fetched, not just when a user id
        // exists.
        if ((ElrorixApplication.getNetflixUserId() != null) && (mNetflixTitleState != null)) {
            isLoggedInNetflix = true;
        } else {
            isLoggedInNetflix = false;
        }

        // The netflix row appears only in a US or Canada locale, and only if the account is
        // linked, the movie is out of theaters or the DVD date has passed. For example, a US movie
        // released last year with no DVD date and no buy or rent properties gives the list
        // [NETFLIX] alone.
        if (LocationFacade.isUsLocale() || LocationFacade.isCanadaLocale()) {
            // US and Canada only
            if (isLoggedInNetflix || isNotInTheaters || isDvdReleased) {
                // Movie is on Netflix
                availNetflix = true;
            } else {
                availNetflix = false;
            }
        } else {
            availNetflix = false;
        }

        boolean availVudu, availAmazon;
        if ((mMovie.getProperty("availVuduBuy") != null) || (mMovie.getProperty("availVuduRent") != null)) {
            availVudu = true;
        } else {
            availVudu = false;
        }
        if ((mMovie.getProperty("availAmazonBuy") != null) || (mMovie.getProperty("availAmazonRent") != null)) {
            availAmazon = true;
        } else {
            availAmazon = false;
        }
        // Disc availability only needs a dvdReleaseDate property. Unlike isDvdReleased, it is not
        // compared with today.
        boolean availDisc = (mMovie.getProperty("dvdReleaseDate") != null) ? true : false;

        // whether the movie is available from any source
        boolean availAffiliates = availVudu || availAmazon || availNetflix || availDisc;

        // only populate watchItNow if a showProducts
        if (mMovie.showProducts && availAffiliates) {
            // load up AvailabilityView adapter based on movie availability from the server
            final ArrayList<AvailabilityView.AvailabilityType> watchItNowList = new ArrayList<AvailabilityView.AvailabilityType>();
            if (availNetflix) {
                watchItNowList.add(AvailabilityView.AvailabilityType.NETFLIX);
            }
            if (availAmazon) {
                watchItNowList.add(AvailabilityView.AvailabilityType.AMAZON);
            }
            if (availVudu) {
                watchItNowList.add(AvailabilityView.AvailabilityType.VUDU);
            }
            if (availDisc) {
                watchItNowList.add(AvailabilityView.AvailabilityType.DISC);
            }
            // A linked user whose title state is still loading sees the processing label.
            // mNetflixTitleStateHandler later sets the real label and calls this method again.
            if ((ElrorixApplication.getNetflixUserId() != null) && (mNetflixTitleState == null)) {
                netflixText = getString(R.string.spyderbytes_netflix_processing);
            }
            ArrayAdapter<AvailabilityView.AvailabilityType> watchItNowAdapter = new ArrayAdapter<AvailabilityView.AvailabilityType>(getActivity(),
                    R.layout.row_watch_now, watchItNowList) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = convertView;
                    // Reuses convertView only when it is already an AvailabilityView; anything
                    // else gets a new one.
                    if (!(view instanceof AvailabilityView)) {
                        view = new AvailabilityView(getContext());
                    }
                    AvailabilityView.AvailabilityType at = getItem(position);
                    AvailabilityView av = (AvailabilityView) view;
                    // Only the NETFLIX row takes the shared label and click listener. The other
                    // rows load from the movie.
                    if (at == AvailabilityView.AvailabilityType.NETFLIX) {
                        av.load(at, netflixText, netflixClickListener);
                    } else {
                        av.load(at, mMovie);
                    }
                    return view;
                }
            };

            watchNowTable.setAdapter(watchItNowAdapter);
            watchNowLayout.setVisibility(View.VISIBLE);
        } else {
            watchNowLayout.setVisibility(View.GONE);
            watchNowTable.setAdapter(null);
        }
    }

    /**
     * Launches only if the movie has a trailer. Request code 10100 comes back to onActivityResult
     * for the postitial.
     */
    private final View.OnClickListener trailerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.d("FlxMain", className + ".trailerClickListener.onClick");
            if (mMovie != null && mMovie.hasTrailer()) {
                Starter.launchTrailerForResult(mMovie, MovieDetailsBaseFragment.this, 10100,
                        mEndcapHelper);
            }
        }
    };

    /**
     * Without a linked account, it tracks the login and opens NetflixAuth with request code 3.
     * With one, it opens the action dialog only after a title state has built
     * mNetflixMenuToAction; until then it shows a short toast.
     */
    private final View.OnClickListener netflixClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ElrorixApplication.getNetflixUserId() != null) {
                // IF mNetflixTitleState successfully fetched
                if (mNetflixMenuToAction != null) {
                    // show NetflixDialog if netflix is ready
                    MovieDetailsBaseFragment.this.onCreateDialog(0).show();
                } else {
                    Toast toast = Toast.makeText(getContext(), 2131231321, Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {
                // track netflix login
                components().netflixTracker().onNetflixLogin();
                Intent intent = new Intent(getActivity(), NetflixAuth.class);
                startActivityForResult(intent, 3);
            }
        }
    };

    /**
     * Runs the title state fetch on threadHelper after 100. Success stores the state off the main
     * thread and signals mNetflixTitleStateHandler. A failure is only logged, so no signal is sent
     * and the menu keeps its previous value. It is called from onFetchData, from request 3, and
     * after every queue change.
     */
    public void ScheduleNetflixTitleState() {
        Runnable checkNetflixQueueTask = new Runnable() {
            public void run() {
                try {
                    mNetflixTitleState = NetflixDao.fetchTitleState(mMovie.getProperty("netflix"));
                    mNetflixTitleStateHandler.sendEmptyMessage(0);
                } catch (OAuthMessageSignerException e) {
                    Logger.e("FlxMain", "MovieDetailsBaseFragment.ScheduleNetflixTitleState OAuthMessageSignerException",
                            e);
                } catch (OAuthExpectationFailedException e) {
                    Logger.e("FlxMain",
                            "MovieDetailsBaseFragment.ScheduleNetflixTitleState OAuthExpectationFailedException", e);
                } catch (IOException e) {
                    Logger.e("FlxMain", "MovieDetailsBaseFragment.ScheduleNetflixTitleState IOException", e);
                } catch (JSONException e) {
                    Logger.e("FlxMain", "MovieDetailsBaseFragment.ScheduleNetflixTitleState JSONException", e);
                } catch (OAuthCommunicationException e) {
                    e.printStackTrace();
                }
            }
        };
        schedule(checkNetflixQueueTask, 100);
    }

    /**
     * Turns the title state's category mask into the menu codes and the row label, then redraws
     * the availability section. With a null state nothing changes. When finishing it returns false
     * and does nothing.
     */
    private final Handler mNetflixTitleStateHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            boolean result = false;
            if (!isFinishing()) {
                if (mNetflixTitleState != null) {
                    ArrayList<Integer> menuActions = new ArrayList<Integer>();
                    // the queue view is always the first item in the list
                    menuActions.add(1);
                    Logger.d("FlxMain", "MovieDetailsBaseFragment.mNetflixTitleStateHandler mNetflixTitleState:"
                            + mNetflixTitleState);
                    netflixText = getResources().getString(R.string.netflix_watch_now);
                    // Bit 8 adds codes 6, 11 and 12. Otherwise bit 0x10 adds 7 and 8. The disc
                    // group below works the same way: bit 1 adds 2, 9 and 10; else bit 2 adds 3
                    // and 4; else bit 4 adds 5.
                    if ((mNetflixTitleState.mCategoriesMask & 8) != 0) {
                        netflixText = getResources().getString(R.string.manage);
                        menuActions.add(6);
                        menuActions.add(11);
                        menuActions.add(12);
                    } else if ((mNetflixTitleState.mCategoriesMask & 0x10) != 0) {
                        menuActions.add(7);
                        menuActions.add(8);
                    }
                    if ((mNetflixTitleState.mCategoriesMask & 1) != 0) {
                        netflixText = getResources().getString(R.string.manage);
                        menuActions.add(2);
                        menuActions.add(9);
                        menuActions.add(10);
                    } else if ((mNetflixTitleState.mCategoriesMask & 2) != 0) {
                        menuActions.add(3);
                        menuActions.add(4);
                    } else if ((mNetflixTitleState.mCategoriesMask & 4) != 0) {
                        menuActions.add(5);
                    }
                    // This final chain sets the label that is shown. Any of bits 1 or 8 gives
                    // manage; otherwise bit 4 gives the DVD label; otherwise bits 2 or 0x10 give
                    // watch now. Mask 0x11 yields actions [1, 7, 8, 2, 9, 10, 0] and manage. Mask
                    // 0x4 yields [1, 5, 0] and the DVD label. Mask 0 yields [1, 0] and keeps watch
                    // now.
                    if ((mNetflixTitleState.mCategoriesMask & 0x9) != 0) {
                        netflixText = getResources().getString(R.string.manage);
                    } else if ((mNetflixTitleState.mCategoriesMask & 0x4) != 0) {
                        netflixText = getResources().getString(R.string.netflix_dvd_watch_now);
                    } else if ((mNetflixTitleState.mCategoriesMask & 0x12) != 0) {
                        netflixText = getResources().getString(R.string.netflix_watch_now);
                    }
                    menuActions.add(0);
                    final int totalActions = menuActions.size();
                    Logger.d("FlxMain", "menuActions:" + menuActions);
                    // Copied into an int array in list order, so dialog row i runs action
                    // mNetflixMenuToAction[i].
                    mNetflixMenuToAction = new int[totalActions];
                    for (int i = 0; i < totalActions; i++) {
                        mNetflixMenuToAction[i] = menuActions.get(i);
                    }
                    // Rebuilds the availability rows so the new label and the now-ready menu take
                    // effect.
                    populateWatchItNow();
                }
                result = true;
            }
            return result;
        }
    });

    /**
     * Loads theaters for the movie at the user's location, at most getTheaterRequestLimit of them.
     * Because the early return sits inside the try, the finally block still marks showtimes as
     * populated and signals the subclass handler even when the list was already loaded.
     */
    protected Runnable loadTheatersTask = new Runnable() {
        @Override
        public void run() {
            Logger.d("FlxMain", "MovieDetailsBaseFragment.loadTheatersTask.run");
            try {
                if (mTheaterList != null) {
                    // if data exists, don't refresh
                    return;
                }

                HashMap<String, Boolean> favorites = ElrorixApplication.getFavoriteTheatersList();
                Location mLocation = components().locationControl().getCurrentUserThenRealLocation();
                // Without any location the list is left null rather than empty; a DaoException
                // also leaves it null.
                if (mLocation != null) {
                    mTheaterList = TheaterDao.findTheatersByMovieLocation(mLocation, components().locationControl()
                            .getUserPostalCode(), ElrorixApplication.getShowtimesDate(), mMovie.getId(), favorites,
                            getTheaterRequestLimit(), "DA");
                } else {
                    mTheaterList = null;
                }
            } catch (DaoException de) {
                Logger.e("FlxMain", "MovieDetailsBaseFragment.loadTheatersTask.run DaoException", de);
                mTheaterList = null;
            } finally {
                mShowtimesPopulated = true;
                getShowtimesLoadedHandler().sendEmptyMessage(0);
            }
        }
    };

    /**
     * Called from populatePage, after the location picker returns, and from mLocationHandler.
     */
    protected abstract void populateShowtimes();

    /**
     * Non-MIT movies with an upcoming showtime date open showtimes for that date. MIT movies open
     * the general showtimes page. Any other movie does nothing.
     */
    protected final View.OnClickListener showtimeAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.d("FlxMain", "MovieDetailsBaseFragment.showtimeAllClickListener mMovie:" + mMovie);
            if (!mMovie.isMIT && mMovie.getUpcomingShowtimeDate() != null) {
                Starter.launchMovieShowtimesForDate(mMovie.getId(), mMovie.getUpcomingShowtimeDate(), getActivity());
            } else if (mMovie.isMIT) {
                Starter.launchMovieShowtimes(mMovie.getId(), getActivity());
            }
        }
    };

    /**
     * The limit is passed straight to TheaterDao.findTheatersByMovieLocation in loadTheatersTask.
     */
    protected abstract int getTheaterRequestLimit();

    protected final View.OnClickListener locationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.d("FlxMain", "MovieDetailsBaseFragment.locationClickListener");
            // When the picker finishes with a user-set location, showtimes are redrawn at once.
            // Otherwise live location is started with 30, and mLocationHandler redraws showtimes
            // when it reports.
            Starter.launchLocationPicker(getActivity(), new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    Logger.d("FlxMain", "MovieDetailsBaseFragment.locationClickListener completed");
                    if (components().locationControl().isUserLocation()) {
                        populateShowtimes();

                    } else {
                        components().locationControl()
                                .startLocation(mLocationHandler, 30);
                    }
                    return true;
                }
            }));
        }
    };

    /**
     * Receives the empty message 0 that loadTheatersTask sends when it finishes, whatever the
     * outcome.
     */
    protected abstract Handler getShowtimesLoadedHandler();

    private final Handler mLocationHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Logger.d("FlxMain", "MovieDetailsBaseFragment.mLocationHandler");
            populateShowtimes();
            return true;
        }
    });

    /*
     * Carousel of video clips. Click video to launch stream.
     */
    private void populateVideoClips() {
        // Hidden when there are no clips. The full list size is passed as the total count.
        View videoLayout = getView().findViewById(R.id.movie_section_video_clip);
        if ((mMovie.mVideoClips == null) || (mMovie.mVideoClips.isEmpty())) {
            videoLayout.setVisibility(View.GONE);
            return;
        }
        VideoClipAdapterView videoView = (VideoClipAdapterView) videoLayout.findViewById(R.id.video_clip);
        videoView.setData(mMovie.mVideoClips, mMovie.mVideoClips.size(), videoClipClickListener,
                videoClipAllClickListener);
        videoLayout.setVisibility(View.VISIBLE);
    }

    private final View.OnClickListener videoClipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the clip from the clicked view's tag; the click is wired up through
            // VideoClipAdapterView.setData.
            MovieVideoClip video = (MovieVideoClip) v.getTag();
            Starter.launchVideoClip(video, getActivity());
        }
    };

    private final View.OnClickListener videoClipAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MovieVideoClipListFragmentActivity.class);
            intent.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", mMovie.getId());
            startActivity(intent);
        }
    };

    /*
     * Carousel of photos. Click photo to open the full screen gallery.
     */
    private void populatePhotos() {
        // Hidden when there are no photos. Unlike the clips section, it passes mMovie.photoCount
        // as the total instead of the list size.
        View photoLayout = getView().findViewById(R.id.photo_layout);
        if ((mMovie.mPhotos == null) || (mMovie.mPhotos.isEmpty())) {
            photoLayout.setVisibility(View.GONE);
            return;
        }
        PhotoAdapterView photoView = (PhotoAdapterView) photoLayout.findViewById(R.id.photo);
        photoView.setData(mMovie.mPhotos, mMovie.photoCount, photoClickListener, photoAllClickListener);
        photoLayout.setVisibility(View.VISIBLE);
    }

    private final View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Photo photo = (Photo) view.getTag();
            if (photo != null) {
                // A photo not found in the list counts as position 0. After the one-step offset
                // for the poster, list position 2 opens gallery index 3, and an unknown photo
                // opens index 1.
                int index = mMovie.mPhotos.indexOf(photo);
                index = (index >= 0) ? index : 0;
                // offset by one, the gallery shows the poster at index 0
                index++;
                // The tag is "/movie/photo" and the title is "Movie Photo Page for photo:"
                // followed by the thumbnail URL.
                components().gaTracker().track(getGaTagPrefix() + "/photo", getGaTitlePrefix() + "Photo Page for photo:" + photo.thumbnailUrl);
                showPhoto( index);
            }
        }
    };



    private final View.OnClickListener photoAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent galleryIntent = new Intent(getActivity(), PhotoGalleryPage.class);
            galleryIntent.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", mMovie.getId());
            galleryIntent.putExtra("title", mMovie.getProperty("title"));
            startActivity(galleryIntent);
        }

    };

    /**
     * Opens the full-screen gallery at index, where 0 is the poster and each photo sits one place
     * after its list position.
     */
    private void showPhoto( int index) {
        Intent intent = new Intent(getActivity(), ScrollGalleryPage.class);
        intent.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", mMovie.getId());
        intent.putExtra("PHOTO_INDEX", index);
        intent.putExtra("title", mMovie.getTitle());
        startActivity(intent);
    }

    /*
     * Info for each director and cast member.
     */
    private void populateCast() {
        // Directors are listed before actors. The section is hidden and its adapter cleared when
        // both lists are null or empty.
        View view = getView();
        View castLayout = view.findViewById(R.id.movie_cast_layout);
        CommonAdapterView castTable = (CommonAdapterView) castLayout.findViewById(R.id.movie_cast_table);

        final ArrayList<Actor> actorList = new ArrayList<Actor>();
        if (mMovie.mDirectors != null) {
            actorList.addAll(mMovie.mDirectors);
        }
        if (mMovie.mActors != null) {
            actorList.addAll(mMovie.mActors);
        }
        if (!actorList.isEmpty()) {
            ArrayAdapter<Actor> castAdapter = new ArrayAdapter<Actor>(getActivity(), R.layout.row_cast, actorList) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = convertView;
                    PersonHolder holder = null;
                    if (convertView == null) {
                        view = mLayoutInflater.inflate(R.layout.row_cast, parent, false);
                        holder = new PersonHolder();
                        holder.root = view;
                        holder.photoImage = (ImageWrappedView) view.findViewById(R.id.cast_image);
                        holder.nameText = (TextView) view.findViewById(R.id.row_title);
                        holder.characterText = (TextView) view.findViewById(R.id.cast_role);
                        view.setTag(holder);
                    }
                    Actor actor = getItem(position);
                    if (holder == null) {
                        holder = (PersonHolder) view.getTag();
                    }
                    holder.root.setTag(actor);
                    // actorClickListener reads the Actor back from the root view's tag to open
                    // that person's page.
                    holder.root.setOnClickListener(actorClickListener);
                    holder.photoImage.setImageUrl(actor.largeUrl, 2130838150);
                    holder.nameText.setText(actor.name);
                    // A director who also has a character gets the director label, a comma, then
                    // the character string; a director without a character gets only the label.
                    boolean isDirector = (mMovie.mDirectors != null && mMovie.mDirectors.contains(actor));
                    if (actor.chars != null || isDirector) {
                        String text = "";
                        if (isDirector) {
                            text = getString(R.string.movie_info_director_label);
                        }
                        if (actor.chars != null) {
                            if (!text.isEmpty()) {
                                text += ", ";
                            }
                            text += getString(R.string.movie_info_character, actor.chars);
                        }
                        holder.characterText.setText(text);
                        holder.characterText.setVisibility(View.VISIBLE);
                    } else {
                        holder.characterText.setVisibility(View.GONE);
                    }
                    return view;
                }
            };
            TextView loadMoreButton = (TextView) view.findViewById(R.id.movie_cast_link);
            loadMoreButton.setText(getResources().getString(R.string.load_more_cast));
            loadMoreButton.setOnClickListener(actorAllClickListener);
            // The "load more" row is the view inside this layout, attached as the table's last
            // item; actorAllClickListener passes 0 to the table's setRowCount.
            castTable.setLastItem(loadMoreButton, true);
            castTable.setAdapter(castAdapter);
            castLayout.setVisibility(View.VISIBLE);
        } else {
            castLayout.setVisibility(View.GONE);
            castTable.setAdapter(null);
        }
    }

    private final View.OnClickListener actorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Actor actor = (Actor) view.getTag();
            if (actor != null) {
                Starter.launchActor(actor.id, actor.elrorixUrl, actor.name, getActivity());
            }
        }
    };

    private final View.OnClickListener actorAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonAdapterView adapterView = (CommonAdapterView) getView().findViewById(R.id.movie_cast_table);
            adapterView.setRowCount(0);
        }
    };

    /*
     * Pictures and names of each friend that added the movie to their Want-To-See list.
     */
    private void populateFriendsWts() {
        // Rows show each friend's picture and name with the role line hidden. The section is shown
        // only when the movie reports a non-empty want-to-see list.
        View friendWtsLayout = getView().findViewById(R.id.friend_wts_layout);
        CommonAdapterView friendWtsTable = (CommonAdapterView) friendWtsLayout.findViewById(R.id.friend_wts_table);
        final ArrayList<UserReview> friendWtsList = mMovie.getFriendWantToSeeList();
        if (mMovie.getFriendWantToSeeListSize() > 0) {
            ArrayAdapter<UserReview> friendWtsAdapter = new ArrayAdapter<UserReview>(getActivity(), R.layout.row_cast,
                    friendWtsList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = convertView;
                    PersonHolder holder = null;
                    if (convertView == null) {
                        view = mLayoutInflater.inflate(R.layout.row_cast, parent, false);
                        holder = new PersonHolder();
                        holder.photoImage = (ImageWrappedView) view.findViewById(R.id.cast_image);
                        holder.nameText = (TextView) view.findViewById(R.id.row_title);
                        holder.characterText = (TextView) view.findViewById(R.id.cast_role);
                        view.setTag(holder);
                    }
                    UserReview review = getItem(position);
                    if (holder == null) {
                        holder = (PersonHolder) view.getTag();
                    }
                    holder.photoImage.setImageUrl(review.mugUrl, 2130838150);
                    holder.nameText.setText(review.name);
                    holder.characterText.setVisibility(View.GONE);
                    return view;
                }
            };
            friendWtsTable.setAdapter(friendWtsAdapter);
            friendWtsLayout.setVisibility(View.VISIBLE);
        } else {
            friendWtsLayout.setVisibility(View.GONE);
            friendWtsTable.setAdapter(null);
        }
    }

    /*
     * Pictures and ratings for each friend that rated this movie with stars.
     */
    private void populateFriendReviews() {
        // Keeps only friend reviews with 0 to 5 stars, so want-to-see (5.5) and not-interested
        // (6.0) entries are left out. For example, 4.5 is kept and 5.5 is dropped. The "more"
        // button counts the filtered list, not the raw size.
        View friendReviewsLayout = getView().findViewById(R.id.friend_reviews_layout);
        CommonAdapterView friendReviewsTable = (CommonAdapterView) friendReviewsLayout
                .findViewById(R.id.friend_reviews_table);
        final ArrayList<UserReview> friendReviewsList = mMovie.getFriendRatedReviewsList();
        final int friendReviewsListSize = mMovie.getFriendRatedReviewsListSize();
        final ArrayList<UserReview> friendReviewsStarredList = new ArrayList<UserReview>(friendReviewsListSize);
        if (friendReviewsListSize > 0) {
            for (UserReview review : friendReviewsList) {
                if (review.stars >= 0.0 && review.stars <= 5.0) {
                    friendReviewsStarredList.add(review);
                }
            }
        }
        if (!friendReviewsStarredList.isEmpty()) {
            ArrayAdapter<UserReview> friendReviewsAdapter = new UserReviewsAdapter(getActivity(), mLayoutInflater,
                    R.layout.row_movie_review, friendReviewsStarredList, friendReviewClickListener);
            friendReviewsTable.setLastItem(new CommonAdapterView.LastItem() {

                @Override
                public View getLastItem(ViewGroup parent) {
                    TextView loadMoreButton = (TextView) mLayoutInflater.inflate(R.layout.row_button, parent, false);
                    loadMoreButton.setId(R.id.review_all_button1);
                    loadMoreButton.setText(getString(2131231126, friendReviewsStarredList.size()));
                    loadMoreButton.setOnClickListener(friendReviewMoreClickListener);
                    return loadMoreButton;
                }

            }, true);
            friendReviewsTable.setAdapter(friendReviewsAdapter);
            friendReviewsLayout.setVisibility(View.VISIBLE);
        } else {
            friendReviewsLayout.setVisibility(View.GONE);
            friendReviewsTable.setAdapter(null);
        }
    }

    /**
     * Expands the clicked row's review text and stays attached, unlike the description listener,
     * which removes itself.
     */
    private final View.OnClickListener friendReviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView reviewTextView = (TextView) view.findViewById(R.id.review_text);
            if (reviewTextView != null) {
                reviewTextView.setMaxLines(Integer.MAX_VALUE);
                reviewTextView.setEllipsize(null);
            }
        }
    };

    private final View.OnClickListener friendReviewMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonAdapterView adapterView = (CommonAdapterView) getView().findViewById(R.id.friend_reviews_table);
            adapterView.setRowCount(0);
        }
    };

    /*
     * Critic score, consensus and review quotes for the first few critics, with a link to all
     * critic reviews.
     */
    private void populateCriticReviews() {
        // Shows the critic score when present. Once details are parsed it also shows the
        // consensus, with "no consensus" text when reviews exist but no consensus does, or hides
        // it otherwise. The review rows come from the movie's critic list.
        View criticReviewsLayout = getView().findViewById(R.id.critic_reviews_layout);
        CommonAdapterView criticReviewsTable = (CommonAdapterView) criticReviewsLayout
                .findViewById(R.id.critic_reviews_table);

        // critic score
        TextView criticReviewScore = (TextView) criticReviewsLayout.findViewById(R.id.critic_rating_score);
        if (criticReviewScore != null) {
            if (mMovie.checkIntProperty("rottenTomatoes")) {
                criticReviewScore.setCompoundDrawablesWithIntrinsicBounds(mMovie.getTomatometerMedIconId(), 0, 0, 0);
                criticReviewScore.setText(mMovie.getTomatometer() + "%");
                criticReviewScore.setVisibility(View.VISIBLE);
            } else {
                criticReviewScore.setVisibility(View.GONE);
            }
        }
        if (mMovie.isDetailsApiParsed()) {
            TextView consensusView = (TextView) getView().findViewById(R.id.critic_consensus);
            String consensusText = mMovie.getConsensus();
            if (consensusText != null && !consensusText.isEmpty()) {
                String consensus = getResources().getString(R.string.consensus);
                consensusView.setText(consensus + "  " + consensusText, TextView.BufferType.SPANNABLE);
                Spannable spannableText = (Spannable) consensusView.getText();
                // Styles the consensus label and the first of the two spaces, the same 0 to label
                // length plus 1 range used in the info rows.
                spannableText.setSpan(new TextAppearanceSpan(getActivity(), R.style.ConsensusSpan), 0, consensus
                        .length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (mMovie.getCriticReviewsListSize() != 0) {
                consensusView.setText(getResources().getText(R.string.no_consensus));
            } else {
                consensusView.setVisibility(View.GONE);
            }
        }
        final ArrayList<CriticReview> criticReviewsList = mMovie.getCriticReviewsList();
        if (mMovie.getCriticReviewsListSize() > 0) {
            ArrayAdapter<CriticReview> criticReviewsAdapter = new CriticReviewsAdapter(getActivity(), mLayoutInflater,
                    R.layout.row_critic_review, criticReviewsList, criticReviewClickListener);
            criticReviewsTable.setLastItem(new CommonAdapterView.LastItem() {

                @Override
                public View getLastItem(ViewGroup parent) {
                    TextView loadMoreButton = (TextView) mLayoutInflater.inflate(R.layout.row_button, parent, false);
                    loadMoreButton.setId(R.id.review_all_button3);
                    // The button text is formatted with the movie's total critic review count,
                    // which may be larger than the rows shown.
                    loadMoreButton.setText(getString(2131231126, mMovie.getNumCriticReviews()));
                    loadMoreButton.setOnClickListener(criticReviewMoreClickListener);
                    return loadMoreButton;
                }

            }, (mMovie.getNumCriticReviews() < criticReviewsTable.getRowCount()));
            criticReviewsTable.setAdapter(criticReviewsAdapter);
            criticReviewsLayout.setVisibility(View.VISIBLE);
        } else {
            criticReviewsLayout.setVisibility(View.GONE);
            criticReviewsTable.setAdapter(null);
        }
    }

    /**
     * Adapter shared by critic rows. It works with layouts that have one combined name-and-source
     * view or two separate views. Row clicks go to the listener given here.
     */
    public static class CriticReviewsAdapter extends ArrayAdapter<CriticReview> {
        private LayoutInflater mLayoutInflater;
        private int mLayoutId;
        private View.OnClickListener mClickListener;

        public CriticReviewsAdapter(Context context, LayoutInflater layoutInflater, int layoutId,
                ArrayList<CriticReview> reviewList, View.OnClickListener clickListener) {
            super(context, layoutId, reviewList);
            mLayoutInflater = layoutInflater;
            mLayoutId = layoutId;
            mClickListener = clickListener;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            CriticHolder holder = null;
            if (view == null) {
                view = mLayoutInflater.inflate(mLayoutId, parent, false);
                holder = new CriticHolder();
                holder.tomatoImage = (ImageView) view.findViewById(R.id.critic_tomato_image);
                holder.criticNameText = (TextView) view.findViewById(R.id.critic_name);
                holder.criticSourceText = (TextView) view.findViewById(R.id.critic_source);
                holder.criticNameSourceText = (TextView) view.findViewById(R.id.critic_name_source);
                holder.reviewText = (TextView) view.findViewById(R.id.review_text);
                view.setTag(holder);
            }
            CriticReview review = getItem(position);
            if (holder == null) {
                holder = (CriticHolder) view.getTag();
            }
            holder.review = review;
            // A score of 60 or more is fresh, exactly 0 is not available, and anything else is
            // rotten; for example, 75 is fresh, 59 is rotten and 0 is not available.
            int freshResource = (review.score >= 60) ? R.drawable.fresh : (review.score == 0) ? R.drawable.na
                    : R.drawable.rotten;
            holder.tomatoImage.setImageResource(freshResource);
            if (holder.criticNameSourceText != null) {
                // Builds "name, source" with the source in italics. The span starts at the builder
                // length minus the source length; "A. Critic" plus ", " plus "Daily" gives length
                // 16 and an italic range of 11 to 16. An empty name drops the comma.
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(review.name);
                if (review.name != null && !review.name.equals("")) {
                    ssb.append(", ");
                }
                ssb.append(review.source);
                ssb.setSpan(new StyleSpan(Typeface.ITALIC), ssb.length() - review.source.length(), ssb.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                holder.criticNameSourceText.setText(ssb);
            } else {
                holder.criticNameText.setText(review.name);
                holder.criticSourceText.setText(review.source);
            }
            holder.reviewText.setText(review.comment);
            view.setOnClickListener(mClickListener);
            return view;
        }
    }

    /**
     * Reads the review from the holder stored in the row tag and opens it only for http or https
     * URLs; other values are ignored.
     */
    private final View.OnClickListener criticReviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CriticHolder holder = (CriticHolder) view.getTag();
            if (holder != null && holder.review != null) {
                CriticReview r = holder.review;
                if (r.url != null && (r.url.startsWith("http://") || r.url.startsWith("https://"))) {
                    openCriticReview(r);
                }
            }
        }
    };

    /**
     * Overridable so a subclass can open critic reviews some other way.
     */
    protected void openCriticReview(CriticReview r) {
        Starter.launchCriticReviewsWebView(r.url, getActivity());
    }

    private final View.OnClickListener criticReviewMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), ReviewPage.class);
            i.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", mMovie.getId());
            // Review type 0 opens the critic list; userReviewMoreClickListener uses 1 for user
            // reviews.
            i.putExtra("net.elrorix.android.EXTRA_REVIEW_TYPE", 0);
            startActivity(i);
        }
    };

    /*
     * Audience score and review quotes for the first few users, with a link to all user reviews.
     */
    private void populateUserReviews() {
        // Same layout as the critic section. It shows the audience score with its icon when
        // popcornScore is present and lists recent user reviews with a "more" button.
        View userReviewsLayout = getView().findViewById(R.id.user_reviews_layout);
        CommonAdapterView userReviewsTable = (CommonAdapterView) userReviewsLayout.findViewById(R.id.user_reviews_table);

        // audience score
        TextView userReviewScore = (TextView) userReviewsLayout.findViewById(R.id.user_rating_score);
        if (userReviewScore != null) {
            if (mMovie.checkIntProperty("popcornScore")) {
                userReviewScore.setCompoundDrawablesWithIntrinsicBounds(mMovie.getAudienceScoreMedIconId(), 0, 0, 0);
                userReviewScore.setText(mMovie.getAudienceScore() + "%");
                userReviewScore.setVisibility(View.VISIBLE);
            } else {
                userReviewScore.setVisibility(View.GONE);
            }
        }

        final ArrayList<UserReview> userReviewsList = mMovie.getUserReviewsList();
        if (mMovie.getUserReviewsListSize() > 0) {
            ArrayAdapter<UserReview> userReviewsAdapter = new UserReviewsAdapter(getActivity(), mLayoutInflater,
                    R.layout.row_movie_review, userReviewsList, userReviewClickListener);
            userReviewsTable.setLastItem(new CommonAdapterView.LastItem() {

                @Override
                public View getLastItem(ViewGroup parent) {
                    TextView loadMoreButton = (TextView) mLayoutInflater.inflate(R.layout.row_button, parent, false);
                    loadMoreButton.setId(R.id.review_all_button2);
                    loadMoreButton.setText(getString(2131231126,
                            mMovie.getNumRecentReviews()));
                    loadMoreButton.setOnClickListener(userReviewMoreClickListener);
                    return loadMoreButton;
                }

            }, (mMovie.getNumRecentReviews() < userReviewsTable.getRowCount()));
            userReviewsTable.setAdapter(userReviewsAdapter);
            userReviewsLayout.setVisibility(View.VISIBLE);
        } else {
            userReviewsLayout.setVisibility(View.GONE);
            userReviewsTable.setAdapter(null);
        }
    }

    /**
     * Shared by the friend and the user review sections. Each bind resets the text to four lines
     * with an end ellipsis, so a row expanded by a click collapses again when it is recycled. An
     * empty comment hides the text and the optional divider.
     */
    public static class UserReviewsAdapter extends ArrayAdapter<UserReview> {
        private LayoutInflater mLayoutInflater;
        private int mLayoutId;
        private View.OnClickListener mClickListener;

        public UserReviewsAdapter(Context context, LayoutInflater layoutInflater, int layoutId,
                ArrayList<UserReview> reviewList, View.OnClickListener clickListener) {
            super(context, layoutId, reviewList);
            mLayoutInflater = layoutInflater;
            mLayoutId = layoutId;
            mClickListener = clickListener;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ReviewHolder holder = null;
            if (convertView == null) {
                view = mLayoutInflater.inflate(mLayoutId, parent, false);
                holder = new ReviewHolder();
                holder.photoImage = (ImageWrappedView) view.findViewById(R.id.review_image);
                holder.nameText = (TextView) view.findViewById(R.id.review_name);
                holder.starsImage = (ImageView) view.findViewById(R.id.review_stars);
                holder.reviewText = (TextView) view.findViewById(R.id.review_text);
                holder.seperator2 = view.findViewById(R.id.row_divider);
                view.setTag(holder);
            }
            UserReview review = getItem(position);
            if (holder == null) {
                holder = (ReviewHolder) view.getTag();
            }
            holder.photoImage.setImageUrl(review.mugUrl, 2130838150);
            holder.nameText.setText(review.name);
            // getStarDrawable needs stars below 6.5; the friend section filters to 0 to 5 before
            // using this adapter.
            holder.starsImage.setImageResource(getStarDrawable(review.stars));
            holder.reviewText.setText(review.comment);
            holder.reviewText.setMaxLines(4);
            holder.reviewText.setEllipsize(TextUtils.TruncateAt.END);
            if ((null == review.comment) || review.comment.isEmpty()) {
                holder.reviewText.setVisibility(View.GONE);
                if (holder.seperator2 != null) {
                    holder.seperator2.setVisibility(View.GONE);
                }
            } else {
                holder.reviewText.setVisibility(View.VISIBLE);
                if (holder.seperator2 != null) {
                    holder.seperator2.setVisibility(View.VISIBLE);
                }
            }
            view.setOnClickListener(mClickListener);
            return view;
        }
    }

    private final View.OnClickListener userReviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView reviewTextView = (TextView) view.findViewById(R.id.review_text);
            if (reviewTextView != null) {
                reviewTextView.setMaxLines(Integer.MAX_VALUE);
                reviewTextView.setEllipsize(null);
            }
        }
    };

    private final View.OnClickListener userReviewMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), ReviewPage.class);
            i.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", mMovie.getId());
            i.putExtra("net.elrorix.android.EXTRA_REVIEW_TYPE", 1);
            startActivity(i);
        }
    };

    /**
     * Dialog 0 lists the netflix actions by looking up each action code in netflix_menu_array; it
     * returns null while no menu exists. Dialog 1 is a fixed queue-full alert. Any other id
     * returns null.
     */
    public Dialog onCreateDialog(int dialog) {
        AlertDialog alertDialog = null;
        switch (dialog) {
            case 0: {
                Logger.d("FlxMain", "MovieDetailsBaseFragment.onCreateDialog DIALOG_NETFLIX_ACTION");
                String[] netflixMenuReference = getResources().getStringArray(R.array.netflix_menu_array);
                if (mNetflixMenuToAction != null) {
                    final int menuLength = mNetflixMenuToAction.length;
                    String[] netflixMenuArray = new String[menuLength];
                    for (int i = 0; i < menuLength; i++) {
                        netflixMenuArray[i] = netflixMenuReference[mNetflixMenuToAction[i]];
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    alertDialog = builder.setTitle(R.string.netflix_actions).setItems(netflixMenuArray,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Logger.d("FlxMain",
                                            "MovieDetailsBaseFragment.onCreateDialog mNetflixMenuToAction[which]:"
                                                    + mNetflixMenuToAction[which]);
                                    // Each choice starts a queue task and marks one or more
                                    // entries of sNetflixListIsDirty as stale. Index 0 goes with
                                    // the instant queue path, index 1 with disc/available and
                                    // index 2 with disc/saved. Removing from the disc queue marks
                                    // both 1 and 2.
                                    switch (mNetflixMenuToAction[which]) {
                                        case 0:
                                            break;
                                        case 1:
                                            showNetflixQueue();
                                            break;
                                        case 2:
                                            ScheduleRemoveFromQueue("/queues/disc/available");
                                            ElrorixApplication.sNetflixListIsDirty[1] = true;
                                            ElrorixApplication.sNetflixListIsDirty[2] = true;
                                            break;
                                        case 3:
                                        case 9:
                                            ScheduleAddToQueue(1, "/queues/disc/available");
                                            ElrorixApplication.sNetflixListIsDirty[1] = true;
                                            break;
                                        case 4:
                                            ScheduleAddToQueue(0, "/queues/disc/available");
                                            ElrorixApplication.sNetflixListIsDirty[1] = true;
                                            break;
                                        case 5:
                                            ScheduleAddToQueue(0, "/queues/disc/saved");
                                            ElrorixApplication.sNetflixListIsDirty[2] = true;
                                            break;
                                        case 6:
                                            ScheduleRemoveFromQueue("/queues/instant/available");
                                            ElrorixApplication.sNetflixListIsDirty[0] = true;
                                            break;
                                        case 7:
                                        case 11:
                                            ScheduleAddToQueue(1, "/queues/instant/available");
                                            ElrorixApplication.sNetflixListIsDirty[0] = true;
                                            break;
                                        case 8:
                                            ScheduleAddToQueue(0, "/queues/instant/available");
                                            ElrorixApplication.sNetflixListIsDirty[0] = true;
                                            break;
                                        case 10:
                                            ScheduleMoveToBottom("/queues/disc/available");
                                            ElrorixApplication.sNetflixListIsDirty[1] = true;
                                            break;
                                        case 12:
                                            ScheduleMoveToBottom("/queues/instant/available");
                                            ElrorixApplication.sNetflixListIsDirty[0] = true;
                                            break;
                                        default:
                                            Logger.d("FlxMain",
                                                    "MovieDetailsBaseFragment.onCreateDialog -default-");
                                            break;
                                    }
                                    // Asks the host to show dialog 0 again. The queue task and the
                                    // later title state refresh finish afterwards and rebuild
                                    // mNetflixMenuToAction when they do.
                                    showDialog(0); // need to reset the menu items
                                }
                            }).create();
                }
                break;
            }
            case 1: {
                AlertDialog.Builder netflixAlertBuilder = new AlertDialog.Builder(getActivity());
                netflixAlertBuilder.setTitle("Netflix Error");
                netflixAlertBuilder
                        .setMessage("You can't add movies to your Netflix Queue because it is full.");
                // Not cancelable, so the user must press OK, which has no listener and only closes
                // the dialog.
                netflixAlertBuilder.setCancelable(false);
                netflixAlertBuilder.setPositiveButton("OK", null);
                alertDialog = netflixAlertBuilder.create();
                break;
            }
        }
        return alertDialog;
    }

    /**
     * Adds the movie's netflix property to the given queue at nPosition on the scheduled thread.
     * On success it tracks the add and refetches the title state. A NetflixException sends its
     * error to netflixErrorHandler for a toast; other failures are only logged.
     */
    private void ScheduleAddToQueue(int nPosition, String queueType) {
        final String queue = queueType;
        final int nPos = nPosition;
        Runnable netflixAddQueueTask = new Runnable() {
            public void run() {
                try {
                    NetflixDao.postQueueItem(mMovie.getProperty("netflix"), nPos, queue);
                    components().netflixTracker().onAddToQueue(queue, nPos);
                    ScheduleNetflixTitleState();
                } catch (OAuthMessageSignerException e) {
                    Logger.e("FlxMain", "MovieDetailsBaseFragment.ScheduleAddToQueue OAuthMessageSignerException", e);
                } catch (OAuthExpectationFailedException e) {
                    Logger.e("FlxMain", "MovieDetailsBaseFragment.ScheduleAddToQueue OAuthExpectationFailedException", e);
                } catch (OAuthNotAuthorizedException e) {
                    Logger.e("FlxMain", "MovieDetailsBaseFragment.ScheduleAddToQueue OAuthNotAuthorizedException", e);
                } catch (NetflixException e) {
                    Logger.e("FlxMain", "MovieDetailsBaseFragment.ScheduleAddToQueue NetflixException message:"
                            + e.mNetflixError.message, e);
                    netflixErrorHandler.sendMessage(Message.obtain(netflixErrorHandler, 0, e.mNetflixError));
                } catch (IOException e) {
                    Logger.e("FlxMain", "MovieDetailsBaseFragment.ScheduleAddToQueue IOException", e);
                } catch (OAuthCommunicationException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        schedule(netflixAddQueueTask, 100);
    }

    /**
     * Subcode 620 uses a fixed can't-move message and 650 a fixed queue-full message; other codes
     * use the server message. A null or empty message shows no toast.
     */
    private final Handler netflixErrorHandler = new Handler() {
        public void handleMessage(Message msg) {
            NetflixError error = (NetflixError) msg.obj;
            String message = error.message;
            switch (error.mSubCode) {
                case 620:
                    message = "You can't move this movie within your Netflix Queue";
                    break;
                case 650:
                    message = "You can't add movies to your Netflix Queue because it is full";
                    break;
            }
            if (!(message == null) && !(message.equals(""))) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Deletes the title by its netflix id and then posts the netflix property again at position 0
     * in the same queue. A null id throws an IOException, so it goes to the log and no request is
     * sent.
     */
    private void ScheduleMoveToBottom(String queueType) {
        final String qType = queueType;
        Runnable netflixMoveToBottom = new Runnable() {
            public void run() {
                try {
                    String movieUrl = mMovie.getProperty("netflix");
                    String movieUrlId = mMovie.getNetflixId();
                    Logger.d("FlxMain", "MovieDetailsBaseFragment.ScheduleMoveToBottom movieUrl:" + movieUrl
                            + " queueType:" + qType);
                    if (movieUrlId == null) {
                        throw new IOException("Netflix Movie ID is null");
                    }
                    NetflixDao.deleteQueueItem(movieUrlId, qType);
                    NetflixDao.postQueueItem(movieUrl, 0, qType);
                    components().netflixTracker().onMoveToBottom(qType);
                    ScheduleNetflixTitleState();
                } catch (OAuthMessageSignerException e) {
                    Logger.e("FlxMain", "MovieDetailsBaseFragment.ScheduleMoveToBottom OAuthMessageSignerException", e);
                } catch (OAuthExpectationFailedException e) {
                    Logger.e("FlxMain", "MovieDetailsBaseFragment.ScheduleMoveToBottom OAuthExpectationFailedException",
                            e);
                } catch (OAuthNotAuthorizedException e) {
                    Logger.e("FlxMain", "MovieDetailsBaseFragment.ScheduleMoveToBottom OAuthNotAuthorizedException", e);
                } catch (NetflixException e) {
                    Logger.e("FlxMain", "MovieDetailsBaseFragment.ScheduleAddToQueue NetflixException message:"
                            + e.mNetflixError.message, e);
                    netflixErrorHandler.sendMessage(Message.obtain(netflixErrorHandler, 0, e.mNetflixError));
                } catch (IOException e) {
                    Logger.e("FlxMain", "MovieDetailsBaseFragment.ScheduleMoveToBottom IOException", e);
                } catch (OAuthCommunicationException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        schedule(netflixMoveToBottom, 100);
    }

    /**
     * Deletes by netflix id, with the same null-id IOException that ends the task before any
     * request. On success it tracks the removal and refetches the title state.
     */
    private void ScheduleRemoveFromQueue(String qtype) {
        final String qType = qtype;
        Runnable netflixDeleteQueueTask = new Runnable() {
            public void run() {
                try {
                    String movieUrl = mMovie.getProperty("netflix");
                    String movieUrlId = mMovie.getNetflixId();
                    Logger.d("FlxMain", "MovieDetailsBaseFragment.ScheduleRemoveFromQueue movieUrl:" + movieUrl
                            + " movieUrlId:" + movieUrlId);
                    if (movieUrlId == null) {
                        throw new IOException("Netflix Movie ID is null");
                    }
                    NetflixDao.deleteQueueItem(movieUrlId, qType);
                    components().netflixTracker().onRemoveFromQueue(qType);
                    ScheduleNetflixTitleState();
                } catch (OAuthMessageSignerException e) {
                    Logger.e("FlxMain", "MovieDetailsBaseFragment.ScheduleRemoveFromQueue OAuthMessageSignerException",
                            e);
                } catch (OAuthExpectationFailedException e) {
                    Logger.e("FlxMain",
                            "MovieDetailsBaseFragment.ScheduleRemoveFromQueue OAuthExpectationFailedException", e);
                } catch (OAuthNotAuthorizedException e) {
                    Logger.e("FlxMain", "MovieDetailsBaseFragment.ScheduleRemoveFromQueue OAuthNotAuthorizedException",
                            e);
                } catch (IOException e) {
                    Logger.e("FlxMain", "MovieDetailsBaseFragment.ScheduleRemoveFromQueue IOException", e);
                } catch (OAuthCommunicationException e) {
                    e.printStackTrace();
                }
            }
        };
        schedule(netflixDeleteQueueTask, 100);
    }

    private void showNetflixQueue() {
        Intent i = new Intent(getActivity(), NetflixQueuePage.class);
        startActivity(i);
    }

    /**
     * Indexes RATING_STARS by rating times two, truncated. 3.5 gives index 7, 3.7 also gives 7,
     * 5.5 gives 11 (small_dwts) and 6.0 gives 12 (small_ni). Ratings of 6.5 or more go past the 13
     * entries and throw ArrayIndexOutOfBoundsException.
     */
    public static int getStarDrawable(double rating) {
        return RATING_STARS[(int) (rating * 2)];
    }

    protected void trackPage() {
        // Reports only a movie with a title, and only once until onResume clears hasTracked, so
        // onResume and onCreatePresentation together still report once.
        if (mMovie != null && mMovie.getTitle() != null && !hasTracked) {
            components().movieTracker().onMovieDetailResume(mMovie);
            appIndexingController.trackMovie(mMovie);
            hasTracked = true;
        }
    }

    private String getGaTagPrefix() {
        return "/movie";
    }

    private String getGaTitlePrefix() {
        return "Movie ";
    }

    public void onProvideAssistContent(AssistContent outContent) {
        // Passes the movie and the theater list, which may be null before theaters load; the 2 is
        // passed unchanged.
        SchemaOrgGenerator.attachMovie(mMovie, mTheaterList, outContent, false, 2);
    }

    protected MovieDetailsCommon getMain() {
        // Throws ClassCastException if the host is not a MovieDetailsCommon. A detached fragment
        // yields null, which the callers below check.
        return (MovieDetailsCommon) getActivity();
    }

    /**
     * Goes through the host so the dialog belongs to the activity. It does nothing if the fragment
     * is detached or the screen is finishing.
     */
    protected void showDialog(int id) {
        MovieDetailsCommon main = getMain();
        if (main != null && !isFinishing()) {
            main.showDialog(id);
        }
    }

    protected void schedule(Runnable task, long delay) {
        // Every background task here, such as the netflix fetches and queue changes, goes through
        // threadHelper; the netflix tasks all pass 100.
        components().threadHelper().schedule(task, delay);
    }

    protected void showLoading() {
        MovieDetailsCommon main = getMain();
        if (main != null && !isFinishing()) {
            main.showLoading();
        }
    }

    protected void hideLoading() {
        MovieDetailsCommon main = getMain();
        if (main != null && !isFinishing()) {
            main.hideLoading();
        }
    }

    /**
     * View holder stored as the critic row's tag. review is set on each bind so
     * criticReviewClickListener can find the review behind a tapped row.
     */
    public static class CriticHolder {
        public ImageView tomatoImage;
        public TextView criticNameText;
        public TextView criticSourceText;
        public TextView criticNameSourceText;
        public TextView reviewText;
        public CriticReview review; // for tracking
    }

    /**
     * View holder for review rows; seperator2 is null in layouts without row_divider, so the
     * adapter checks it before use.
     */
    public static class ReviewHolder {
        public ImageWrappedView photoImage;
        public TextView nameText;
        public ImageView starsImage;
        public TextView reviewText;
        public View seperator2;
    }

    /**
     * Used for cast and friend rows; photoImage and root come from PhotoAdapterView.PhotoHolder,
     * and characterText holds the role line.
     */
    public static class PersonHolder extends PhotoAdapterView.PhotoHolder {
        public TextView nameText;
        public TextView characterText;
    }

}
