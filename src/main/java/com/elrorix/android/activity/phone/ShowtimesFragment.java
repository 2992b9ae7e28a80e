/*
 * Shows a movie's showtimes at nearby theaters for one selected date, as a list of row items.
 * onCreate takes the movie and an optional date from the launching intent or saved state, and
 * onFetchData loads the theaters for the current location. setShowtimesLviList then turns that
 * theater list into rows in mDataHolder, and mUpdateHandler copies the holder into mData and
 * refreshes the adapter. The date tabs, location changes, permission results and the release-date
 * link all lead back to invalidateData, and set remakeViews where the header rows must be rebuilt.
 * The same theater list also feeds the share text and the assist content.
 */
package com.elrorix.android.activity.phone;

import android.app.assist.AssistContent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.appcompat.R;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.elrorix.android.activity.common.LviFragment;
import com.elrorix.android.ads.DfpAdHelper;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.gp.GooglePlayHelper;
import com.elrorix.android.utils.DateTimeHelper;
import com.elrorix.android.utils.ErrorMessage;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.PermissionHelper;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.utils.location.LocationControl;
import com.elrorix.android.view.Header;
import com.elrorix.android.view.MessageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Starter;
import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.data.TheaterDao;
import net.elrorix.android.lvi.LviAdapter;
import net.elrorix.android.lvi.LviDateTabs;
import net.elrorix.android.lvi.LviFooter;
import net.elrorix.android.lvi.LviIconPanel;
import net.elrorix.android.lvi.LviLocationPanel;
import net.elrorix.android.lvi.LviMessagePanel;
import net.elrorix.android.lvi.LviMovieHeader;
import net.elrorix.android.lvi.LviShowtime;
import net.elrorix.android.lvi.LviShowtimesListings;
import net.elrorix.android.lvi.LviSpannedMessagePanel;
import net.elrorix.android.lvi.LviWrapper;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.SchemaOrgGenerator;
import net.elrorix.android.model.Showtimes;
import net.elrorix.android.model.Theater;

public class ShowtimesFragment extends LviFragment {

    /**
     * Loaded from MovieDao in onCreate and possibly replaced by a detail fetch in onFetchData;
     * read by nearly every row builder.
     */
    private Movie mMovie;
    /**
     * Starts empty and is replaced only when onFetchData finds a location, so without one the
     * previous result stays; the list rows, share text and assist content all read it.
     */
    private List<Theater> mTheaterList = new ArrayList();
    private View loadingView;
    /**
     * A -1 start lets the first rebuilding onInvalidateData record the current day and session
     * state.
     */
    private int lastDay = -1;
    private boolean hadSession = false;
    /**
     * Date asked for by the intent or saved state, or set by the release-date jump; null means no
     * explicit date was asked for.
     */
    private Date targetDate;
    private DfpAdHelper.DfpCustomTarget dfpTarget;
    private LviDateTabs showtimeTabs;
    /**
     * True when the next onInvalidateData must republish the header rows with a loading spinner;
     * onCreatePresentation clears it before building the final list.
     */
    private boolean remakeViews;

    private PermissionHelper mPermissionHelper;

    /**
     * Only message code 1 starts a fresh device location request; any other code is consumed and
     * ignored.
     */
    private Handler mLocationPermissionCallback = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                updateLocation(true);
            }
            return true;
        }
    });

    /**
     * Attached to the warning shown when no location is known; after the picker returns, the list
     * reloads with the stored location and no device request.
     */
    private final View.OnClickListener messagePanelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Starter.launchLocationPicker(ShowtimesFragment.this, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    updateLocation(false);
                    return true;
                }
            }));
        }

    };

    /**
     * Given to startLocation; any message from it reloads the data.
     */
    private final Handler locationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            invalidateData();
        }
    };

    private final View.OnClickListener mTheaterMapOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Starter.launchTheatersMap(mMovie, getActivity());
        }
    };

    /**
     * Given to the date tabs; a tab change forces the header to be rebuilt and the data to be
     * reloaded for the newly selected date.
     */
    private final Handler dateRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            remakeViews = true;
            invalidateData();
        }
    };

    /**
     * Jumps to the movie's upcoming showtime date and stores it in the application, which
     * onFetchData then reads through getShowtimesDate. The tabs are recreated so the selected tab
     * matches. Nothing happens when no upcoming date is known.
     */
    private final Handler goToReleaseDateHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (mMovie.getUpcomingShowtimeDate() != null) {
                targetDate = mMovie.getUpcomingShowtimeDate();
                ElrorixApplication.setShowtimesDate(targetDate);
                showtimeTabs = new LviDateTabs(getActivity(), targetDate, false, false, true, dateRefreshHandler);
                remakeViews = true;
                invalidateData();
            }
        }
    };

    /**
     * Handlers built with the no-argument constructor use the looper of the thread that creates
     * them, so this swap runs there. An empty holder leaves the shown list as it is.
     */
    protected final Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                int dataHolderSize = mDataHolder.size();
                Logger.d("FlxMain", className + ".mUpdateHandler mDataHolder.size: " + dataHolderSize);
                if (dataHolderSize > 0) {
                    mData.clear();
                    mData.addAll(mDataHolder);
                    mDataHolder.clear();
                    mLviListPageAdapter.notifyDataSetChanged();

                    // start the next build of the holder with the page header
                    mDataHolder.add(LviWrapper.convertToLvi(new Header(getActivity()), LviAdapter.LviType.PAGEHEADER));
                }
            }
        }
    };

    /**
     * Fetches the movie details and ignores the returned object. A DaoException ends the call
     * without reloading.
     */
    protected final Handler movieDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                components().apis().movie().getMovieDetail(mMovie.getId());
            } catch (DaoException d) {
                return;
            }
            invalidateData();
        }

    };

    /**
     * The intent date is applied after the saved date, so it wins: with saved date A and intent
     * date B the page opens on B. Only the intent date is pushed to the application's showtimes
     * date.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setHasOptionsMenu(true);

        mPermissionHelper = new PermissionHelper(this);
        targetDate = null;

        if (savedState != null) {
            Date d = (Date) savedState.get("net.elrorix.android.EXTRA_SHOWTIME_DATE");
            if (d != null) {
                targetDate = d;
            }
        }

        // update to new movie
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("net.elrorix.android.EXTRA_MOVIE_ID")) {
                long movieId = extras.getLong("net.elrorix.android.EXTRA_MOVIE_ID");
                mMovie = MovieDao.getMovie(movieId);
            }
            if (extras.containsKey("net.elrorix.android.EXTRA_SHOWTIME_DATE")) {
                targetDate = (Date) extras.get("net.elrorix.android.EXTRA_SHOWTIME_DATE");
                if (targetDate != null) {
                    ElrorixApplication.setShowtimesDate(targetDate);
                }
            }
        }

        // mMovie is still null here when the intent carried no movie id.
        dfpTarget = new DfpAdHelper.DfpCustomTarget(mMovie);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // A null date is not saved, so a restore falls back to the intent or the application date.
        if (targetDate != null) {
            savedInstanceState.putSerializable("net.elrorix.android.EXTRA_SHOWTIME_DATE", targetDate);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The date tabs are created again on each view creation from targetDate. remakeViews is set so
     * that the first invalidate shows the header with a spinner.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        if (Properties.instance().isTabletUi()) {
            int sideSpacing = getResources().getDimensionPixelSize(2131492885);
            mListView.setPadding(sideSpacing, 0, sideSpacing, 0);
            view.setBackgroundColor(getResources().getColor(R.color.background_material_light));
        }

        showtimeTabs = new LviDateTabs(getActivity(), targetDate, false, false, true, dateRefreshHandler);
        remakeViews = true;

        DisplayMetrics display = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);

        loadingView = inflater.inflate(2130903134, null);
        // The bottom padding equals the display height, for example 1920 px on a 1920-px-tall
        // screen, so the spinner row fills the space below the header while loading.
        loadingView.setPadding(0, 0, 0, display.heightPixels);

        mStickyBottomAd.setPlacement("MovieShowtimesStickyBottom");
        mStickyBottomAd.dfpCustomTarget = dfpTarget;
        mListView.setContentDescription("Showtimes");

        return view;
    }

    /**
     * Asks for the location permission only when the user has set no location and the permission
     * is missing. Data is reloaded on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        components().showtimesTracker().onShowtimesResume(mMovie);

        if (!components().locationControl().isUserLocation() && !mPermissionHelper.location().hasPermission()) {
            mPermissionHelper.location().askForPermission(mLocationPermissionCallback);
        }

        refreshSticky();
        invalidateData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs the movie-detail and theater queries for the current showtimes date. A DaoException is
     * logged and shown through errorMessage, and super.onFetchData still runs after it. Only the
     * release-date branch returns early.
     */
    @Override
    protected void onFetchData() {
        if (getActivity() != null) {
            try {
                if (mMovie == null || mMovie.getTitle() == null) {
                    // Attempt to populate basic movie details
                    mMovie = components().apis().movie().getMovieDetail(mMovie.getId());
                }

                // Runs when a date was asked for, no upcoming showtime date is known, the details
                // have not been parsed, a latest release is known, and today is not after it. The return
                // skips the theater query and super.onFetchData; goToReleaseDateHandler starts a
                // fresh load instead.
                if (targetDate != null && mMovie.getUpcomingShowtimeDate() == null
                        && !mMovie.isDetailsApiParsed() && mMovie.getLatestTheaterReleaseDate() != null
                        && !ElrorixApplication.getTodaysShowtimesDate().after(mMovie.getLatestTheaterReleaseDate())) {
                    /* Fetch the movie details to find the upcoming showtime date,
                     * then jump to that date
                     */
                    mMovie = components().apis().movie().getMovieDetail(mMovie.getId());
                    goToReleaseDateHandler.sendEmptyMessage(0);
                    return;
                }

                HashMap<String, Boolean> favorites = ElrorixApplication.getFavoriteTheatersList();
                Location location = components().locationControl().getCurrentUserThenRealLocation();
                if (location != null) {
                    // The query uses the application's showtimes date, not targetDate, so date
                    // changes must go through ElrorixApplication.setShowtimesDate first.
                    mTheaterList = TheaterDao.findTheatersByMovieLocation(location, components().locationControl().getUserPostalCode(), ElrorixApplication.getShowtimesDate(), mMovie.getId(), favorites, -1, "FA");
                }
            } catch (DaoException de) {
                Logger.e("FlxMain", "ShowtimesPage.ScheduleLoadItemsTask.run DaoException", de);
                ErrorMessage.handleException(de, getActivity(), errorMessage);
            }
        }

        super.onFetchData();
    }

    /**
     * Works only when remakeViews is set. If the title is already known, the header and spinner
     * are published at once so they show while data loads. With no title, nothing is shown until
     * onCreatePresentation.
     */
    @Override
    protected void onInvalidateData() {
        if (remakeViews) {
            if (ElrorixApplication.getDay() != lastDay || AccountManager.instance().hasUserSession() != hadSession) {
                // listen for day change
                lastDay = ElrorixApplication.getDay();
                hadSession = AccountManager.instance().hasUserSession();
            }

            if (mMovie.getTitle() != null) {
                addHeaderViews(true);
                mUpdateHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * The flag is cleared first so the next invalidate does not bring the spinner header back
     * unless a handler sets it again. The rows are built, the spinner is hidden and the result is
     * published before the base class runs.
     */
    @Override
    protected void onCreatePresentation() {
        remakeViews = false;

        setShowtimesLviList();
        hideLoading();
        mUpdateHandler.sendEmptyMessage(0);
        super.onCreatePresentation();
    }

    /**
     * Shows the spinner first. true starts a device location request whose result comes back
     * through locationHandler; false reloads at once with the stored location.
     */
    public void updateLocation(boolean requestLocation) {
        showLoading();
        if (requestLocation) {
            components().locationControl().startLocation(locationHandler, 30);
        } else {
            invalidateData();
        }
    }

    /**
     * Builds the complete row list in mDataHolder from mTheaterList. It returns early if the
     * fragment is finishing.
     */
    private void setShowtimesLviList() {
        if (isFinishing()) return;

        Logger.d("FlxMain", "ShowtimesPage.setShowtimesLviList ");
        Date showtimesDate = ElrorixApplication.getShowtimesDate();

        // With no location, the holder is reset and the warning is inserted at index 0, so it sits
        // above the page header. Otherwise the header rows are rebuilt without the spinner.
        if (components().locationControl().getCurrentUserThenRealLocation() == null) {
            MessageView messageView = new MessageView(getActivity());
            // The message depends on whether the location permission is granted and whether a
            // reliable location provider is enabled.
            messageView.load(messagePanelClickListener, PermissionHelper.hasLocationPermission(getContext()) ? (LocationControl.isReliableProviderEnabled(getActivity())
                    ? 2131230988 : 2131231269) : 2131231268,
                    MessageView.MessageType.WARN);
            mDataHolder.clear();
            mDataHolder.add(LviWrapper.convertToLvi(new Header(getActivity()), LviAdapter.LviType.PAGEHEADER));
            mDataHolder.add(0, LviWrapper.convertToLvi(messageView, LviAdapter.LviType.MESSAGEVIEW));
        } else {
            addHeaderViews(false);
        }

        // For each theater, one theater row is followed by listing rows. A theater with 3 showtime
        // entries gets listing rows with positions 0, 1 and 2 and size 3; a theater with none gets
        // one listing row with null showtimes.
        if (mTheaterList.size() > 0) {
            for (Theater theater : mTheaterList) {
                final LviShowtime lviTheater = new LviShowtime();
                lviTheater.mTheater = theater;
                lviTheater.mTheaterClick = getTheaterClickListener();
                mDataHolder.add(lviTheater);
                // The per-date map is keyed by movie id, so this picks out this movie's entries at
                // this theater.
                ArrayList<Showtimes> showtimesList = theater.getShowtimesListByMovieHash(showtimesDate).get(mMovie.getId());

                if (showtimesList == null || showtimesList.isEmpty()) {
                    // NO SHOWTIMES
                    LviShowtimesListings lviShowtimes = new LviShowtimesListings();
                    lviShowtimes.mTheater = theater;
                    lviShowtimes.mShowtimes = null;
                    lviShowtimes.releaseDate = mMovie.getTheaterReleaseDate();
                    lviShowtimes.releaseDateHandler = goToReleaseDateHandler;
                    mDataHolder.add(lviShowtimes);
                } else {
                    // HAS SHOWTIMES
                    int size = showtimesList.size();
                    for (int n = 0; n < size; n++) {
                        Showtimes showtimes = showtimesList.get(n);
                        LviShowtimesListings lviShowtimes = new LviShowtimesListings();
                        lviShowtimes.mTheater = theater;
                        lviShowtimes.mShowtimesListSize = size;
                        lviShowtimes.mShowtimePosition = n;
                        lviShowtimes.mShowtimes = showtimes;
                        lviShowtimes.releaseDate = mMovie.getTheaterReleaseDate();
                        lviShowtimes.releaseDateHandler = goToReleaseDateHandler;
                        mDataHolder.add(lviShowtimes);
                    }
                }
            }
            mDataHolder.add(new LviFooter());
        } else {
            // With no theaters, the fallbacks are tried in order. Example: on the 5th with an
            // upcoming date of the 7th, a clickable link is shown. Failing that, a message names
            // the latest release date if it has not passed. Otherwise a generic message is shown.
            if (mMovie.getUpcomingShowtimeDate() != null
                    && !ElrorixApplication.getShowtimesDate().after(mMovie.getUpcomingShowtimeDate())) {
                // there are no theaters but there is a tab to take you there
                createStartDateLink();
            } else if (mMovie.getLatestTheaterReleaseDate() != null &&
                    !ElrorixApplication.getShowtimesDate().after(mMovie.getLatestTheaterReleaseDate())) {
                // there are no theaters but there is a last known date
                LviMessagePanel lviMessagePanel = new LviMessagePanel();
                lviMessagePanel.mMessage = getResources().getString(2131231216)
                        + " " + DateTimeHelper.DAY_IN_WEEK_SHORT_FORMATTER.format(mMovie.getLatestTheaterReleaseDate());
                mDataHolder.add(lviMessagePanel);
            } else {
                // there are no theaters and no dates
                LviMessagePanel lviMessagePanel = new LviMessagePanel();
                lviMessagePanel.mMessage = getResources().getString(2131230795);
                mDataHolder.add(lviMessagePanel);
            }
        }

        // The last row is a spacer as tall as the sticky bottom ad, so the ad does not cover the
        // final rows. The ad gets a reference to it.
        View stickyPadding = new View(getContext());
        stickyPadding.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(2131492962)));
        stickyPadding.setBackgroundColor(getResources().getColor(2131623943));
        mDataHolder.add(LviWrapper.convertToLvi(stickyPadding, LviAdapter.LviType.ADVIEW_PADDING));
        mStickyBottomAd.setAdPadding(stickyPadding);
    }

    /**
     * Clears the holder and adds the rows in this order: page header, movie header, location
     * panel, theater map entry when maps are available, date tabs, then optional spinner. Every
     * rebuild starts here.
     */
    private void addHeaderViews(boolean showLoading) {

        mDataHolder.clear();
        mDataHolder.add(LviWrapper.convertToLvi(new Header(getActivity()), LviAdapter.LviType.PAGEHEADER));
        mDataHolder.add(new LviMovieHeader(mMovie, getTrailerOnClickListener()));

        mDataHolder.add(new LviLocationPanel());

        if (GooglePlayHelper.hasGoogleMaps(getContext())) {
            // Map of Theaters only appears when Google Maps is available
            LviIconPanel lviIconPanel = new LviIconPanel();
            lviIconPanel.mLabel = getResources().getString(2131230799);
            lviIconPanel.mOnClickListener = mTheaterMapOnClickListener;
            mDataHolder.add(lviIconPanel);
        }
        mDataHolder.add(showtimeTabs);

        if (showLoading) {
            // add loading spinner to bottom of list
            mDataHolder.add(LviWrapper.convertToLvi(loadingView, LviAdapter.LviType.LOAD_ENDLESS));
        }
    }

    /**
     * Only the date part is underlined and colored. Example: a 9-character prefix with its space
     * and a 10-character date give a span from 9 to 19. A tap anywhere on the panel jumps to that
     * date.
     */
    private void createStartDateLink() {
        String message = getResources().getString(2131231216) + " ";
        int startLink = message.length();
        message += DateTimeHelper.DAY_IN_WEEK_SHORT_FORMATTER.format(mMovie.getUpcomingShowtimeDate());
        int endLink = message.length();

        SpannableStringBuilder builder = new SpannableStringBuilder(message);

        CharacterStyle style = new CharacterStyle() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
                ds.setColor(getResources().getColor(2131624074));
            }
        };

        builder.setSpan(style, startLink, endLink, 0);

        LviSpannedMessagePanel lviMessagePanel = new LviSpannedMessagePanel(builder, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToReleaseDateHandler.sendEmptyMessage(0);
            }
        });
        mDataHolder.add(lviMessagePanel);
    }

    /**
     * With an empty list, the output is a single generic line. Theaters with no entry for this
     * movie on the date are skipped. Title lines are written only when a theater has more than one
     * entry. The text always ends with a blank line.
     */
    private String createShowtimesSummary(List<Theater> theaters, long movieId) {
        StringBuilder sb = new StringBuilder();
        if (theaters.size() == 0) {
            sb.append(getString(2131230795)).append("\n");
        } else {
            Date showtimesDate = ElrorixApplication.getShowtimesDate();
            sb.append("Showtimes for ").append(DateTimeHelper.DAY_IN_WEEK_SHORT_FORMATTER.format(showtimesDate)).append("\n\n");
            for (Theater t : theaters) {
                ArrayList<Showtimes> showtimesList = t.getShowtimesListByMovieHash(showtimesDate).get(movieId);
                if (showtimesList != null) {
                    sb.append(t.getProperty("name")).append("\n");
                    for (Showtimes s : showtimesList) {
                        if (showtimesList.size() > 1) { //multiple movies
                            sb.append(s.mMovieTitle).append("\n");
                        }
                        sb.append(s.getTimesString()).append("\n");
                    }
                    sb.append("\n");
                }
            }
        }
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Joins a movie property, the showtimes summary and a formatted upsell string; mMovie must be
     * set.
     */
    public String shareText() {
        return this.mMovie.getProperty("elrorix") + "\n\n"
                + createShowtimesSummary(this.mTheaterList, this.mMovie.getId())
                + getString(2131231266, ApiBuilder.mobileUpsell());
    }

    /**
     * Passes the same theater list shown on screen to the schema generator.
     */
    public void onProvideAssistContent(AssistContent outContent) {
        SchemaOrgGenerator.attachMovie(mMovie, mTheaterList, outContent, true, 0);
    }
}
