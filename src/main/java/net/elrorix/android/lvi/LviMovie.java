/*
 * Binds a Movie to one row of a list adapter, inflating a card layout chosen by mForm and filling
 * it with poster, trailer icon, title, actors, meta line, release line, the user's rating badge
 * and score meters. getView builds or reuses a MovieViewItemHolder kept as the view's tag, then
 * calls setThumbnailTrailer, setMovieRating, setFriendScore, setFlixScore and setRtScore to fill
 * the parts the chosen form actually has. The release state and the score texts are worked out on
 * the first bind and cached on the instance, so later binds reuse them. LviMovieViewUpdateHandler
 * redraws a view on any message, and passing one as refreshHandler makes getView treat the call as
 * a details view.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrorix.android.data.AccountManager;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.PosterView;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.SelfReview;

public class LviMovie extends Lvi {
    /**
     * Taken from the first Context passed to getView; setFlixScore and setRtScore read it without
     * a null check, so they only work once getView has set it.
     */
    private Resources mResources;
    /**
     * The Movie object of this LVI
     */
    public Movie mMovie;
    /**
     * Selects layout and behaviour: 0 and 3 inflate card_movie_row and can take mDetailsClick, 2
     * inflates the live row, and any other value the old row; form 1 also changes score suffixes
     * and keeps the play icon untouched.
     */
    private int mForm = 0;
    public SelfReview mReview;
    public boolean mIsFilmographyItem;
    public boolean mIsCollected;
    /** Set on the rows of a list's featured section. */
    public boolean mIsFeatured;
    public View.OnClickListener mDetailsClick;
    public View.OnClickListener mTrailerClick;
    private final LongSparseArray<Integer> mItemIdTopMap = new LongSparseArray<Integer>();
    /**
     * Score texts are built once per instance and then reused, so a later change to the movie's
     * score properties does not change what is shown.
     */
    private String mRtScore;
    private String mFlixScore;
    /**
     * Null until the first bind with a movie; setFriendScore and setFlixScore unbox it, so they
     * rely on getView having filled it first.
     */
    private Boolean mIsReleased;

    @Deprecated
    public LviMovie() {
    }

    public LviMovie(int form) {
        mForm = form;
    }

    /**
     * @param movie
     *            The Movie object on which this LVI is based
     */
    @Deprecated
    public LviMovie(Movie movie) {
        mMovie = movie;
    }

    @Override
    public LviAdapter.LviType getItemViewType() {
        return LviAdapter.LviType.MOVIE;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent, final Context activity, Handler refreshHandler) {
        // True when the refresh handler is the update handler below or there is no parent view.
        boolean isDetailsView = LviMovieViewUpdateHandler.class.isInstance(refreshHandler) || parent == null;
        if (mResources == null) {
            mResources = activity.getResources();
        }
        final int movieRatingType = ElrorixApplication.getMovieRatingType();
        final boolean hasUserSession = AccountManager.instance().hasUserSession();
        MovieViewItemHolder viewHolder;
        // A recycled view keeps the layout it was first inflated with; only a fresh view gets the
        // layout picked for this mForm.
        if (convertView == null) {
            LayoutInflater li = LayoutInflater.from(activity);
            if (mForm == 0) {
                convertView = li.inflate(R.layout.card_movie_row, parent, false);
            } else if (mForm == 3) {
                convertView = li.inflate(R.layout.card_movie_row, parent, false);
            } else if (mForm == 2) {
                convertView = li.inflate(R.layout.card_movie_live_row, parent, false);
            } else {
                convertView = li.inflate(R.layout.card_movie_old_row, parent, false);
            }
        }

        // Non-live movies answer a tap with a short "disabled" toast; for forms 0 and 3 a live
        // movie with mDetailsClick gets the details listener instead.
        if (!mMovie.isLive) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.item_disabled_default), Toast.LENGTH_SHORT).show();
                }
            });
        }

        if ((mForm == 0 || mForm == 3) && mDetailsClick != null && mMovie.isLive) {
            convertView.setOnClickListener(mDetailsClick);
        }

        // The holder stored as the tag shows whether this view was bound before; binding the same
        // movie id again only refreshes the poster, trailer icon and rating badge, then returns
        // early and leaves text and scores as they were.
        viewHolder = (MovieViewItemHolder) convertView.getTag();
        if (viewHolder != null) {
            // if it's the same view, it should be visually identical.
            if (viewHolder.movieId == mMovie.getId()) {
                setThumbnailTrailer(viewHolder, activity, isDetailsView);
                if (hasUserSession) {
                    setMovieRating(viewHolder, getMovieRating(), activity);
                } else {
                    setMovieRating(viewHolder, 0, activity);
                }
                return convertView;
            }
        } else {
            // Which holder fields get filled depends on the form; those not found stay null, which
            // is why later code checks moviePlayIcon, movieBadge and movieDownloadStatus for null
            // and skips movieRelease for form 2.
            viewHolder = new MovieViewItemHolder();
            viewHolder.moviePoster = (PosterView) convertView.findViewById(R.id.movie_poster_img);
            viewHolder.movieTitle = (TextView) convertView.findViewById(R.id.movie_title_txt);
            // for live table row design
            if (mForm == 2) {
                viewHolder.moviePlayIcon = (ImageView) convertView.findViewById(R.id.play_btn);
                viewHolder.movieRtScore = (TextView) convertView.findViewById(R.id.tomato_meter_txt);
                viewHolder.movieFlixScore = (TextView) convertView.findViewById(R.id.popcorn_meter_txt);
                viewHolder.movieFriendScore = (TextView) convertView.findViewById(R.id.friend_score);
                viewHolder.movieActors = (TextView) convertView.findViewById(R.id.movie_actors_txt);
                viewHolder.movieMeta = (TextView) convertView.findViewById(R.id.movie_meta_txt);
                viewHolder.movieBadge = (ImageView) convertView.findViewById(R.id.badge_icon);
            } else {
                viewHolder.movieMeta = (TextView) convertView.findViewById(R.id.meta_row);
                viewHolder.movieRelease = (TextView) convertView.findViewById(R.id.date_txt);
                viewHolder.movieActors = (TextView) convertView.findViewById(R.id.movie_actors_txt);
                // for two score meters
                viewHolder.movieRtScore = (TextView) convertView.findViewById(R.id.tomato_meter_txt);
                viewHolder.movieFlixScore = (TextView) convertView.findViewById(R.id.popcorn_meter_txt);
                viewHolder.movieDownloadStatus = (TextView) convertView.findViewById(R.id.movie_download_status);
            }
            if (mForm == 0 || mForm == 3) {
                viewHolder.moviePlayIcon = (ImageView) convertView.findViewById(2131690014);
                viewHolder.movieBadge = (ImageView) convertView.findViewById(R.id.badge_icon);
                viewHolder.movieFriendScore = (TextView) convertView.findViewById(R.id.friend_score);
                if (mDetailsClick != null && mMovie.isLive) {
                    convertView.setOnClickListener(mDetailsClick);
                }
            }

            // Stored so the next getView on this view can find the holder and the bound movie id.
            convertView.setTag(viewHolder);
        }

        // Refreshed on every full bind so the same-movie check above compares against the latest
        // movie.
        viewHolder.movie = mMovie;
        viewHolder.movieId = mMovie.getId();
        viewHolder.movieReview = this.mReview;

        if (mForm != 2) {
            // The release line takes the first match: opening this week, then limited release,
            // both showing the release date (the re-release key when useReReleaseDate is true),
            // then a top box office movie with an int boxOffice showing its gross; otherwise it is
            // hidden.
            if (mMovie.getProperty("Opening This Week") != null) {
                String releaseType = THEATER_RELEASE_DATE;
                if (mMovie.useReReleaseDate()) {
                    releaseType = THEATER_RERELEASE_DATE;
                }
                viewHolder.movieRelease.setText(mMovie.getProperty(releaseType));
                viewHolder.movieRelease.setVisibility(View.VISIBLE);
            } else if (mMovie.getProperty("Opening This Week Limited Release") != null) {
                String releaseType = THEATER_RELEASE_DATE;
                if (mMovie.useReReleaseDate()) {
                    releaseType = THEATER_RERELEASE_DATE;
                }
                viewHolder.movieRelease.setText(mMovie.getProperty(releaseType));
                viewHolder.movieRelease.setVisibility(View.VISIBLE);
            } else if (mMovie.checkProperty("Top Box Office") && mMovie.checkIntProperty("boxOffice")) {
                viewHolder.movieRelease.setText(mMovie.getBoxOfficeGross());
                viewHolder.movieRelease.setVisibility(View.VISIBLE);
            } else {
                viewHolder.movieRelease.setVisibility(View.GONE);
            }

            // Download status is hidden on every full bind of the non-live forms.
            if (viewHolder.movieDownloadStatus != null) {
                viewHolder.movieDownloadStatus.setVisibility(View.GONE);
            }
        }

        // Without a user session the rating is passed as 0, which hides the badge.
        if (hasUserSession) {
            setMovieRating(viewHolder, getMovieRating(), activity);
        } else {
            setMovieRating(viewHolder, 0, activity);
        }

        if (mMovie != null) {
            if (mIsReleased == null) {
                // Computed once: a movie with no theater release date counts as released;
                // otherwise today must be strictly after the release date, so a movie opening
                // today counts as not yet released.
                mIsReleased = (mMovie.getTheaterReleaseDate() == null) ? true : ElrorixApplication.getToday().after(mMovie.getTheaterReleaseDate());
            }
            setThumbnailTrailer(viewHolder, activity, isDetailsView);

            String title = mMovie.getTitle();
            // Filmography rows add the year, e.g. "Heat" with release year 1995 becomes "Heat
            // (1995)".
            if (mIsFilmographyItem && mMovie.getReleaseYear() != null) {
                title += " (" + mMovie.getReleaseYear() + ")";
            }
            viewHolder.movieTitle.setText(title);

            // Filmography rows take actors from mActorPageChars, other rows from the
            // MOVIE_ACTORS_SHORT property; null or empty text hides the view.
            String actorText = mIsFilmographyItem ? mMovie.mActorPageChars : mMovie.getProperty("MOVIE_ACTORS_SHORT");
            if (actorText != null && actorText.length() != 0) {
                viewHolder.movieActors.setText(actorText);
                viewHolder.movieActors.setVisibility(View.VISIBLE);
            } else {
                viewHolder.movieActors.setVisibility(View.GONE);
            }

            String meta_txt = mMovie.getProperty("meta");
            // The box office gross is appended to the meta text, e.g. meta "R, 2h 10m" becomes "R,
            // 2h 10m, " plus the gross; with no meta the gross alone is shown.
            if (mMovie.checkProperty("Top Box Office") && mMovie.checkIntProperty("boxOffice")) {
                meta_txt = ((meta_txt != null) ? meta_txt + ", " : "") + mMovie.getBoxOfficeGross();
            }
            if (meta_txt != null) {
                viewHolder.movieMeta.setText(meta_txt);
                viewHolder.movieMeta.setVisibility(View.VISIBLE);
            } else {
                viewHolder.movieMeta.setVisibility(View.GONE);
            }

            // Rating type 0 shows the flix meter, 1 the rt meter, 2 both, each with the friend
            // score, and 3 hides all three; any other value leaves visibility as it was. The
            // remaining forms show both meters and no friend score.
            if (mForm == 0 || mForm == 2 || mForm == 3) {
                switch (movieRatingType) {
                case 0:
                    viewHolder.movieFlixScore.setVisibility(View.VISIBLE);
                    viewHolder.movieRtScore.setVisibility(View.GONE);
                    viewHolder.movieFriendScore.setVisibility(View.VISIBLE);
                    setFriendScore(viewHolder.movieFriendScore, activity);
                    setFlixScore(viewHolder);
                    break;
                case 1:
                    viewHolder.movieRtScore.setVisibility(View.VISIBLE);
                    viewHolder.movieFlixScore.setVisibility(View.GONE);
                    viewHolder.movieFriendScore.setVisibility(View.VISIBLE);
                    setFriendScore(viewHolder.movieFriendScore, activity);
                    setRtScore(viewHolder);
                    break;
                case 2:
                    viewHolder.movieRtScore.setVisibility(View.VISIBLE);
                    viewHolder.movieFlixScore.setVisibility(View.VISIBLE);
                    viewHolder.movieFriendScore.setVisibility(View.VISIBLE);
                    setFriendScore(viewHolder.movieFriendScore, activity);
                    setRtScore(viewHolder);
                    setFlixScore(viewHolder);
                    break;
                case 3:
                    viewHolder.movieFlixScore.setVisibility(View.GONE);
                    viewHolder.movieRtScore.setVisibility(View.GONE);
                    viewHolder.movieFriendScore.setVisibility(View.GONE);
                    break;

                }
            } else {
                viewHolder.movieFlixScore.setVisibility(View.VISIBLE);
                viewHolder.movieRtScore.setVisibility(View.VISIBLE);
                setFlixScore(viewHolder);
                setRtScore(viewHolder);
            }

        } else {
            Logger.d("FlxMain", "Bad stuff is happening here...");
        }

        // Filmography rows drop meta and release text last, overriding what the steps above set.
        convertView.setSelected(isSelected());
        if (mIsFilmographyItem) {
            viewHolder.movieMeta.setVisibility(View.GONE);
            viewHolder.movieRelease.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Friend ratings take precedence over want-to-see counts, and only counts above zero are
     * shown; without a session the view is hidden. Each count picks the plural string above 1, so
     * 1 uses the singular and 4 the plural.
     */
    private void setFriendScore(final TextView ratingView, final Context activity) {
        final int ratingType = ElrorixApplication.getMovieRatingType();
        if (AccountManager.instance().hasUserSession()) {
            StringBuilder sb = new StringBuilder();
            final Resources resources = activity.getResources();
            if (mMovie.checkIntProperty("FRIENDS_RATED_COUNT") && mMovie.getIntProperty("FRIENDS_RATED_COUNT") > 0) {
                Drawable scoreIcon = resources.getDrawable(R.drawable.friend_rating_icon);
                scoreIcon.setBounds(0, 0, scoreIcon.getIntrinsicWidth(), scoreIcon.getIntrinsicHeight());
                ratingView.setCompoundDrawables(scoreIcon, null, null, null);
                int friendCount = mMovie.getIntProperty("FRIENDS_RATED_COUNT");
                sb.append(friendCount).append(" ");
                if (friendCount > 1) {
                    sb.append(resources.getString(R.string.ratings));
                } else {
                    sb.append(resources.getString(R.string.rating));
                }
                ratingView.setText(sb.toString());
                ratingView.setVisibility(View.VISIBLE);
            } else if (mMovie.checkIntProperty("FRIENDS_WTS_COUNT") && mMovie.getIntProperty("FRIENDS_WTS_COUNT") > 0) {
                int wtsCount = mMovie.getIntProperty("FRIENDS_WTS_COUNT");
                // An unreleased movie under rating type 0 shows the want-to-see count in brackets
                // with no icon, e.g. "(3 " plus the plural string plus ")"; otherwise the count is
                // shown after the want-to-see icon.
                if (!mIsReleased && ratingType == 0) {
                    ratingView.setCompoundDrawables(null, null, null, null);
                    sb.append("(");
                    sb.append(wtsCount).append(" ");
                    if (wtsCount > 1) {
                        sb.append(resources.getString(R.string.list_summary_helper_wts_m));
                    } else {
                        sb.append(resources.getString(R.string.list_summary_helper_wts_s));
                    }
                    sb.append(")");
                } else {
                    Drawable scoreIcon = resources.getDrawable(R.drawable.want_to_see_icon);
                    scoreIcon.setBounds(0, 0, scoreIcon.getIntrinsicWidth(), scoreIcon.getIntrinsicHeight());
                    ratingView.setCompoundDrawables(scoreIcon, null, null, null);
                    sb.append(wtsCount).append(" ");
                    if (wtsCount > 1) {
                        sb.append(resources.getString(R.string.wts));
                    } else {
                        sb.append(resources.getString(R.string.wt));
                    }
                }
                ratingView.setText(sb.toString());
                ratingView.setVisibility(View.VISIBLE);
            } else {
                ratingView.setVisibility(View.GONE);
            }
        } else {
            ratingView.setVisibility(View.GONE);
        }
    }

    /**
     * Needs mResources and mIsReleased to be set already, since both are read without checks.
     */
    private void setFlixScore(final MovieViewItemHolder vh) {
        if (mMovie.checkIntProperty("popcornScore")) {
            // Hides the meter only when the movie is unreleased and the form is 0, 2 or 3; other
            // forms show it for unreleased movies too.
            if (!(mIsReleased || (mForm != 0 && mForm != 2 && mForm != 3))) {
                vh.movieFlixScore.setVisibility(View.GONE);
                return;
            }
            int popcornScore = mMovie.getIntProperty("popcornScore");
            // Scores under 60 count as spilled, so 59 gets the spilled icon and 60 the splatted
            // one, once released.
            boolean isSpilled = popcornScore < 60;
            if (mFlixScore == null) {
                // Form 1 appends a released or coming-soon string, e.g. 72 becomes "72" plus that
                // string; other forms show "72%".
                if (mForm != 1) {
                    mFlixScore = popcornScore + "%";
                } else {
                    String allMovieReleased = mResources.getString(R.string.elrorix_score_rev_all_movie_released);
                    String allMovieReleaseSoon = mResources.getString(R.string.elrorix_score_rev_all_movie_coming_soon);

                    mFlixScore = popcornScore + (mIsReleased ? allMovieReleased : allMovieReleaseSoon);
                }
            }
            vh.movieFlixScore.setText(mFlixScore);
            // Unreleased movies always get the want-to-see icon, whatever the score.
            int flixScoreDrawableId = mIsReleased ? (isSpilled ? R.drawable.ic_score_spilled : R.drawable.ic_score_splatted) : R.drawable.ic_score_want_to_see;
            Drawable scoreIcon = mResources.getDrawable(flixScoreDrawableId);
            scoreIcon.setBounds(0, 0, scoreIcon.getIntrinsicWidth(), scoreIcon.getIntrinsicHeight());
            vh.movieFlixScore.setCompoundDrawables(scoreIcon, null, null, null);
        } else {
            vh.movieFlixScore.setVisibility(View.GONE);
            if (vh.movieFlixScoreLayout != null) {
                vh.movieFlixScoreLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shown when the score is at least 60, the movie is not featured, or the form is 2 or 3; a
     * featured movie scoring 45 in form 0 or 1 hides the meter.
     */
    private void setRtScore(final MovieViewItemHolder vh) {
        if (mMovie.checkIntProperty("rottenTomatoes")) {
            int rtScore = mMovie.getIntProperty("rottenTomatoes");
            if (rtScore >= 60 || !mMovie.isFeatured() || mForm == 2 || mForm == 3) {
                Drawable scoreIcon;
                // Below 60 gets the rotten icon; 60 and above gets the certified fresh icon when
                // isCertifiedFresh is true, otherwise the fresh icon.
                if (rtScore < 60) {
                    scoreIcon = mResources.getDrawable(R.drawable.ic_score_small_rotten);
                } else {
                    scoreIcon = mResources.getDrawable(mMovie.isCertifiedFresh() ? R.drawable.ic_score_certified_fresh : R.drawable.ic_score_fresh);
                }
                scoreIcon.setBounds(0, 0, scoreIcon.getIntrinsicWidth(), scoreIcon.getIntrinsicHeight());
                vh.movieRtScore.setCompoundDrawables(scoreIcon, null, null, null);
                // An empty cached string also counts as not yet built; form 1 appends a suffix
                // string instead of "%".
                if (mRtScore == null || mRtScore.equals("")) {
                    if (mForm != 1) {
                        mRtScore = rtScore + "%";
                    } else {
                        mRtScore = rtScore + mResources.getString(R.string.elrorix_score_rev_interested);
                    }
                }
                vh.movieRtScore.setText(mRtScore);
            } else {
                vh.movieRtScore.setVisibility(View.GONE);
            }
        } else {
            vh.movieRtScore.setVisibility(View.GONE);
            if (vh.movieRtScoreLayout != null) {
                vh.movieRtScoreLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the star value of the movie's own self review, or 0 when no movie is set.
     */
    public double getMovieRating() {
        if (mMovie == null) {
            return 0;
        }
        SelfReview myReview = mMovie.getSelfReview();
        return myReview.getStars();
    }

    /**
     * Compares exact doubles: 0 hides the badge, 5.5 shows the want-to-see badge, 6 the seen-it
     * badge, and any other value the star badge. Rows whose layout has no badge view, or a null
     * holder, are left alone.
     */
    public void setMovieRating(MovieViewItemHolder viewHolder, double stars, Context context) {
        if (viewHolder != null) {
            if (viewHolder.movieBadge != null) {
                if (stars == 0) {
                    viewHolder.movieBadge.setVisibility(View.GONE);
                } else {
                    if (stars == 5.5) {
                        viewHolder.movieBadge.setVisibility(View.VISIBLE);
                        viewHolder.movieBadge.setImageResource(R.drawable.mini_want_to_see);
                        viewHolder.movieBadge.setContentDescription(context.getString(R.string.accessibility_card_rating_want_to_see));
                    } else if (stars == 6) {
                        viewHolder.movieBadge.setVisibility(View.VISIBLE);
                        viewHolder.movieBadge.setImageResource(R.drawable.mini_seen_it);
                        viewHolder.movieBadge.setContentDescription(context.getString(R.string.accessibility_card_rating_seen_it));
                    } else {
                        viewHolder.movieBadge.setVisibility(View.VISIBLE);
                        viewHolder.movieBadge.setImageResource(R.drawable.mini_rating_star);
                        viewHolder.movieBadge.setContentDescription(context.getString(2131230915));
                    }
                }
            }
        }
    }

    /**
     * The poster is always bound; the play icon is handled only outside form 1 and when the layout
     * has one.
     */
    private void setThumbnailTrailer(final MovieViewItemHolder viewHolder, final Context activity, final boolean isDetailsView) {
        viewHolder.moviePoster.setMovie(mMovie);
        if (mForm != 1 && viewHolder.moviePlayIcon != null) {
            String trailerUrlString = mMovie.getTrailerHigh();
            // The icon shows when the high trailer URL starts with "http" or the movie is
            // collected, but only if mTrailerClick is set; otherwise it is hidden.
            if (((trailerUrlString != null && trailerUrlString.startsWith("http")) || mIsCollected) && mTrailerClick != null) {
                viewHolder.moviePlayIcon.setVisibility(View.VISIBLE);
                viewHolder.moviePlayIcon.setClickable(true);
                // The movie is kept as the icon's tag, so the view passed to mTrailerClick carries
                // it.
                viewHolder.moviePlayIcon.setTag(mMovie);
                viewHolder.moviePlayIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the trailer-from-poster event before handing the click to
                        // mTrailerClick.
                        DiWrap.elrorixComponent(activity).quickActionTracker().onTrailerFromPoster();
                        mTrailerClick.onClick(v);
                    }
                });
            } else {
                viewHolder.moviePlayIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Property keys whose values are shown as release date text in the release line.
     */
    private static final String THEATER_RELEASE_DATE = "theaterReleaseDate";
    private static final String THEATER_RERELEASE_DATE = "theaterRereleaseDate";

    /**
     * Holds the looked-up child views of one row plus the movie last bound to it; which view
     * fields are filled depends on the form, and movieId drives the same-movie shortcut in
     * getView.
     */
    public class MovieViewItemHolder {
        public Movie movie = null;
        public SelfReview movieReview = null;
        long movieId;
        ImageView movieBadge;
        ImageView moviePlayIcon;
        PosterView moviePoster;
        TextView movieTitle, movieRelease, movieMeta, movieActors;
        LinearLayout movieFlixScoreLayout, movieRtScoreLayout;
        TextView movieRtScore, movieFlixScore, movieDownloadStatus, movieFriendScore;
    }

    /**
     * An Android Message handler for updating the MovieView (LVI)
     * 
     */
    public static class LviMovieViewUpdateHandler extends Handler {
        /**
         * Must be set through setView before any message arrives, because handleMessage uses it
         * without a check.
         */
        private View view;

        public void setView(View view) {
            this.view = view;
        }

        @Override
        public void handleMessage(Message msg) {
            // update the visual state of the view
            view.invalidate();
        }
    }
}
