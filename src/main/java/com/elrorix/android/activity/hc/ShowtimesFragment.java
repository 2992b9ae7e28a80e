/*
 * Shows the theaters playing one movie, with that movie's showtimes for the chosen date, as list
 * rows. onCreate loads the movie from the id in its arguments. onResume schedules a timer task
 * that looks up theaters near the current location, or else the user's saved location, then
 * rebuilds mDataHolder and posts to mUpdateHandler for the main thread. Without either location
 * only a warning row is shown, and clicking it opens settings. Failed lookups go to the inherited
 * retryLogic, and retryAction reschedules the load after one second.
 */
package com.elrorix.android.activity.hc;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.gp.GooglePlayHelper;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.Divider;
import com.elrorix.android.view.MessageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.MovieMapPage;
import net.elrorix.android.R;
import net.elrorix.android.Starter;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.data.TheaterDao;
import net.elrorix.android.lvi.LviAdapter;
import net.elrorix.android.lvi.LviDatePanel;
import net.elrorix.android.lvi.LviFooter;
import net.elrorix.android.lvi.LviIconPanel;
import net.elrorix.android.lvi.LviLocationPanel;
import net.elrorix.android.lvi.LviMessagePanel;
import net.elrorix.android.lvi.LviMovie;
import net.elrorix.android.lvi.LviShowtimes;
import net.elrorix.android.lvi.LviSubHeader;
import net.elrorix.android.lvi.LviTheater;
import net.elrorix.android.lvi.LviWrapper;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Showtimes;
import net.elrorix.android.model.Theater;

@TargetApi(11)
public class ShowtimesFragment extends LviFragment {

    private Movie mMovie;
    /**
     * Replaced by each lookup on the timer thread, then read by setShowtimesLviList on that same
     * thread.
     */
    private List<Theater> mTheaterList = new ArrayList<Theater>();

    public static ShowtimesFragment newInstance(final Bundle bundle) {
        final ShowtimesFragment sf = new ShowtimesFragment();
        sf.setArguments(bundle);
        return sf;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        // Bundle.getLong yields 0 when the extra is absent.
        final long movieId = getArguments().getLong("net.elrorix.android.EXTRA_MOVIE_ID");
        mMovie = MovieDao.getMovie(movieId);
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPage();
        // The page is tracked on every resume, before the load, which starts after 100 ms.
        ScheduleLoadItemsTask(100);
    }

    /**
     * Schedules a new <code>TimerTask</code> that loads the theaters showing
     * the movie near the current or user location and rebuilds the list.
     */
    private synchronized void ScheduleLoadItemsTask(long delay) {
        final TimerTask loadMoviesTask = new TimerTask() {
            @Override
            public void run() {
                final Main main = (Main) getActivity();
                if (main == null || isRemoving()) { // if there's no more
                                                    // mainActivity return
                    return; // immediately
                }
                Logger.d("FlxMain", "ShowtimesPage.ScheduleLoadItemsTask.run");
                try {
                    // The favorites map is handed to each lookup along with the date and movie id.
                    final HashMap<String, Boolean> favTheatersMap = ElrorixApplication.getFavoriteTheatersList();
                    // The device's current location wins over the user's saved one.
                    if (ElrorixApplication.isCurrentLocationAvailable()) {
                        mTheaterList = TheaterDao.findTheatersByMovieLocation(
                                ElrorixApplication.getCurrentLatitude(),
                                ElrorixApplication.getCurrentLongitude(),
                                ElrorixApplication.getShowtimesDate(), mMovie.getId(), favTheatersMap);
                    } else if (ElrorixApplication.isUserLocationAvailable()) {
                        mTheaterList = TheaterDao.findTheatersByMovieLocation(ElrorixApplication.getUserLatitude(),
                                ElrorixApplication.getUserLongitude(), ElrorixApplication.getShowtimesDate(),
                                mMovie.getId(), favTheatersMap);
                    } else {
                        MessageView messageView = new MessageView(getActivity());
                        messageView.load(messagePanelClickListener, getResources().getString(
                                R.string.set_location_theaters), MessageView.MessageType.WARN);
                        // Replaces all rows with the single warning row; the return skips the
                        // theater list.
                        mDataHolder.clear();
                        mDataHolder.add(0, LviWrapper.convertToLvi(messageView, LviAdapter.LviType.MESSAGEVIEW));
                        mUpdateHandler.sendEmptyMessage(0);
                        return;
                    }
                    setShowtimesLviList();
                    // tell the main thread to update the LVI
                    mUpdateHandler.sendEmptyMessage(0);
                } catch (DaoException de) {
                    // Loading the theaters failed
                    Logger.e("FlxMain", "ShowtimesPage.ScheduleLoadItemsTask.run DaoException", de);
                    // Hands the failure to the inherited retry handling; retryAction below is the
                    // hook that reloads.
                    retryLogic(de);
                }
            }
        };

        Main main = (Main) getActivity();
        // Scheduling is skipped when the activity is gone or finishing, or has no page timer.
        if (main == null || main.isFinishing()) {
            // Do nothing
        } else {
            if (main.mPageTimer == null) {
                // Do nothing
            } else {
                main.mPageTimer.schedule(loadMoviesTask, delay);
            }
        }
    }

    @Override
    protected void retryAction() {
        ScheduleLoadItemsTask(1000L);
    }

    private View.OnClickListener messagePanelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Starter.launchSettings(getActivity());
        }
    };

    /**
     * Rows are built in this order: movie header, location panel, date panel, an optional map row
     * and the showtimes subheader. Each theater then gets a divider, its theater row and its
     * showtimes rows, and a footer closes the list. With no theaters, a message row replaces all
     * of these.
     */
    private void setShowtimesLviList() {
        Logger.d("FlxMain", "ShowtimesPage.setShowtimesLviList ");
        mDataHolder.clear();

        final LviMovie lviMovie = new LviMovie(1);
        lviMovie.mMovie = mMovie;
        mDataHolder.add(lviMovie);

        final LviLocationPanel lviLocationPanel = new LviLocationPanel();
        mDataHolder.add(lviLocationPanel);

        final LviDatePanel lviDatePanel = new LviDatePanel();

        // The date panel's click is supplied by the activity.
        lviDatePanel.mOnClickListener = ((Main) getActivity()).getDateSelectOnClickListener();

        mDataHolder.add(lviDatePanel);
        // The theater map entry is added only where Google Maps is available.
        if (GooglePlayHelper.hasGoogleMaps(getActivity())) {
            LviIconPanel lviIconPanel = new LviIconPanel();
            lviIconPanel.mLabel = getResources().getString(R.string.map_theaters);
            lviIconPanel.mOnClickListener = mTheaterMapOnClickListener;
            mDataHolder.add(lviIconPanel);
        }

        final LviSubHeader subHead = new LviSubHeader();
        subHead.mTitle = getResources().getString(R.string.label_showtimes);
        mDataHolder.add(subHead);

        if (mTheaterList.size() > 0) {
            for (Theater theater : mTheaterList) {
                mDataHolder.add(LviWrapper.convertToLvi(new Divider(getActivity()), LviAdapter.LviType.DIVIDER));
                final LviTheater lviTheater = new LviTheater(theater, getTheaterClickListener());
                lviTheater.mTheater = theater;
                lviTheater.mTheaterClick = getTheaterClickListener();
                mDataHolder.add(lviTheater);
                // Looks up this movie's showtimes at the theater for the app-wide showtimes date.
                final ArrayList<Showtimes> showtimesList = theater.getShowtimesListByMovieHash(ElrorixApplication.getShowtimesDate())
                        .get(mMovie.getId());
                // A theater with no showtimes for the movie still gets one showtimes row with null
                // showtimes.
                if (showtimesList == null || showtimesList.isEmpty()) {
                    final LviShowtimes lviShowtimes = new LviShowtimes();
                    lviShowtimes.mTheater = theater;
                    lviShowtimes.mShowtimes = null;
                    mDataHolder.add(lviShowtimes);
                } else {
                    final int showtimesListSize = showtimesList.size();
                    for (int n = 0; n < showtimesListSize; n++) {
                        final Showtimes showtimes = showtimesList.get(n);
                        final LviShowtimes lviShowtimes = new LviShowtimes();
                        lviShowtimes.mTheater = theater;
                        // Each row knows its index and the list size; three showtimes give
                        // positions 0, 1 and 2, each with size 3.
                        lviShowtimes.mShowtimesListSize = showtimesListSize;
                        lviShowtimes.mShowtimePosition = n;
                        lviShowtimes.mShowtimes = showtimes;
                        lviShowtimes.mBuyClick = getShowtimesClickListener();
                        mDataHolder.add(lviShowtimes);
                    }
                }
            }
            final LviFooter footer = new LviFooter();
            mDataHolder.add(footer);
        } else {
            final LviMessagePanel lviMessagePanel = new LviMessagePanel();
            lviMessagePanel.mMessage = getResources().getString(R.string.label_no_showtimes_found);
            mDataHolder.add(lviMessagePanel);
        }
    }

    private View.OnClickListener mTheaterMapOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Passes the movie id and its display fields to the map page.
            Intent mapIntent = new Intent(getActivity(), MovieMapPage.class);
            mapIntent.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", mMovie.getId());
            mapIntent.putExtra("MOVIE_THUMBNAIL", mMovie.thumbnailSoftBitmap.get());
            mapIntent.putExtra("title", mMovie.getProperty("title"));
            mapIntent.putExtra("runningTime", mMovie.getProperty("runningTime"));
            mapIntent.putExtra("MOVIE_ACTORS_SHORT", mMovie.getProperty("MOVIE_ACTORS_SHORT"));
            mapIntent.putExtra("mpaa", mMovie.getProperty("mpaa"));
            mapIntent.putExtra("popcornScore", mMovie.getIntProperty("popcornScore"));
            mapIntent.putExtra("rottenTomatoes", mMovie.getIntProperty("rottenTomatoes"));
            startActivity(mapIntent);
        }
    };

    public static int getFlixFragId() {
        return 101;
    }

    @Override
    public void trackPage() {
        // Needs mMovie, which onCreate sets before the first resume.
        Trackers.instance().track("/showtimes", "Showtimes - " + mMovie.getTitle());
    }
}
