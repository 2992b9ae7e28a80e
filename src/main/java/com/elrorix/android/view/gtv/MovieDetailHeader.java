/*
 * Fills the header of a movie detail screen: cast, rating and runtime, synopsis, critic and
 * audience score rows, and a poster with a mirrored reflection below it. initialize inflates the
 * layout and caches the child views, and load must run before any data shows. The poster comes
 * from the LockerRight when one is given, otherwise from the Movie. A nested handler puts the
 * bitmap on the poster view and a reflection of it on a second view.
 */
package com.elrorix.android.view.gtv;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrorix.android.activity.ImageViewHandler;
import com.elrorix.android.utils.BitmapHelper;
import com.elrorix.android.utils.StringHelper;

import net.elrorix.android.R;
import net.elrorix.android.model.LockerRight;
import net.elrorix.android.model.Movie;

public class MovieDetailHeader extends RelativeLayout {

    private final Context context;

    private TextView cast;
    private TextView mpaaRuntime;
    private TextView synopsis;
    private TextView tomatometerScore;
    private TextView audienceScore;

    private ImageView tomatometerIcon;
    private ImageView audienceIcon;
    private ImageView poster;
    private ImageView reflection;

    private LinearLayout tomatometerLayout;
    private LinearLayout audienceLayout;

    public MovieDetailHeader(final Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public MovieDetailHeader(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public MovieDetailHeader(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    /**
     * Every constructor runs this. load uses every field looked up here, so these ids must exist
     * in the movie_detail_header layout.
     */
    private void initialize() {
        View.inflate(context, R.layout.movie_detail_header, this);
        cast = (TextView) findViewById(R.id.cast);
        mpaaRuntime = (TextView) findViewById(R.id.mpaa_runtime);
        synopsis = (TextView) findViewById(R.id.synopsis);
        tomatometerLayout = (LinearLayout) findViewById(R.id.tomatometer);
        tomatometerIcon = (ImageView) findViewById(R.id.tomatometer_icon);
        tomatometerScore = (TextView) findViewById(R.id.tomatometer_score);
        audienceLayout = (LinearLayout) findViewById(R.id.audience);
        audienceIcon = (ImageView) findViewById(R.id.audience_icon);
        audienceScore = (TextView) findViewById(R.id.audience_score);
        poster = (ImageView) findViewById(R.id.poster);
        reflection = (ImageView) findViewById(R.id.poster_reflection);
    }

    public void load(final Movie movie, final LockerRight right) {
        cast.setText(movie.getCastShort());
        mpaaRuntime.setText(movie.getMpaaRuntime());

        // A tomatometer of -1 or lower hides the whole critic row, while 0 and up are shown.
        // Example: 85 with 120 reviews becomes 85, the percent string, a space, then the
        // review-count string with 120 formatted by StringHelper.
        if (movie.getTomatometer() > -1) {
            tomatometerScore.setText(movie.getTomatometer() + context.getString(R.string.percent_critic_liked) + " "
                    + context.getString(R.string.num_reviews, StringHelper.formatInt(movie.getNumCriticReviews())));

            // A fresh movie keeps the layout's default icon; only a non-fresh one is switched to
            // rotten.
            if (!movie.isFresh()) {
                tomatometerIcon.setImageResource(R.drawable.icon_rotten_md);
            }
        } else {
            tomatometerLayout.setVisibility(View.GONE);
        }

        final int popcornScore = movie.getAudienceScore();
        // Unlike the tomatometer, an audience score of 0 also hides its row.
        if (popcornScore > 0) {
            // Released picks both the wording (percent_user_liked versus percent_user_wts) and
            // whether the icon changes; an unreleased movie keeps the default icon.
            final boolean userReleased = movie.isReleased();
            audienceScore.setText(popcornScore
                    + context.getString(userReleased ? R.string.percent_user_liked : R.string.percent_user_wts) + " "
                    + context.getString(R.string.num_ratings, StringHelper.formatInt(movie.getNumUserRatings())));

            if (userReleased) {
                audienceIcon.setImageResource(movie.isSpilled() ? R.drawable.icon_spilled_md
                        : R.drawable.icon_popcorn_md);
            }
        } else {
            audienceLayout.setVisibility(View.GONE);
        }

        synopsis.setText(movie.getSynopsis());

        // Both branches do the same work and differ only in which object supplies the poster URL
        // and bitmap; a LockerRight wins over the Movie.
        if (right != null) {
            final String posterUrl = right.getDetailPoster();
            if (posterUrl == null) {
                poster.setImageResource(R.drawable.noposter);
            } else {
                // The handler is passed to getDetailBitmap. When that call returns a bitmap at
                // once, it is pushed through the same handler here as a message whose obj is the
                // bitmap, so the poster and the reflection are set by one path.
                final ImageViewHandler handler = new ReflectedImageViewHandler(poster, posterUrl, reflection);
                final Bitmap bitmap = right.getDetailBitmap(handler);
                if (bitmap != null) {
                    handler.handleMessage(Message.obtain(null, 0, bitmap));
                }
            }
        } else {
            final String posterUrl = movie.getDetailPoster();
            if (posterUrl == null) {
                poster.setImageResource(R.drawable.noposter);
            } else {
                final ImageViewHandler handler = new ReflectedImageViewHandler(poster, posterUrl, reflection);
                final Bitmap bitmap = movie.getDetailBitmap(handler);
                if (bitmap != null) {
                    handler.handleMessage(Message.obtain(null, 0, bitmap));
                }
            }
        }
    }

    /**
     * After the base class handles the message for the poster view, the bitmap in msg.obj is
     * mirrored by BitmapHelper and shown in the reflection view; a null obj leaves the reflection
     * untouched.
     */
    private static class ReflectedImageViewHandler extends ImageViewHandler {
        private final ImageView reflectionView;

        public ReflectedImageViewHandler(final ImageView posterView, final String imageUrl,
                final ImageView reflectionView) {
            super(posterView, imageUrl);
            this.reflectionView = reflectionView;
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final Bitmap bitmap = (Bitmap) msg.obj;
            if (bitmap != null) {
                reflectionView.setImageBitmap(BitmapHelper.createReflection(bitmap));
            }
        }
    }
}
