/*
 * Lists one movie's video clips with dividers between them, and plays the clip the user taps.
 * onCreate reads the movie id and looks up the movie. onFetchData loads its details if they are
 * not yet parsed. onCreatePresentation turns the clips into rows in mDataHolder. onItemClick maps
 * a tapped position back to a clip through mData.
 */
package com.elrorix.android.activity.phone;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elrorix.android.activity.common.StandardLviFragment;
import com.elrorix.android.analytics.TrackerBuilder;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.Logger;

import java.util.ArrayList;

import net.elrorix.android.Starter;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.lvi.Lvi;
import net.elrorix.android.lvi.LviAdapter;
import net.elrorix.android.lvi.LviDivider;
import net.elrorix.android.lvi.LviMovieVideoClip;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.MovieVideoClip;

public class MovieVideoClipListFragment extends StandardLviFragment implements AdapterView.OnItemClickListener {

    private long mMovieId;
    private Movie mMovie;
    private ArrayList<MovieVideoClip> mVideoClips;
    private MovieDao mMovieDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment arguments take precedence; the host activity's intent extras are used only when
        // there are none.
        Bundle extras = null;
        if (getArguments() != null) {
            extras = getArguments();
        } else {
            extras = getActivity().getIntent().getExtras();
        }
        
        mMovieDao = DiWrap.elrorixComponent(this).apis().movie();
        if (extras != null) {
            mMovieId = extras.getLong("net.elrorix.android.EXTRA_MOVIE_ID");
            // The initial movie comes from the static lookup; the mMovieDao instance is used only
            // for the detail fetch in onFetchData.
            mMovie = MovieDao.getMovie(mMovieId);
        } else {
            Logger.e("FlxMain", "Missing the bundle extras... ");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mListView.setOnItemClickListener(this);
        // The screen-view event includes the movie title, so mMovie must have been found in
        // onCreate.
        components().gaTracker().trackCustomScreenView(
                "/more-videos",
                "More Videos - " + mMovie.getTitle(),
                TrackerBuilder.movie(mMovie));
        checkState();
    }
    
    @Override
    protected void onFetchData() {
        // Already-parsed clips are reused; otherwise details are fetched, and on DaoException the
        // earlier mMovie is kept.
        if (mMovie.isDetailsApiParsed()) {
            mVideoClips = mMovie.mVideoClips;
        } else {
            try {
                mMovie = mMovieDao.getMovieDetail(mMovieId);
            } catch (DaoException de) {
                Logger.e("FlxMain", "MovieVideoClipListFragment.onFetchData error", de);
            }
            mVideoClips = mMovie.mVideoClips;
        }
    }
    
    @Override
    protected void onCreatePresentation() {
        // With no clips nothing is added and the base presentation step is skipped.
        if (mVideoClips != null && mVideoClips.size() != 0) {
            for (MovieVideoClip mvc : mVideoClips) {
                mDataHolder.add(new LviMovieVideoClip(mvc));
                // A divider follows each clip, so list positions alternate between clip and
                // divider.
                mDataHolder.add(new LviDivider());
            }
            super.onCreatePresentation();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Lvi lvi = mData.get(position);
        // Only clip rows launch playback; taps on dividers are ignored.
        if (lvi.getItemViewType() == LviAdapter.LviType.MOVIE_CLIP) {
            LviMovieVideoClip lviClip = (LviMovieVideoClip) lvi;
            Starter.launchVideoClip(lviClip.mVideoClip, getActivity());
        }
    }
}
