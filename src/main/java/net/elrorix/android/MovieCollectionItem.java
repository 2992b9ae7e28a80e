/*
 * A list row view that shows one movie or locker title: its poster, title, an optional user
 * rating, an optional score badge, and for locker titles the rental, viewing and download state.
 * Callers bind it through one of the load methods. load(Movie,int,int,Handler) does the actual
 * binding, and load(LockerRight) adds the locker fields after first binding the right's asset. The
 * right field is shared with progressHandler, which redraws the download progress when messages
 * arrive. reset clears both movie and right, so a recycled row is rebound from scratch.
 */
package net.elrorix.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrorix.android.net.DownloadHelper;
import com.elrorix.android.utils.F;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ResourceHelper;
import com.elrorix.android.utils.VersionedViewHelper;
import com.elrorix.android.view.PosterView;

import net.elrorix.android.model.LockerRight;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.SelfReview;

public class MovieCollectionItem extends RelativeLayout {
    private final Context context;
    private PosterView poster;
    private ImageView corner;
    private ProgressBar downloadProgress;
    private TextView title;
    private TextView rentalExpiration;
    private TextView downloadStatus;
    private TextView viewingStatus;
    private ImageView rating;
    private TextView rtScore;

    private Movie movie;
    private LockerRight right;

    /** Redraws the download state of the loaded right; the download monitors post here. */
    public final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (right != null) {
                setDownloadStatus();
            }
        }
    };

    public MovieCollectionItem(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    private void initialize() {
        // Inflates the row layout into this view itself, so the findViewById lookups below resolve
        // against it and must run after the inflate.
        View.inflate(context, R.layout.item_collection_movie, this);
        // Uses the theme's selectableItemBackground so the row shows touch feedback.
        VersionedViewHelper.setBackgroundDrawable(this, new ResourceHelper(context).getStyledAttributesDrawable(android.support.design.R.attr.selectableItemBackground));
        poster = (PosterView) findViewById(R.id.poster);
        corner = (ImageView) findViewById(R.id.corner);
        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        title = (TextView) findViewById(R.id.title);
        rentalExpiration = (TextView) findViewById(R.id.rental_expiration);
        downloadStatus = (TextView) findViewById(R.id.download_status);
        viewingStatus = (TextView) findViewById(R.id.viewing_status);
        rating = (ImageView) findViewById(R.id.rating);
        rtScore = (TextView) findViewById(R.id.rt_score);
    }

    /**
     * Does a full rebind when nothing was shown, when the new movie is null, or when the ids
     * differ. For the same id it only swaps the object and refreshes the poster and rating,
     * keeping the title, status texts and score badge as they are. sortType 2 shows the score
     * badge; movieType 2 shows the user's own star rating.
     */
    public void load(Movie movie, int movieType, int sortType, Handler handler) {
        if (this.movie == null || movie == null || this.movie.getId() != movie.getId()) {
            this.movie = movie;
            // Hides any progress bar left from an earlier locker binding; load(LockerRight) shows
            // it again while a download runs.
            downloadProgress.setVisibility(View.GONE);
            if (movie == null) {
                // A null movie shows a filler poster and empty text; the status views become
                // INVISIBLE, so they keep their space.
                poster.setImageResource(R.drawable.filler_poster_masked);
                title.setText("");
                rentalExpiration.setVisibility(View.GONE);
                downloadStatus.setVisibility(View.INVISIBLE);
                viewingStatus.setVisibility(View.INVISIBLE);
                rating.setVisibility(View.GONE);
            } else {
                setMoviePoster(handler);
                title.setText(movie.getTitle());
                // Status texts start hidden; only load(LockerRight) fills them.
                rentalExpiration.setVisibility(View.GONE);
                downloadStatus.setVisibility(View.GONE);
                viewingStatus.setVisibility(View.GONE);
                setMovieRating(movieType);
            }
            createRtScoreView(movie, sortType);
        } else {
            Logger.d("FlxMain", "MovieCollectionItem.load same movie " + movie.getId());
            this.movie = movie;
            setMoviePoster(handler);
            setMovieRating(movieType);
        }
    }

    /** Forgets what the item shows, so the next load rebinds it fully. */
    public void reset() {
        movie = null;
        // Clearing right also makes progressHandler ignore later progress messages.
        right = null;
    }

    public void load(Movie movie, int movieType) {
        load(movie, movieType, 0, null);
    }

    /** Shows a locker title with its rental and viewing periods and its download state. */
    public void load(LockerRight right) {
        // right is set before the asset load so progressHandler can redraw from it. The asset load
        // passes movieType and sortType 0, which hides both the rating and the score badge.
        this.right = right;
        load(right.getAsset(), 0);
        // The right's own title replaces the asset title set by the load above.
        title.setText(right.getTitle());
        setText(rentalExpiration, right.getRentalExpirationString(false));
        setText(viewingStatus, right.getViewingExpirationString());
        setDownloadStatus();
    }

    /**
     * Needs right to be non-null. While a download runs, the bar shows the downloaded share of the
     * total size as a percentage: 250 of 1000 bytes gives 25. A total of zero or less shows 0
     * instead of dividing by zero. Otherwise the bar hides, and the text shows the completed size
     * for a downloaded title or is hidden when there is nothing to show.
     */
    private void setDownloadStatus() {
        if (DownloadHelper.isMovieDownloadInProgress(right.rightId)) {
            long total = right.getDownloadAssetSizeRaw();
            downloadProgress.setMax(100);
            downloadProgress.setProgress(total > 0 ? (int) (100 * DownloadHelper.findDownloadedMovieSize(right.rightId) / total) : 0);
            downloadProgress.setVisibility(View.VISIBLE);
            setText(downloadStatus, DownloadHelper.getMovieDownloadProgress(right));
        } else {
            downloadProgress.setVisibility(View.GONE);
            setText(downloadStatus, DownloadHelper.isDownloaded(right)
                    ? context.getString(R.string.download_completed, right.getDownloadedAssetSize()) : null);
        }
    }

    /**
     * A null text hides the view with GONE, so callers pass null to drop a line from the row.
     */
    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    private void setMoviePoster(Handler handler) {
        poster.setMovie(movie);
    }

    /**
     * Only movieType 2 shows a rating. A non-zero star value picks the icon at index stars times
     * two, so 3.5 stars gives index 7. Zero stars leaves the space INVISIBLE, and other types
     * remove the view with GONE.
     */
    private void setMovieRating(int movieType) {
        if (movieType == 2) {
            SelfReview userMovieReview = movie.getSelfReview();
            if (userMovieReview.getStars() != 0) {
                rating.setImageResource(F.RATING_SMALL_R[(int) (userMovieReview.getStars() * 2)]);
                rating.setVisibility(View.VISIBLE);
            } else {
                rating.setVisibility(View.INVISIBLE);
            }
        } else {
            rating.setVisibility(View.GONE);
        }
    }

    /**
     * Only sortType 2 shows the badge. When the movie has a rottenTomatoes int property, its icon
     * is drawn left of the text, so 87 shows as 87%. Without the property the badge is INVISIBLE
     * and keeps its place; other sort types use GONE.
     */
    private void createRtScoreView(Movie movie, int sortType) {
        if (sortType == 2) {
            if (movie.checkIntProperty("rottenTomatoes")) {
                Drawable tomatoIcon = getResources().getDrawable(movie.getTomatometerIconId());
                int tomatoScore = movie.getIntProperty("rottenTomatoes");
                // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds
                // are set to its intrinsic size first.
                tomatoIcon.setBounds(0, 0, tomatoIcon.getIntrinsicWidth(), tomatoIcon.getIntrinsicHeight());
                rtScore.setCompoundDrawables(tomatoIcon, null, null, null);
                rtScore.setText(tomatoScore + "%");
                rtScore.setVisibility(View.VISIBLE);
            } else {
                rtScore.setVisibility(View.INVISIBLE);
            }
        } else {
            rtScore.setVisibility(View.GONE);
        }
    }
}
