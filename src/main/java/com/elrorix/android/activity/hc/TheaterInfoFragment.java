/*
 * Builds the list-item screen for one theater: a header, phone, map and (in some locales) Yelp
 * panels, a date picker, and the theater's showtimes grouped by movie. The theater id comes from
 * the fragment arguments. onCreateView loads the theater and its address text, and onResume
 * schedules a load task on the host Main activity's page timer. That task fetches showtimes for
 * the app's current showtimes date, rebuilds mDataHolder and then messages mUpdateHandler so the
 * list redraws. A DAO failure goes to retryLogic, and retryAction reschedules the load with a
 * longer delay.
 */
package com.elrorix.android.activity.hc;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.LocationFacade;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.Divider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TimerTask;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.data.TheaterDao;
import net.elrorix.android.lvi.LviAdapter;
import net.elrorix.android.lvi.LviDatePanel;
import net.elrorix.android.lvi.LviFooter;
import net.elrorix.android.lvi.LviIconPanel;
import net.elrorix.android.lvi.LviMessagePanel;
import net.elrorix.android.lvi.LviMovie;
import net.elrorix.android.lvi.LviPageHeaderTheaterInfo;
import net.elrorix.android.lvi.LviShowtimes;
import net.elrorix.android.lvi.LviSubHeader;
import net.elrorix.android.lvi.LviWrapper;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Showtimes;
import net.elrorix.android.model.Theater;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TheaterInfoFragment extends LviFragment {
    /**
     * Read from the arguments both in onCreateView and, when the theater is missing or invalid,
     * again inside the load task.
     */
    private long mTheaterId;
    private Theater mTheater;
    /**
     * Two-line address label built by makeTheaterAddressString and shown in the map panel.
     */
    private String mTheaterAddressString;
    /**
     * Keys are movie ids and values are that movie's showtimes at this theater; replaced on every
     * load.
     */
    private HashMap<Long, ArrayList<Showtimes>> mShowtimesByMovieHash;
    /**
     * Filled by the load task with one Movie per key of mShowtimesByMovieHash; nothing else in
     * this class reads it.
     */
    private ArrayList<Movie> mMovieProtectionReference;

    /**
     * The bundle must carry the theater id extra, because both onCreateView and the load task read
     * it from getArguments().
     */
    public static TheaterInfoFragment newInstance(Bundle bundle) {
        TheaterInfoFragment tif = new TheaterInfoFragment();
        tif.setArguments(bundle);
        return tif;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // getLong yields 0 when the extra is absent, and the load task's getId() <= 0 check then
        // makes it try to load the theater again.
        mTheaterId = this.getArguments().getLong("net.elrorix.android.EXTRA_THEATER_ID");
        mTheater = TheaterDao.getTheater(mTheaterId);
        makeTheaterAddressString();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPage();
        // The load runs on the timer thread, not the UI thread, so the finished list reaches the
        // screen only through mUpdateHandler.
        this.ScheduleLoadItemsTask(100);
    }

    /**
     * Each call creates a fresh TimerTask. It is scheduled only while the activity exists, is not
     * finishing and has a page timer; otherwise the call does nothing and no load happens.
     */
    private synchronized void ScheduleLoadItemsTask(long delay) {
        TimerTask loadMoviesTask = new TimerTask() {
            @Override
            public void run() {
                Main main = (Main) TheaterInfoFragment.this.getActivity();
                // The task can fire after the fragment has been detached or is being removed, so
                // it bails out before touching DAOs or views.
                if (main == null || TheaterInfoFragment.this.isRemoving()) {
                    return;
                }
                Logger.d("FlxMain", "TheaterInfoFragment.ScheduleLoadItemsTask.run mTheaterId:" + mTheaterId);
                try {
                    // Covers the case where onCreateView did not produce a theater with a positive
                    // id.
                    if (TheaterInfoFragment.this.mTheater == null || TheaterInfoFragment.this.mTheater.getId() <= 0) {
                        TheaterInfoFragment.this.mTheaterId = TheaterInfoFragment.this.getArguments().getLong("net.elrorix.android.EXTRA_THEATER_ID");
                        TheaterInfoFragment.this.mTheater = TheaterDao.getTheater(TheaterInfoFragment.this.mTheaterId);
                        TheaterInfoFragment.this.makeTheaterAddressString();
                    }
                    TheaterInfoFragment.this.mShowtimesByMovieHash = TheaterDao.findShowtimesByTheater(ElrorixApplication.getShowtimesDate(), TheaterInfoFragment.this.mTheaterId);
                    Logger.d("FlxMain", "TheaterInfoFragment.ScheduleLoadItemsTask.run() mShowtimesByMovieHash.size:" + TheaterInfoFragment.this.mShowtimesByMovieHash.size());
                    // Hold references to the Movie objects of the listed showtimes
                    TheaterInfoFragment.this.mMovieProtectionReference = new ArrayList<Movie>();
                    for (Long l : mShowtimesByMovieHash.keySet()) {
                        mMovieProtectionReference.add(MovieDao.getMovie(l));
                    }
                    // The list is fully rebuilt before the handler message is sent, so the redraw
                    // never sees a half-built list.
                    TheaterInfoFragment.this.setTheaterInfoLviList();
                    TheaterInfoFragment.this.mUpdateHandler.sendEmptyMessage(0);
                } catch (DaoException de) {
                    Logger.e("FlxMain", "TheaterInfoFragment.ScheduleLoadItemsTask DaoException", de);
                    // The superclass decides whether and when to retry; a retry comes back through
                    // retryAction.
                    TheaterInfoFragment.this.retryLogic(de);
                } finally {
                    // The finally block runs on success and on DAO failure, so a visible loading
                    // dialog is always asked to close (message 1) through the activity's handler.
                    if (main != null && main.mLoadingDialog != null && main.mLoadingDialog.isShowing()) {
                        main.mRemoveDialogHandler.sendEmptyMessage(1);
                    }
                }
            }
        };
        Main main = (Main) this.getActivity();
        if (main != null && !main.isFinishing() && main.mPageTimer != null)
            main.mPageTimer.schedule(loadMoviesTask, delay);
    }

    @Override
    protected void retryAction() {
        // A retry waits 1000 ms, compared with 100 ms for the first load from onResume.
        ScheduleLoadItemsTask(1000);
    }

    /**
     * Clears mDataHolder and re-adds rows in a fixed order. mTheater must be non-null here,
     * because its properties are read without a check.
     */
    private void setTheaterInfoLviList() {
        Main main = (Main) this.getActivity();
        if (main == null || this.isRemoving()) {
            return;
        }
        Logger.d("FlxMain", "TheaterInfoFragment.setPopularLviList ");
        mDataHolder.clear();
        LviPageHeaderTheaterInfo lviPageHeaderTheaterInfo = new LviPageHeaderTheaterInfo();
        lviPageHeaderTheaterInfo.mTheater = mTheater;
        lviPageHeaderTheaterInfo.mTitle = mTheater.getProperty("name");
        lviPageHeaderTheaterInfo.mStarTheaterClick = getStarTheaterClickListener();
        this.mDataHolder.add(lviPageHeaderTheaterInfo);
        LviIconPanel lviIconPanel = new LviIconPanel();
        lviIconPanel.mLabel = mTheater.getProperty("phone");
        lviIconPanel.mDrawableResource = R.drawable.iconbox_phone;
        lviIconPanel.mOnClickListener = mCallTheaterListener;
        mDataHolder.add(lviIconPanel);
        LviIconPanel lviIconPanel2 = new LviIconPanel();
        lviIconPanel2.mLabel = mTheaterAddressString;
        lviIconPanel2.mDrawableResource = R.drawable.iconbox_map;
        lviIconPanel2.mOnClickListener = mMapTheaterListener;
        mDataHolder.add(lviIconPanel2);
        // The Yelp panel is added only for the US, Canada, UK and French locales.
        if (LocationFacade.isUsLocale() || LocationFacade.isCanadaLocale() || LocationFacade.isUkLocale() || LocationFacade.isFrenchLocale()) {
            LviIconPanel lviIconPanel3 = new LviIconPanel();
            lviIconPanel3.mLabel = this.getResources().getString(R.string.label_yelp);
            lviIconPanel3.mDrawableResource = R.drawable.iconbox_yelp;
            lviIconPanel3.mOnClickListener = mYelpTheaterListener;
            mDataHolder.add(lviIconPanel3);
        }
        LviDatePanel lviDatePanel = new LviDatePanel();
        lviDatePanel.mOnClickListener = ((Main) this.getActivity()).getDateSelectOnClickListener();
        mDataHolder.add(lviDatePanel);
        LviSubHeader subHead = new LviSubHeader();
        subHead.mTitle = getResources().getString(R.string.label_showtimes);
        mDataHolder.add(subHead);

        // A null map gets the error message panel. An empty map gets the no-showtimes message and
        // no footer.
        if (mShowtimesByMovieHash != null) {
            Logger.v("FlxMain", "TheaterInfoList.LoadMoviesTask mShowtimesHash, size:" + mShowtimesByMovieHash.size());
            if (mShowtimesByMovieHash.size() == 0) {
                LviMessagePanel lviMessagePanel = new LviMessagePanel();
                lviMessagePanel.mMessage = getString(R.string.label_no_showtimes_found);
                mDataHolder.add(lviMessagePanel);
            } else {
                HashMap<Long, ArrayList<Showtimes>> tempShowtimesByMovieHash = mShowtimesByMovieHash;
                if (tempShowtimesByMovieHash != null) {
                    Set<Long> showtimesMovieIdList = tempShowtimesByMovieHash.keySet();
                    for (Long movieId : showtimesMovieIdList) {
                        // Each movie gets a divider, then its movie row, then one row per
                        // showtime. Movies come in HashMap key order, not sorted.
                        mDataHolder.add(LviWrapper.convertToLvi(new Divider(main), LviAdapter.LviType.DIVIDER));
                        LviMovie lviMovie = new LviMovie();
                        lviMovie.mMovie = MovieDao.getMovie(movieId);
                        lviMovie.mTrailerClick = getTrailerOnClickListener();
                        mDataHolder.add(lviMovie);
                        ArrayList<Showtimes> showtimesList = tempShowtimesByMovieHash.get(movieId);
                        int size = showtimesList.size();
                        // Each showtime row carries its index and the list size. For 3 showtimes
                        // the rows get positions 0, 1 and 2, each with size 3, so a row can tell
                        // whether it is first or last.
                        for (int n = 0; n < size; n++) {
                            Showtimes showtimes = showtimesList.get(n);
                            LviShowtimes lviShowtimes = new LviShowtimes();
                            lviShowtimes.mTheater = mTheater;
                            lviShowtimes.mShowtimesListSize = size;
                            lviShowtimes.mShowtimePosition = n;
                            lviShowtimes.mShowtimes = showtimes;
                            lviShowtimes.mBuyClick = getShowtimesClickListener();
                            mDataHolder.add(lviShowtimes);
                        }
                    }
                }
                // The footer is added only when at least one movie was listed.
                LviFooter footer = new LviFooter();
                mDataHolder.add(footer);
            }
        } else {
            LviMessagePanel lviMessagePanel = new LviMessagePanel();
            lviMessagePanel.mMessage = "Network Error Occured";
            mDataHolder.add(lviMessagePanel);
        }
    }

    /**
     * In the French locale the search location is built from street and city plus the country
     * name. Other locales use the stored full address property.
     */
    private static String getAddressForYelp(Theater t) {
        if (LocationFacade.isFrenchLocale())
            return t.getProperty("street") + ", " + t.getProperty("city") + ", France";
        else
            return t.getProperty("address");
    }

    /**
     * Example: street "1 Main St", city "Springfield", state "IL", zip "62701" gives "1 Main
     * St\nSpringfield, IL 62701".
     */
    private void makeTheaterAddressString() {
        mTheaterAddressString = mTheater.getProperty("street") + "\n" + mTheater.getProperty("city") + ", " + mTheater.getProperty("state") + " " + mTheater.getProperty("zip");
    }

    public OnClickListener mMapTheaterListener = new OnClickListener() {
        public void onClick(View v) {
            Intent callIntent = new Intent(Intent.ACTION_VIEW);
            // Fields are joined with '+' and the spaces inside them are replaced too, so "1 Main
            // St" becomes "1+Main+St". The geo:0,0?q= form asks the map app to search by that
            // text, not by coordinates.
            String query = mTheater.getProperty("street") + "+" + mTheater.getProperty("city") + "+" + mTheater.getProperty("state") + "+" + mTheater.getProperty("zip");
            query = query.replaceAll(" ", "+");
            callIntent.setData(Uri.parse("geo:0,0?q=" + query));
            Trackers.instance().track("/theaters/info/map", "query:" + query);
            // When no app handles the intent, the tap is only logged.
            try {
                ((Main) TheaterInfoFragment.this.getActivity()).startActivity(callIntent);
            } catch (ActivityNotFoundException e) {
                Logger.w("FlxMain", "Intent not found", e);
            }
        }
    };

    public OnClickListener mCallTheaterListener = new OnClickListener() {
        public void onClick(View v) {
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // With no phone property the tap does nothing.
            if (mTheater.checkProperty("phone")) {
                String number = mTheater.getProperty("phone");
                // Numbers containing this word have it replaced by a fixed digit string ending in
                // '#'. All other numbers have their letters mapped to keypad digits.
                if (number.contains("FANDANGO")) {
                    number = number.replaceAll("FANDANGO", "3263264#");
                } else {
                    number = PhoneNumberUtils.convertKeypadLettersToDigits(number);
                }
                callIntent.setData(Uri.parse("tel:" + number));
                try {
                    ((Main) TheaterInfoFragment.this.getActivity()).startActivity(callIntent);
                } catch (ActivityNotFoundException e) {
                    Logger.w("FlxMain", "Intent not found", e);
                }
            }
        }
    };

    public OnClickListener mYelpTheaterListener = new OnClickListener() {
        public void onClick(View v) {
            String uriString = null;
            try {
                // The location is URL-encoded as UTF-8 before it is appended as the search
                // location parameter.
                uriString = "http://lite.yelp.com/search?inboundsrc=elrorix&cflt=restaurants&rflt=all&sortby=composite&find_loc=" + URLEncoder.encode(getAddressForYelp(mTheater), "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // Only the city is sent with the tracking event, not the full address.
            Trackers.instance().track("/theaters/info/yelp", "Yelp city:" + mTheater.getProperty("city"));
            Intent yelpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
            try {
                ((Main) TheaterInfoFragment.this.getActivity()).startActivity(yelpIntent);
            } catch (ActivityNotFoundException e) {
                Logger.w("FlxMain", "Intent not found", e);
            }
        }
    };

    /**
     * Fixed id for this fragment type; it does not depend on any instance state.
     */
    public static int getFlixFragId() {
        return 105;
    }

    @Override
    public void trackPage() {
        // If the theater has not been loaded, string concatenation makes the tracked label end in
        // "null".
        String theaterName = null;
        if (this.mTheater != null) {
            theaterName = mTheater.getProperty("name");
        }
        Trackers.instance().track("/theater/info", "Theater Info - " + theaterName);
    }
}
