/*
 * Shows ticket details for one movie at one theater. It reads the theater id, movie id and
 * showtimes title from the fragment arguments, looks up both records through the DAOs, and on
 * resume fills in the text fields and poster. If the theater has no showtimes cached for the
 * app-wide showtimes date, a TimerTask on the hosting Main activity's mPageTimer fetches them off
 * the UI thread. Either way, control ends in postShowtimesLoadHandler, which builds one clickable
 * row per listing; tapping a row opens that listing's ticket URL in a browser. Three Handlers
 * carry results and dialog changes from the timer thread back to the thread that created the
 * fragment.
 */
package com.elrorix.android.activity.hc;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.Starter;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.data.TheaterDao;
import net.elrorix.android.model.Listing;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Showtimes;
import net.elrorix.android.model.Theater;

@TargetApi(11)
public class TicketInfoFragment extends ElrorixFragment implements View.OnClickListener {

    /**
     * Ids passed to Main.showDialog and removeDialog; onCreateDialog maps each id to the dialog it
     * builds.
     */
    public static final int DIALOGKEY_LOADING_SHOWTIMES = 1;
    public static final int DIALOGKEY_NETWORKFAIL = 2;

    private ImageView mPosterView;
    private Movie mMovie;
    private long mMovieId;
    private String mShowtimesTitle;
    private Theater mTheater;
    private long mTheaterId;
    private LinearLayout mListingLayout;
    private LinearLayout mListingPastLayout;
    /**
     * Counts consecutive failed showtime loads. It is reset to 0 after a successful load and when
     * the user presses Retry.
     */
    private int mNetworkTrys = 0;
    private ProgressDialog mLoadingShowtimesDialog;
    private Bundle mExtras;
    private LayoutInflater mLayoutInflater;
    private RelativeLayout mShowElapsedShowtimesPanel;

    /**
     * The bundle must carry "id" (theater), "MOVIE_ID" and "SHOWTIMES_TITLE", because onCreateView
     * reads all three from it.
     */
    public static TicketInfoFragment newInstance(Bundle bundle) {
        TicketInfoFragment tf = new TicketInfoFragment();
        tf.setArguments(bundle);
        return tf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        View view = mLayoutInflater.inflate(R.layout.ticket_info_page, null);
        TextView movieTitle = (TextView)view.findViewById(R.id.ticketinfo_titletext);
        mPosterView = (ImageView)view.findViewById(R.id.ticketinfo_poster);
        // Grab the arguments that identify the theater, movie and showtimes
        mExtras = getArguments();
        mTheaterId = mExtras.getLong("id");
        mMovieId = mExtras.getLong("MOVIE_ID");
        mShowtimesTitle = mExtras.getString("SHOWTIMES_TITLE");
        // Both lookups run once per view creation. The loader task may later replace mTheater with
        // a theater that carries the fetched showtimes.
        mTheater = TheaterDao.getTheater(mTheaterId);
        mMovie = MovieDao.getMovie(mMovieId);
        Logger.d("FlxMain", "TicketInfoPage.onCreate mThaterId:" + mTheaterId + " mMovieId:" + mMovieId + " mShowtimesTitle:" + mShowtimesTitle);
        movieTitle.setText(mShowtimesTitle);
        mListingLayout = (LinearLayout)view.findViewById(R.id.ticketinfo_showtimelist);
        mListingPastLayout = (LinearLayout)view.findViewById(R.id.ticketinfo_showtimepast);
        mShowElapsedShowtimesPanel = (RelativeLayout)view.findViewById(R.id.ticketinfo_showelapsed);
        // The panel uses this fragment as its click listener, and onClick tells it apart from
        // listing rows by its view id.
        mShowElapsedShowtimesPanel.setFocusable(true);
        mShowElapsedShowtimesPanel.setOnClickListener(this);
        return view;
    }

    public void onResume() {
        super.onResume();
        populateDetails();
        trackPage();
        // The check uses the shared showtimes date, so changing that date elsewhere makes the next
        // resume fetch again. With cached showtimes, the handler is messaged directly and no
        // dialog appears.
        if (!mTheater.hasShowtimesForDate(ElrorixApplication.getShowtimesDate())) {
            ScheduleLoadShowtimesTask();
        } else {
            postShowtimesLoadHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Populate the panel with theater name and address, actors, meta and poster.
     */
    private void populateDetails() {
        View view = getView();
        TextView theaterName = (TextView)view.findViewById(R.id.ticketinfo_theatername);
        TextView movieActors = (TextView)view.findViewById(R.id.ticketinfo_actors);
        TextView movieMeta = (TextView)view.findViewById(R.id.ticketinfo_meta);
        TextView theaterAddress = (TextView)view.findViewById(R.id.ticketinfo_theateraddress);
        theaterName.setText(mTheater.getProperty("name"));
        theaterAddress.setText(mTheater.getProperty("address"));
        movieActors.setText(mMovie.getProperty("MOVIE_ACTORS_SHORT"));
        movieMeta.setText(mMovie.getProperty("meta"));
        // A movie without a thumbnail gets the placeholder. Otherwise a null bitmap leaves the
        // image view as it already was.
        if (mMovie.getThumbnailPoster() == null) {
            this.mPosterView.setImageResource(R.drawable.noposter);
        } else {
            Bitmap bitmap = mMovie.getThumbnailBackedProfileBitmap(this.mPosterView);
            if (bitmap != null) {
                this.mPosterView.setImageBitmap(bitmap);
            }
        }
    }

    /*
     * Task for scheduling the loading of movie showtimes.
     */
    private void ScheduleLoadShowtimesTask() {
        // run executes on the timer's thread, so every UI change goes through a Handler message,
        // never directly.
        TimerTask loadShowtimesTask = new TimerTask() {

            @Override
            public void run() {
                Main main = (Main)getActivity();
                // The fragment can be detached or removed during the scheduling delay, so the task
                // quits quietly in that case.
                if (main == null || isRemoving()) {
                    return;
                }
                try {
                    mStartLoadingShowtimesDialogHandler.sendEmptyMessage(0);
                    Logger.d("FlxMain", "TheaterDao.Schedule mMovie.getId():" + mMovieId);
                    // The returned theater holds the showtimes for this movie and date, and
                    // postShowtimesLoadHandler reads them from mTheater.
                    mTheater = TheaterDao.findTheaterByTheaterMoviePair(mTheaterId, mMovieId, ElrorixApplication.getShowtimesDate());
                    Logger.d("FlxMain", "TicketInfoPage.ScheduleLoadShowtimesTask().run() mTheater.getShowtimesHash():" + mTheater.getShowtimesListByMovieHash(ElrorixApplication.getShowtimesDate()));
                    mNetworkTrys = 0;
                    mStopLoadingShowtimesDialogHandler.sendEmptyMessage(0);
                    postShowtimesLoadHandler.sendEmptyMessage(0);
                } catch (DaoException de) {
                    Logger.e("FlxMain", "TicketInfoPage.ScheduleLoadShowtimesTask Exception mNetworkTrys:" + mNetworkTrys, de);
                    // Trace: the counter starts at 0, and failures at 0, 1 and 2 each schedule a
                    // new attempt and then increment it. The fourth consecutive failure, seen with
                    // the counter at 3, only closes the loading dialog, so there are at most four
                    // attempts.
                    if (mNetworkTrys < 3) {
                        ScheduleLoadShowtimesTask();
                        mNetworkTrys++;
                    } else {
                        Logger.d("FlxMain", "TicketInfoPage.ScheduleLoadShowtimesTask SHOW NETWORK ERROR DIALOG");
                        mStopLoadingShowtimesDialogHandler.sendEmptyMessage(0);
                    }
                }
            }
        };
        // With no activity or no timer, nothing is scheduled, and no loading dialog is shown.
        final Main activity = (Main)getActivity();
        if (activity != null && activity.mPageTimer != null) {
            activity.mPageTimer.schedule(loadShowtimesTask, 100);
        }
    }

    /**
     * Builds the dialog for a given id. The progress dialog is kept in mLoadingShowtimesDialog so
     * the start and stop handlers can check whether it is showing.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOGKEY_LOADING_SHOWTIMES:
                mLoadingShowtimesDialog = new ProgressDialog(getActivity());
                mLoadingShowtimesDialog.setMessage(getResources().getString(R.string.loading));
                mLoadingShowtimesDialog.setIndeterminate(true);
                // Cancelable, so the user can dismiss the spinner with Back while the fetch
                // continues.
                mLoadingShowtimesDialog.setCancelable(true);
                dialog = mLoadingShowtimesDialog;
                break;
            case DIALOGKEY_NETWORKFAIL:
                dialog = new AlertDialog.Builder(getActivity())
                        .setMessage(
                                "The network connection failed. Press Retry to make another attempt.")
                        .setTitle("Network Error")
                        .setCancelable(false)
                        .setPositiveButton("Retry",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The counter is reset so that the new load gets the full
                                        // set of retries again.
                                        mNetworkTrys = 0;
                                        ScheduleLoadShowtimesTask();
                                    }
                                }).setNegativeButton(getResources().getString(R.string.label_cancel), null).create();
                break;
        }
        return dialog;
    }

    /**
     * Each Handler is created in a field initializer, so it is bound to the Looper of the thread
     * that constructs the fragment. The timer thread only sends empty messages to it.
     */
    private Handler mStartLoadingShowtimesDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Main main = (Main)TicketInfoFragment.this.getActivity();
            if (main == null || isRemoving()) {
                return;
            }
            // Skips showing the dialog while an earlier instance is still visible.
            if (mLoadingShowtimesDialog == null || !mLoadingShowtimesDialog.isShowing()) {
                if (main != null && !main.isFinishing()) {
                    main.showDialog(DIALOGKEY_LOADING_SHOWTIMES);
                }
            }
        }
    };

    private Handler mStopLoadingShowtimesDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Main main = (Main)TicketInfoFragment.this.getActivity();
            if (main == null || isRemoving()) {
                return;
            }

            // The dialog is removed only if it was created and is showing. A stop message that
            // arrives with no dialog does nothing.
            if (mLoadingShowtimesDialog != null) {
                if (mLoadingShowtimesDialog.isShowing()) {
                    if (main != null && !main.isFinishing()) {
                        main.removeDialog(DIALOGKEY_LOADING_SHOWTIMES);
                    }
                }
            }
        }
    };

    private Handler postShowtimesLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Main main = (Main)getActivity();
            if (main == null || isRemoving()) {
                return;
            }
            Logger.d("FlxMain", "TicketInfoPage.postShowtimesLoadHandler");
            View view = getView();
            Showtimes showtimes = null;
            // Showtimes are grouped per movie id. Among that movie's entries, the loop keeps the
            // last one whose title equals mShowtimesTitle.
            HashMap<Long, ArrayList<Showtimes>> showtimesHash = mTheater.getShowtimesListByMovieHash(ElrorixApplication.getShowtimesDate());
            ArrayList<Showtimes> showtimesArray = showtimesHash.get(mMovieId);
            for (Showtimes zeShowtimes : showtimesArray) {
                if (zeShowtimes.mMovieTitle.contentEquals(mShowtimesTitle)) {
                    showtimes = zeShowtimes;
                }
            }
            Logger.d("FlxMain", "TicketInfoPage.postShowtimesLoadHandler showtimes:" + showtimes);
            Drawable ticketIcon = main.getResources().getDrawable(R.drawable.button_buy);
            // setCompoundDrawables uses whatever bounds the drawable already has, so the intrinsic
            // bounds are set once here. This single drawable is then shared by every row.
            ticketIcon.setBounds(0, 0, ticketIcon.getIntrinsicWidth(), ticketIcon.getIntrinsicHeight());
            // The handler runs on every resume, so both containers are emptied first to avoid
            // duplicated rows.
            mListingLayout.removeAllViews();
            mListingPastLayout.removeAllViews();
            TextView displayDate = (TextView)view.findViewById(R.id.ticketinfo_showelapsed_sub);
            // For example, three listings give the text "3 showtimes total".
            displayDate.setText(showtimes.mListings.size() + " showtimes total");
            Logger.d("FlxMain", "TicketInfoPage.postShowtimesLoadHandler showtimes.mListings:" + showtimes.mListings);
            for (Listing listing : showtimes.mListings) {
                TextView childListing = new TextView(main);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The tag stores the Listing so that onClick can read its ticketUrl back from the
                // tapped view.
                childListing.setTag(listing);
                childListing.setLayoutParams(layoutParams);
                childListing.setGravity(Gravity.CENTER_VERTICAL);
                childListing.setText(listing.getDisplayTimeDate());
                childListing.setTextAppearance(getActivity(), R.style.TextNormal);
                childListing.setBackgroundResource(R.drawable.bgpanel_active_topdiv);
                childListing.setCompoundDrawablePadding(10);
                childListing.setCompoundDrawables(null, null, ticketIcon, null);
                childListing.setPadding(30, 20, 20, 20);
                childListing.setOnClickListener(TicketInfoFragment.this);
                mListingLayout.addView(childListing);
            }
            if (mListingPastLayout.getChildCount() == 0) {
                // hide if no elapsed listings
                mShowElapsedShowtimesPanel.setVisibility(View.GONE);
            } else {
                mShowElapsedShowtimesPanel.setVisibility(View.VISIBLE);
            }
        }
    };

    public void onClick(View v) {
        // The exact-class test matches only the plain TextView rows built in the handler. The
        // panel is a RelativeLayout, so it falls through to the id check.
        if (v.getClass() == TextView.class) {
            Listing l = (Listing)v.getTag();
            Starter.launchBrowser(l.ticketUrl, getActivity());
        } else if (v.getId() == R.id.ticketinfo_showelapsed) {
            // Expand the remaining showtimes and hide the pusher panel.
            mListingPastLayout.setVisibility(View.VISIBLE);
            mShowElapsedShowtimesPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void trackPage() {
        Trackers.instance().track("/tickets/info", "TicketInfoPage");
    }

    public static int getFlixFragId(){
        return 105;
    }
}
