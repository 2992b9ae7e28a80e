/*
 * Hosts the video clip list screen and shows the movie's title in the action bar.
 */
package com.elrorix.android.activity.phone;

import android.content.Intent;
import android.os.Bundle;

import com.elrorix.android.activity.common.DecoratedActionBarFragmentActivity;

import net.elrorix.android.R;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.model.Movie;

public class MovieVideoClipListFragmentActivity extends DecoratedActionBarFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_fragment);
        Intent intent = getIntent();
        // A missing extra defaults to 0. The title is taken from the movie returned by the static
        // lookup.
        final long movieId = intent.getLongExtra("net.elrorix.android.EXTRA_MOVIE_ID", 0);
        Movie m = MovieDao.getMovie(movieId);
        setActionBarTitle(m.getTitle());
    }

}
