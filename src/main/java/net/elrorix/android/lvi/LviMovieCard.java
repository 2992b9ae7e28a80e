/*
 * Binds one movie into a reusable list card and handles the actions started from it. getView
 * inflates or reuses the card layout and caches its views in a ViewHolder tag. It then fills the
 * poster, trailer button, rating corner, title, cast, meta line, score badges and friend counts,
 * and rebuilds the overflow popup. onClick sends the play button to the supplied trailer listener
 * and the more button to the popup, and onMenuItemClick runs the want-to-see toggle, the rating
 * screen or showtimes. These handlers use the context, DI component, popup and last view holder
 * that getView saves, so getView must run before any of them.
 */
package net.elrorix.android.lvi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.elrorix.android.activity.common.FacebookPublish;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.di.ElrorixComponent;
import com.elrorix.android.storage.SharedPrefs;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ObjectHolder;
import com.elrorix.android.view.ImageWrappedView;
import com.elrorix.android.view.PosterView;

import java.util.Date;

import net.elrorix.android.ConnectRatePage;
import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.RateMoviePage;
import net.elrorix.android.Starter;
import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.SelfNewReview;
import net.elrorix.android.model.SelfReview;

public class LviMovieCard extends Lvi implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Item ids for the overflow popup entries; onMenuItemClick switches on these values.
     */
    private static final int POPUP_WANTS_TO_SEE = 1;
    private static final int POPUP_RATE = 2;
    private static final int POPUP_SHOWTIMES = 3;

    private Movie mMovie;
    private boolean mHideMore;
    private View.OnClickListener mTrailerClickListener;
    /**
     * Holder bound most recently by getView; clickWts redraws its rating corner after toggling
     * want-to-see.
     */
    private ViewHolder mLastViewHolder;
    /**
     * Stays null until getView binds a card with the more button shown.
     */
    private PopupMenu mPopupMenu;
    private ElrorixComponent mElrorixComponent;
    private Context mContext;
    /**
     * When true, the score badges appear only for movies that pass isFresh or isSpilled.
     */
    private boolean mIsFeaturedSection;

    /**
     * Delegates with isFeaturedSection false, so both score badges follow only the rating-type
     * setting.
     */
    public LviMovieCard(Movie movie, View.OnClickListener trailerListener, boolean hideMore) {
        this(movie, trailerListener, hideMore, false);
    }

    public LviMovieCard(Movie movie, View.OnClickListener trailerListener, boolean hideMore, boolean isFeaturedSection) {
        mMovie = movie;
        mHideMore = hideMore;
        mTrailerClickListener = trailerListener;
        mIsFeaturedSection = isFeaturedSection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, Context activity, Handler refreshHandler) {
        // Saved for the click, menu and want-to-see handlers, which are not given a context of
        // their own.
        mContext = activity;
        mElrorixComponent = DiWrap.elrorixComponent(activity);
        boolean hasUserSession = AccountManager.instance().hasUserSession();
        ViewHolder vh = null;
        // A recycled view is reused only if its tag holds a ViewHolder; any other view is replaced
        // by a fresh inflation.
        if (convertView != null) {
            if (convertView.getTag() instanceof ViewHolder) {
                vh = (ViewHolder) convertView.getTag();
            }
        }
        if (vh == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.lvi_movie_card, parent, false);
            vh = new ViewHolder();
            vh.root = convertView.findViewById(R.id.root);
            vh.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearlayout);
            vh.thumbPoster = (PosterView) convertView.findViewById(R.id.poster);
            vh.playButton = convertView.findViewById(R.id.playIcon);
            vh.thumbTrailerStill = (ImageWrappedView) convertView.findViewById(R.id.trailerStill);
            vh.corner = (ImageView) convertView.findViewById(R.id.userRating);
            vh.title = (TextView) convertView.findViewById(R.id.movieTitle);
            vh.actors = (TextView) convertView.findViewById(R.id.actors);
            vh.meta = (TextView) convertView.findViewById(R.id.meta);
            vh.rtScore = (TextView) convertView.findViewById(R.id.rtScore);
            vh.userScore = (TextView) convertView.findViewById(R.id.userScore);
            vh.friendScore = (TextView) convertView.findViewById(R.id.friendScore);
            vh.moreButton = (ImageView) convertView.findViewById(R.id.moreButton);
            convertView.setTag(vh);
        }
        mLastViewHolder = vh;

        // True when there is no theater release date or today is after it, so a release date equal
        // to today counts as not released. Only the friends want-to-see text below reads this
        // local value.
        boolean isReleased = !(mMovie.getTheaterReleaseDate() != null
                && !ElrorixApplication.getToday().after(mMovie.getTheaterReleaseDate()));
        vh.thumbPoster.setMovie(mMovie);
        vh.playButton.setOnClickListener(this);
        vh.playButton.setVisibility(mMovie.hasTrailer() ? View.VISIBLE : View.GONE);

        // The trailer still is filled only when the layout provides that view.
        if (vh.thumbTrailerStill != null) {
            vh.thumbTrailerStill.setImageUrl(mMovie.getTrailerThumb());
        }
        // Without a session, 0 is passed so the corner is hidden whatever the stored review holds.
        if (hasUserSession) {
            setMovieRating(vh, activity, getMovieRating());
        } else {
            setMovieRating(vh, activity, 0);
        }

        vh.movie = mMovie;
        vh.movieId = mMovie.getId();
        vh.title.setText(mMovie.getTitle());
        vh.root.setContentDescription(mMovie.getTitle());

        // A null or empty cast hides the actors line so it takes no space.
        String cast = mMovie.getCastShort();
        if (cast != null && !"".equals(cast)) {
            vh.actors.setText(mMovie.getCastShort());
            vh.actors.setVisibility(View.VISIBLE);
        } else {
            vh.actors.setVisibility(View.GONE);
        }
        // For opening-this-week items, the release date property is put in front of the meta text;
        // the rerelease one is used when useReReleaseDate is true. For example, meta "M" and date
        // property "D" give "D, M".
        String meta = mMovie.getProperty("meta");
        if (mMovie.getProperty("Opening This Week") != null
                || mMovie.getProperty("Opening This Week Limited Release") != null) {
            // Prepend release date listing
            String sortName = "theaterReleaseDate";
            if (mMovie.useReReleaseDate()) {
                sortName = "theaterRereleaseDate";
            }
            meta = mMovie.getProperty(sortName) + ", " + meta;
            if (vh.linearLayout != null) {
                vh.linearLayout.setContentDescription("Opening This Week");
            }
        } else if (mMovie.checkProperty("Top Box Office")) {
            if (mMovie.checkIntProperty("boxOffice")) {
                meta += ", " + mMovie.getBoxOfficeGross();
                vh.linearLayout.setContentDescription("Top Box Office");
            }
        }
        vh.meta.setText(meta);
        // The setting hides rtScore for types 0 and 3 and userScore for types 1 and 3, so type 3
        // hides both badges.
        int showRatingsType = ElrorixApplication.getMovieRatingType();
        boolean hideRtScore = mIsFeaturedSection && !mMovie.isFresh();
        boolean hideFlixScore = mIsFeaturedSection && !mMovie.isSpilled();
        if (showRatingsType != 0 &&
                showRatingsType != 3 &&
                mMovie.checkIntProperty("rottenTomatoes") &&
                !hideRtScore) {
            vh.rtScore.setText(mMovie.getTomatometer() + "%");
            vh.rtScore.setVisibility(View.VISIBLE);
            vh.rtScore.setCompoundDrawablesWithIntrinsicBounds(mMovie.getTomatometerIconId(), 0, 0, 0);
        } else {
            vh.rtScore.setVisibility(View.GONE);
        }
        // userScore also needs the movie's own isReleased check, which is separate from the local
        // isReleased above.
        if (showRatingsType != 1 &&
                showRatingsType != 3 &&
                mMovie.checkIntProperty("popcornScore") &&
                mMovie.isReleased() &&
                !hideFlixScore) {
            vh.userScore.setText(mMovie.getAudienceScore() + "%");
            vh.userScore.setVisibility(View.VISIBLE);
            vh.userScore.setCompoundDrawablesWithIntrinsicBounds(mMovie.getAudienceScoreIconId(), 0, 0, 0);
        } else {
            vh.userScore.setVisibility(View.GONE);
        }

        // The friend line appears only with a session, and a positive rated count takes priority
        // over the want-to-see count. For example, a rated count of 3 gives "3 " plus the plural
        // friends_reviews text, while 1 gives the singular text.
        if (hasUserSession) {
            Resources resources = activity.getResources();
            if (mMovie.checkIntProperty("FRIENDS_RATED_COUNT") && mMovie.getIntProperty("FRIENDS_RATED_COUNT") > 0) {
                Drawable reviewIcon = resources.getDrawable(R.drawable.elrorix_icon_circle);
                // setCompoundDrawables draws nothing without bounds, so they are set to the
                // drawable's intrinsic size.
                reviewIcon.setBounds(0, 0, reviewIcon.getIntrinsicWidth(), reviewIcon.getIntrinsicHeight());
                vh.friendScore.setCompoundDrawables(reviewIcon, null, null, null);
                int friendsRatedCount = mMovie.getIntProperty("FRIENDS_RATED_COUNT");
                StringBuilder ratingCountBuilder = new StringBuilder();
                ratingCountBuilder.append(friendsRatedCount).append(" ");
                if (friendsRatedCount > 1) {
                    ratingCountBuilder.append(resources.getString(R.string.friends_reviews));
                } else {
                    ratingCountBuilder.append(resources.getString(R.string.friends_review));
                }
                vh.friendScore.setText(ratingCountBuilder.toString());
                vh.friendScore.setVisibility(View.VISIBLE);
            } else if (mMovie.checkIntProperty("FRIENDS_WTS_COUNT") && mMovie.getIntProperty("FRIENDS_WTS_COUNT") > 0) {
                int friendsWantToSeeCount = mMovie.getIntProperty("FRIENDS_WTS_COUNT");
                StringBuilder wantToSeeCountBuilder = new StringBuilder();
                // An unreleased movie under rating type 0 shows the count in parentheses with no
                // icon; for example, 2 gives "(2 " plus wants_tos plus ")". Every other case draws
                // the bookmark icon with the friends want-to-see text.
                if (!isReleased && showRatingsType == 0) {
                    vh.friendScore.setCompoundDrawables(null, null, null, null);
                    wantToSeeCountBuilder.append("(")
                            .append(friendsWantToSeeCount)
                            .append(" ");
                    if (friendsWantToSeeCount > 1) {
                        wantToSeeCountBuilder.append(resources.getString(R.string.wants_tos));
                    } else {
                        wantToSeeCountBuilder.append(resources.getString(R.string.wants_to));
                    }
                    wantToSeeCountBuilder.append(")");
                } else {
                    Drawable wantToSeeIcon = resources.getDrawable(R.drawable.bookmark_friend_square);
                    wantToSeeIcon.setBounds(0, 0, wantToSeeIcon.getIntrinsicWidth(), wantToSeeIcon.getIntrinsicHeight());
                    vh.friendScore.setCompoundDrawables(wantToSeeIcon, null, null, null);
                    wantToSeeCountBuilder.append(friendsWantToSeeCount)
                            .append(" ");
                    if (friendsWantToSeeCount > 1) {
                        wantToSeeCountBuilder.append(resources.getString(R.string.friends_wants_to_see));
                    } else {
                        wantToSeeCountBuilder.append(resources.getString(R.string.friend_wants_to_see));
                    }
                }
                vh.friendScore.setText(wantToSeeCountBuilder.toString());
                vh.friendScore.setVisibility(View.VISIBLE);
            } else {
                vh.friendScore.setVisibility(View.GONE);
            }
        } else {
            vh.friendScore.setVisibility(View.GONE);
        }

        // The popup is rebuilt on every bind so its entries match the current review. The
        // want-to-see entry is left out once the review already marks want-to-see, and showtimes
        // appears only when isMIT is set.
        if (!mHideMore) {
            vh.moreButton.setVisibility(View.VISIBLE);
            vh.moreButton.setOnClickListener(this);
            mPopupMenu = new PopupMenu(activity, vh.moreButton);
            Menu menu = mPopupMenu.getMenu();
            if (!mMovie.getSelfReview().isWantToSee()) {
                menu.add(0, POPUP_WANTS_TO_SEE, 0, R.string.boxoffice_wts);
            }
            menu.add(0, POPUP_RATE, 0, R.string.rate);
            if (mMovie.isMIT) {
                menu.add(0, POPUP_SHOWTIMES, 0, R.string.movie_showtimes_button);
            }
            mPopupMenu.setOnMenuItemClickListener(this);
        } else {
            vh.moreButton.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public LviAdapter.LviType getItemViewType() {
        return LviAdapter.LviType.MOVIE;
    }

    @Override
    public void onClick(View v) {
        // Only the play and more buttons register this listener.
        switch (v.getId()) {
            case R.id.playIcon:
                if (mTrailerClickListener != null) {
                    mElrorixComponent.quickActionTracker().onTrailerFromPoster();
                    // The movie is put in the clicked view's tag so the shared trailer listener
                    // can tell which movie to play. With no listener the click is ignored and not
                    // tracked.
                    v.setTag(mMovie);
                    mTrailerClickListener.onClick(v);
                }
                break;
            case R.id.moreButton:
                if (mPopupMenu != null) {
                    mPopupMenu.show();
                }
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case POPUP_WANTS_TO_SEE:
                clickWts();
                handled = true;
                break;
            case POPUP_RATE:
                mElrorixComponent.quickActionTracker().onRating();
                startRating();
                handled = true;
                break;
            case POPUP_SHOWTIMES:
                mElrorixComponent.quickActionTracker().onShowtimes();
                // The showtime date is the movie's upcoming showtime date, unless that date is
                // missing or before today's showtimes date. In that case the latest release date
                // is used if it is today or later, and today otherwise. For example, an upcoming
                // date already passed plus a future release date opens on the release date.
                Date todaysShowtimesDate = ElrorixApplication.getTodaysShowtimesDate();
                Date useTheDate = mMovie.getUpcomingShowtimeDate();
                Date releaseDate = mMovie.getLatestTheaterReleaseDate();
                if (useTheDate == null || todaysShowtimesDate.after(useTheDate)) {
                    if (releaseDate != null && !todaysShowtimesDate.after(releaseDate)) {
                        useTheDate = releaseDate;
                    } else {
                        useTheDate = todaysShowtimesDate;
                    }
                }
                Starter.launchMovieShowtimesForDate(mMovie.getId(), useTheDate, mContext);
                handled = true;
                break;
            default:
                handled = false;
        }
        return handled;
    }

    /**
     * Returns the stars from the movie's self review, or 0.0 when no movie is set.
     */
    private double getMovieRating() {
        double rating = 0.0;
        if (mMovie != null) {
            SelfReview review = mMovie.getSelfReview();
            rating = review.getStars();
        }
        return rating;
    }

    /**
     * Maps the stars value to the corner badge with exact comparisons. 0 hides it; 5.5 shows
     * bookmark_active with the wts description; 6 shows bookmark_seen with the seen description;
     * any other value shows the green rated corner.
     */
    private void setMovieRating(ViewHolder vh, Context context, double rating) {
        if (vh != null && vh.corner != null) {
            if (rating == 0) {
                vh.corner.setVisibility(View.GONE);
            } else if (rating == 5.5) {
                vh.corner.setVisibility(View.VISIBLE);
                vh.corner.setImageResource(R.drawable.bookmark_active);

                vh.corner.setContentDescription(context.getString(R.string.wts));
            } else if (rating == 6) {
                vh.corner.setVisibility(View.VISIBLE);
                vh.corner.setImageResource(R.drawable.bookmark_seen);

                vh.corner.setContentDescription(context.getString(R.string.seen));
            } else {
                vh.corner.setVisibility(View.VISIBLE);
                vh.corner.setImageResource(R.drawable.rated_corner_green);

                vh.corner.setContentDescription(context.getString(R.string.rated));
            }
        }
    }

    /**
     * Toggles want-to-see: a current 5.5 becomes 0.0, and anything else, including a real star
     * rating, becomes 5.5. It needs a prior getView for the component and context, and without a
     * session it opens the connect page instead.
     */
    public void clickWts() {
        mElrorixComponent.quickActionTracker().onWts();
        if (AccountManager.instance().hasUserSession()) {
            double rating = getMovieRating();
            if (rating != 5.5) {
                rating = 5.5;
            } else {
                rating = 0.0;
            }
            String elrorixId = ElrorixApplication.getElrorixId();
            SharedPrefs sharedPrefs = mElrorixComponent.sharedPrefs();
            final SelfNewReview review = new SelfNewReview(mMovie.getId());
            review.stars = rating;

            // A Facebook account goes through FacebookPublish once if neither FacebookPublish nor
            // the saved flag shows a publish-permission request and the account is not flagged for
            // migration. The flag is set first so later toggles skip this path, and the review is
            // handed over through ObjectHolder instead of being posted here.
            if (AccountManager.isPlatformFacebook() && !FacebookPublish.hasRequestedPublishPermission()
                    && !sharedPrefs.getHasRequestedPublishPermission()
                    && !sharedPrefs.getFacebookMigration()) {
                sharedPrefs.setHasRequestedPublishPermission(true);

                ObjectHolder.instance().put("FACEBOOK_NEW_REVIEW", review);
                Intent i = new Intent(mContext, FacebookPublish.class);
                i.putExtra("FACEBOOK_POST_REVIEW", true);
                i.putExtra("MOVIE_ID", mMovie.getId());
                mContext.startActivity(i);

            } else {
                // Otherwise the review is posted directly; the movie's self review changes only
                // when this success handler runs, and wtsError shows a toast on failure.
                Handler wtsSuccess = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        mMovie.updateSelfReview(review, false);
                    }
                };
                ProfileDao.postUserMovieReview(wtsSuccess, wtsError, elrorixId, review, ApiBuilder.RatingSourceCode.APW);
            }

            // Tracking, the corner badge and the toast run right away in both branches, before any
            // post result arrives.
            mElrorixComponent.movieTracker()
                    .onMovieListRate(mMovie, review, (mContext instanceof Activity) ? (Activity) mContext : null);
            setMovieRating(mLastViewHolder, mContext, rating);

            if (rating == 5.5) {
                Toast.makeText(mContext, R.string.wts_added, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, R.string.wts_removed, Toast.LENGTH_SHORT).show();
            }

        } else {
            Intent connectRate = new Intent(mContext, ConnectRatePage.class);
            mContext.startActivity(connectRate);
        }
    }

    /**
     * Shared failure handler for want-to-see posts; it reads mContext when the message is handled.
     */
    private final Handler wtsError = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(mContext, R.string.wts_error, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Opens the rating screen for this movie with the list flag, the APW source ordinal and the
     * session state. The existing comment and stars are passed only when a self review exists.
     */
    private void startRating() {
        SelfReview review = mMovie.getSelfReview();
        Intent rateMovie = new Intent(mContext, RateMoviePage.class);
        rateMovie.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", mMovie.getId());
        rateMovie.putExtra("title", mMovie.getProperty("title"));
        rateMovie.putExtra("net.elrorix.android.EXTRA_IS_LIST", true);
        rateMovie.putExtra("net.elrorix.android.EXTRA_SRC_POSITION", ApiBuilder.RatingSourceCode.APW.ordinal());
        rateMovie.putExtra("net.elrorix.IsConnected", AccountManager.instance().hasUserSession());
        if (review != null) {
            rateMovie.putExtra("net.elrorix.android.EXTRA_REVIEW_COMMENT", review.getComment());
            rateMovie.putExtra("net.elrorix.android.EXTRA_REVIEW_STARS", review.getStars());
        }
        Logger.d("FlxMain", "MovieListContextBar.add_rating.onClick() launch RateMoviePage mMovieId:" + mMovie.getId());
        mContext.startActivity(rateMovie);
    }

    /**
     * Views are looked up once per inflation and kept as the root view's tag, so recycled cards
     * skip findViewById. movie and movieId record which movie the card last showed.
     */
    public static class ViewHolder {
        public PosterView thumbPoster;
        public View playButton;
        public ImageWrappedView thumbTrailerStill;
        public ImageView corner;
        public TextView title, actors, meta, rtScore,
                userScore, friendScore;
        public long movieId;
        public ImageView moreButton;
        public Movie movie;
        public View root;
        public LinearLayout linearLayout;
    }

    public Movie getMovie() {
        return mMovie;
    }
}
