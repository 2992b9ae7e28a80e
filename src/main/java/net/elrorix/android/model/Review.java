package net.elrorix.android.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elrorix.android.di.DiWrap;

import net.elrorix.android.R;
import net.elrorix.android.data.MovieDao;

/**
 * A review of one movie. type is 0 for a critic, 1 for a user and 2 for a friend. Stars run in
 * half steps from 0.5 to 5; 5.5 marks want to see and 6.0 not interested, 0 means none.
 * Critic reviews carry source, url and a 0-100 score instead of stars.
 */
public class Review {
    public static final double WANT_TO_SEE = 5.5;
    public static final double NOT_INTERESTED = 6.0;

    protected long movieId;
    public double stars;
    public String comment;
    public int type;
    public long userId;
    public String name;
    public String mugUrl;
    public Bitmap mugBitmap;
    public String source;
    public String url;
    public int score;

    public Review() {
    }

    public Review(long movieId) {
        this.movieId = movieId;
    }

    public long getMovieId() {
        return movieId;
    }

    /**
     * The shared cached Movie for this review's movie id.
     */
    public Movie getMovie() {
        return MovieDao.getMovie(movieId);
    }

    public boolean isWantToSee() {
        return stars == WANT_TO_SEE;
    }

    public boolean isNotInterested() {
        return stars == NOT_INTERESTED;
    }

    /**
     * The string resource describing what the reviewer did: wants to see, or rated.
     */
    public int getActionId() {
        return isWantToSee() ? R.string.wants_to : R.string.rated;
    }

    /**
     * Returns the reviewer's picture when it is already loaded. Otherwise starts loading mugUrl
     * into the view and returns null.
     */
    public Bitmap getReviewerBitmap(ImageView view) {
        if (mugBitmap == null && mugUrl != null && view != null) {
            DiWrap.elrorixComponent(view.getContext()).imageWrapper().loadInto(mugUrl, view);
        }
        return mugBitmap;
    }
}
