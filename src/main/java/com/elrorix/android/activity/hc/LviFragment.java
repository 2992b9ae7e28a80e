/*
 * Backs a tablet list page: rows are prepared into a holding list, then copied into the list the
 * adapter shows when mUpdateHandler gets a message. Click listeners for movies, trailers,
 * theaters, showtimes, favorite stars and actors are built once each on first request and shared
 * by every row that asks for them. Each listener reads what it needs from the tapped row or from
 * the view's tag, puts it into an Intent's extras and hands that to Main.startFragment, which
 * turns the extras into the new fragment's arguments. Subclasses fill mDataHolder and send the
 * message.
 */
package com.elrorix.android.activity.hc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.elrorix.android.activity.phone.ActorFragment;

import java.util.ArrayList;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.Starter;
import net.elrorix.android.lvi.Lvi;
import net.elrorix.android.lvi.LviAdapter;
import net.elrorix.android.lvi.LviMovie;
import net.elrorix.android.lvi.LviShowtimes;
import net.elrorix.android.lvi.LviTheater;
import net.elrorix.android.model.Actor;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Theater;

/**
 * A tablet page made of a list of list view items. The rows are staged in mDataHolder off the main
 * thread and shown through mUpdateHandler; the listeners open what a row names in Main's content
 * pane, a movie row by default.
 */
public abstract class LviFragment extends ElrorixFragment {

    /**
     * Built in onCreateView, so it is null before the view exists.
     */
    protected ListView mListView;
    /** The rows the adapter shows; changed on the main thread only. */
    protected final ArrayList<Lvi> mData = new ArrayList<Lvi>();
    /** The next rows; they show once mUpdateHandler moves them into mData. */
    protected final ArrayList<Lvi> mDataHolder = new ArrayList<Lvi>();
    /**
     * Built over mData, so a change to mData shows only after notifyDataSetChanged.
     */
    protected LviListFragmentAdapter mLviListFragmentAdapter;
    /** The position of the row whose content was opened last. */
    protected int mLastListPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the view to the container itself.
        View view = inflater.inflate(R.layout.lvi_page, container, false);
        mListView = (ListView) view.findViewById(R.id.lvi_listview);
        mListView.setDividerHeight(0);
        // Row taps default to the movie listener; a subclass can set another listener on mListView
        // after calling this.
        mListView.setOnItemClickListener(getMovieItemClickListener());
        mLviListFragmentAdapter = new LviListFragmentAdapter((Main) getActivity(), mData);
        mListView.setAdapter(mLviListFragmentAdapter);
        return view;
    }

    /**
     * Created without a looper, so it runs on the thread that constructs the fragment; subclasses
     * post here so the swap into mData happens on that thread.
     */
    protected final Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops the update once the fragment has left its activity or is being removed. An
            // empty holder also leaves the current rows on screen instead of blanking the list.
            if (getActivity() != null && !isRemoving() && !mDataHolder.isEmpty()) {
                // Replaces the shown rows wholesale and then empties the holder, so a second
                // message with nothing newly staged changes nothing.
                mData.clear();
                mData.addAll(mDataHolder);
                mDataHolder.clear();
                mLviListFragmentAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The classes opened here are not sections, so Main pushes each one on top of the content
     * stack and Back pops it.
     */
    private void open(Intent intent, Class<?> fragmentClass) {
        ((Main) getActivity()).startFragment(intent, fragmentClass);
    }

    private AdapterView.OnItemClickListener mMovieItemClickListener;
    private View.OnClickListener mTrailerClick;
    private View.OnClickListener mTheaterClickListener;
    private View.OnClickListener mShowtimesClickListener;
    private View.OnClickListener mStarTheaterClickListener;
    private View.OnClickListener mActorClickListener;

    /** A movie row opens the movie's details. */
    protected synchronized AdapterView.OnItemClickListener getMovieItemClickListener() {
        // Created on first use and then reused; synchronized so two callers cannot build two
        // listeners.
        if (mMovieItemClickListener == null) {
            mMovieItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The position indexes mData, which matches the adapter's rows because both
                    // share that list.
                    Lvi lvi = mData.get(position);
                    // Only movie rows with a loaded movie react; taps on other row types or empty
                    // movie rows do nothing.
                    if (lvi.getItemViewType() == LviAdapter.LviType.MOVIE && ((LviMovie) lvi).mMovie != null) {
                        Intent intent = new Intent();
                        intent.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", ((LviMovie) lvi).mMovie.getId());
                        open(intent, MovieDetailsFragment.class);
                    }
                }
            };
        }
        return mMovieItemClickListener;
    }

    /** The play button on a poster, tagged with its Movie, plays the trailer. */
    protected synchronized View.OnClickListener getTrailerOnClickListener() {
        if (mTrailerClick == null) {
            mTrailerClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button must carry its Movie as its tag; an untagged button or a movie
                    // without a trailer does nothing.
                    Movie movie = (Movie) v.getTag();
                    if (movie != null && movie.hasTrailer()) {
                        // The result is delivered to the activity under request code 10100, not to
                        // this fragment.
                        Starter.launchTrailerForResult(movie, getActivity(), 10100);
                    }
                }
            };
        }
        return mTrailerClick;
    }

    /** A theater row opens the theater's info and showtimes. */
    protected synchronized View.OnClickListener getTheaterClickListener() {
        if (mTheaterClickListener == null) {
            mTheaterClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The instanceof check skips views tagged with something else and a null tag.
                    if (view.getTag() instanceof LviTheater.TheaterItemHolder) {
                        Intent intent = new Intent();
                        intent.putExtra("net.elrorix.android.EXTRA_THEATER_ID",
                                ((LviTheater.TheaterItemHolder) view.getTag()).theater.getId());
                        open(intent, TheaterInfoFragment.class);
                    }
                }
            };
        }
        return mTheaterClickListener;
    }

    /** A movie's showtimes at a theater open its ticket info. */
    protected synchronized View.OnClickListener getShowtimesClickListener() {
        if (mShowtimesClickListener == null) {
            mShowtimesClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null tag is ignored; a tag of any other type than LviShowtimes would fail
                    // the cast.
                    LviShowtimes lviShowtimes = (LviShowtimes) view.getTag();
                    if (lviShowtimes != null) {
                        Intent intent = new Intent();
                        // These three keys become TicketInfoFragment's arguments: the movie id,
                        // the theater id under "id", and the movie title.
                        intent.putExtra("MOVIE_ID", lviShowtimes.mShowtimes.mMovieId);
                        intent.putExtra("id", lviShowtimes.mTheater.getId());
                        intent.putExtra("SHOWTIMES_TITLE", lviShowtimes.mShowtimes.mMovieTitle);
                        open(intent, TicketInfoFragment.class);
                    }
                }
            };
        }
        return mShowtimesClickListener;
    }

    /** The star check box of a theater, tagged with its Theater, keeps it among the favorites. */
    protected synchronized View.OnClickListener getStarTheaterClickListener() {
        if (mStarTheaterClickListener == null) {
            mStarTheaterClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Theater theater = (Theater) v.getTag();
                    if (theater != null) {
                        // By the time onClick runs the box has already toggled, so isChecked is
                        // the new state: checked adds the theater, unchecked removes it.
                        if (((CheckBox) v).isChecked()) {
                            // Favorites are kept by id as a decimal string, e.g. theater id 42 is
                            // stored as "42".
                            ElrorixApplication.addFavoriteTheater(Long.toString(theater.getId()));
                        } else {
                            ElrorixApplication.removeFavoriteTheater(Long.toString(theater.getId()));
                        }
                    }
                }
            };
        }
        return mStarTheaterClickListener;
    }

    /** An actor row, tagged with its Actor, opens the actor's page. */
    protected synchronized View.OnClickListener getActorClickListener() {
        if (mActorClickListener == null) {
            mActorClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row must carry its Actor as the tag; without one the tap does nothing.
                    Actor actor = (Actor) v.getTag();
                    if (actor != null) {
                        Intent intent = new Intent();
                        // ActorFragment receives both the id and the display name as arguments.
                        intent.putExtra("ACTOR_ID", actor.id);
                        intent.putExtra("ACTOR_NAME", actor.name);
                        open(intent, ActorFragment.class);
                    }
                }
            };
        }
        return mActorClickListener;
    }
}
