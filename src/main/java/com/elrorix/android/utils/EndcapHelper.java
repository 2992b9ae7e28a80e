/*
 * Decides whether a trailer launch should queue further trailers and builds that queue. Its
 * settings come from the post-trailer experiments. onTrailerClick gathers the trailer-bearing
 * movies from a list of rows, starting at the clicked movie and wrapping around, then launches the
 * trailer screen with this object attached. As a Parcelable it sends the queue as movie ids and
 * rebuilds it from MovieDao, so writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.elrorix.android.utils;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.elrorix.android.di.ExperimentsComponent;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.Starter;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.lvi.Lvi;
import net.elrorix.android.lvi.LviMovie;
import net.elrorix.android.lvi.LviMovieCard;
import net.elrorix.android.model.Movie;

public class EndcapHelper implements Parcelable {
    public static final Creator<EndcapHelper> CREATOR = new Creator<EndcapHelper>() {

        @Override
        public EndcapHelper createFromParcel(Parcel source) {
            return new EndcapHelper(source);
        }

        @Override
        public EndcapHelper[] newArray(int size) {
            return new EndcapHelper[size];
        }
    };

    /**
     * Caps the queue length. A value of zero in NextTrailer mode turns the feature off.
     */
    private int mNextTrailerCount = -1;

    private PostTrailerModes mPostTrailerMode;
    private ArrayList<Movie> mMovieList = null;

    private int mIncrementCount = 0;

    public enum PostTrailerModes {
        Off, NextTrailer
    };

    private EndcapHelper(Parcel in) {
        // The mode is read back by ordinal, so reordering PostTrailerModes changes how a written
        // parcel reads.
        mPostTrailerMode = PostTrailerModes.values()[in.readInt()];
        mNextTrailerCount = in.readInt();
        long[] movieIds = in.createLongArray();
        mMovieList = new ArrayList<Movie>(movieIds.length);
        for (long id : movieIds) {
            // Movies are fetched again by id rather than carried in the parcel.
            mMovieList.add(MovieDao.getMovie(id));
        }
        mIncrementCount = in.readInt();
    }

    public EndcapHelper(ExperimentsComponent experiments) {
        mPostTrailerMode = experiments.postTrailer().getValue();
        mNextTrailerCount = experiments.postTrailerCount().getValue().intValue();
    }

    public EndcapHelper(ExperimentsComponent experiments, List<?> lviList, Movie movie) {
        this(experiments);
        populateMovieList(lviList, movie);
    }

    public PostTrailerModes getPostTrailerMode() {
        return mPostTrailerMode;
    }

    public boolean onTrailerClick(Activity activity, List<Lvi> lviList,
            Movie movie, boolean forResult) {
        // && binds tighter than ||, so the feature is off either in Off mode or in NextTrailer
        // mode with a count of zero.
        if (mPostTrailerMode == PostTrailerModes.Off
                || mPostTrailerMode == PostTrailerModes.NextTrailer
                && mNextTrailerCount == 0) {
            // feature is disabled
            return false;
        }

        // generate list of movies for next trailer execution
        populateMovieList(lviList, movie);

        if (forResult) {
            // forResult selects the launch that passes request code 10100.
            Starter.launchTrailerForResult(movie, activity, 10100, this);
        } else {
            Starter.launchTrailer(movie, activity, this);
        }

        return true;
    }

    /**
     * mMovieList stays as it was when the list is empty or holds no movie with a trailer.
     */
    private void populateMovieList(List<?> lviList, Movie movie) {
        if (lviList == null || lviList.size() == 0) {
            return;
        }

        ArrayList<Movie> allMovies = new ArrayList<Movie>();
        for (Object lvi : lviList) {
            Movie thisMovie = null;
            if (lvi instanceof LviMovie) {
                thisMovie = ((LviMovie) lvi).mMovie;
            } else if (lvi instanceof LviMovieCard) {
                thisMovie = ((LviMovieCard) lvi).getMovie();
            } else if (lvi instanceof Movie) {
                thisMovie = (Movie) lvi;
            }

            if (thisMovie == null || !thisMovie.hasTrailer()) {
                continue;
            }

            allMovies.add(thisMovie);
        }

        if (allMovies.size() == 0) {
            return;
        }

        // indexOf relies on Movie.equals.
        int curPos = allMovies.indexOf(movie);

        if (curPos < 0) { // if not found use first movie
            curPos = 0;
        }

        // e.g. trailers A, B, C, D with C clicked and a count of 3 give C, D, A. A count of 10
        // wraps back to C, stops and gives C, D, A, B. When the clicked movie is missing, the
        // queue starts at A and can repeat until the count is reached, e.g. A, B, A.
        mMovieList = new ArrayList<Movie>(allMovies.size());
        do {
            Movie thisMovie = allMovies.get(curPos);

            if (mMovieList.size() > 0 && thisMovie.equals(movie)) {
                return;
            }

            mMovieList.add(thisMovie);

            if (++curPos >= allMovies.size()) { // increment but rollover
                curPos = 0;
            }
        } while (mMovieList.size() < mNextTrailerCount);
    }

    public ArrayList<Movie> getMovieList() {
        // Fewer than two movies means nothing follows the clicked one, so null is returned.
        return mMovieList != null && mMovieList.size() >= 2 ? mMovieList : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPostTrailerMode.ordinal());
        dest.writeInt(mNextTrailerCount);

        if (mMovieList == null) {
            // A null list is replaced so that an empty id array is written. getMovieList still
            // returns null for it.
            mMovieList = new ArrayList<Movie>();
        }

        long[] movieIds = new long[mMovieList.size()];
        for (int i = 0; i < mMovieList.size(); i++) {
            movieIds[i] = mMovieList.get(i).getId();
        }

        dest.writeLongArray(movieIds);
        dest.writeInt(mIncrementCount);
    }
}
