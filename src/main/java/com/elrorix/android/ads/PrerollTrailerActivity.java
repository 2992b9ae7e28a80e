package com.elrorix.android.ads;

import android.content.Intent;
import android.os.Bundle;

import com.elrorix.android.activity.common.DecoratedFragmentActivity;
import com.elrorix.android.utils.F;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.video.LegacyMovieTrailer;
import com.elrorix.android.video.MovieTrailer;

import net.elrorix.android.data.MovieDao;
import net.elrorix.android.model.Movie;

/**
 * Pass-through activity that forwards its extras to the trailer player and then always finishes,
 * returning its intent as the result.
 */
public class PrerollTrailerActivity extends DecoratedFragmentActivity {

    private Movie mMovie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            final long movieId =
                    extras.getLong("net.elrorix.android.EXTRA_MOVIE_ID");
            // If the id extra is absent, getLong returns 0, and that id is looked up as is.
            mMovie = MovieDao.getMovie(movieId);
        }

        startMovieTrailer();
    }

    private void startMovieTrailer() {
        Logger.d("FlxAd", "PrerollTrailerActivity.startMovieTrailer");
        if (mMovie != null && mMovie.hasTrailer()) {

            final Class<?> trailerClass = getTrailerClass();
            final Intent i = new Intent(this, trailerClass);
            // Copies every extra, including the movie id, so the player receives the same request.
            i.replaceExtras(getIntent().getExtras());
            startActivity(i);
        }
        // Finishes even when no trailer starts, so this page never stays on screen. A caller that
        // started it for a result gets the request back, movie id included.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /*
     * Amazon builds use the legacy trailer player.
     */
    private Class<?> getTrailerClass() {
        return F.IS_AMAZON_BUILD ? LegacyMovieTrailer.class
                : MovieTrailer.class;
    }
}
