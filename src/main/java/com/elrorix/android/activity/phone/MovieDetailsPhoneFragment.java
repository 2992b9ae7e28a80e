/*
 * Phone version of the movie details screen. It adds three things to the shared base fragment: a
 * showtimes section, a toolbar that fades in as the page scrolls, and a sign-in step before
 * rating. An experiment flag picks the showtimes layout. One layout is a button that opens all
 * showtimes. The other is an inline theater list, for which populateShowtimes picks a date, checks
 * location access and schedules loadTheatersTask. Loaded results are shown through
 * showtimesLoadedHandler, which getShowtimesLoadedHandler exposes to the base class. That handler
 * reads mTheaterList and shows at most one theater row.
 */
package com.elrorix.android.activity.phone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrilmottier.android.translucentactionbar.NotifyingScrollView;
import com.elrorix.android.activity.common.MovieDetailsBaseFragment;
import com.elrorix.android.activity.common.MovieDetailsCommon;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.utils.DateTimeHelper;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.PermissionHelper;
import com.elrorix.android.view.CommonAdapterView;
import com.elrorix.android.view.TheaterShowtimeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import net.elrorix.android.ConnectRatePage;
import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.MovieDetails;
import net.elrorix.android.R;
import net.elrorix.android.model.Theater;

public class MovieDetailsPhoneFragment extends MovieDetailsBaseFragment
				implements NotifyingScrollView.OnScrollChangedListener {
    
    /**
     * Set in onCreateView; its scroll callbacks drive the toolbar fade in onScrollChanged.
     */
    private NotifyingScrollView mScrollView;
    /**
     * The bottom edge of this hero header, measured against the toolbar's bottom, sets how far the
     * page must scroll before the toolbar is fully opaque.
     */
    private View mHeroContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout; the views are looked up here, so onScrollChanged
        // depends on onCreateView having run first.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mScrollView = (NotifyingScrollView) v.findViewById(R.id.scroll_view);
        mScrollView.setOnScrollChangedListener(this);
        mHeroContainer = v.findViewById(R.id.movie_details_hero_container);
        return v;
    }

    @Override
    protected void populateShowtimes() {
        View showtimesLayout = getView().findViewById(R.id.movie_details_showtimes);
        View theatersLayout = getView().findViewById(R.id.theaters);
        // When the flag is on, showtimes appear inline as theater rows; when off, the older single
        // showtimes button is used.
        boolean experimentsFlag = components().experiments().exposedShowtimes().getValue();
        if (experimentsFlag) {
            showtimesLayout.setVisibility(View.GONE);
            Date nextShowtime = mMovie.getUpcomingShowtimeDate();
            // The inline section appears only for movies flagged isMIT or with an upcoming
            // showtime date; otherwise it is hidden and the list cleared.
            if (mMovie.isMIT || nextShowtime != null) {
                // Needs parsed details, and mShowtimesPopulated stops a second load; when either
                // check fails nothing here changes, so earlier visibility stays as it was.
                if (mMovie.isDetailsApiParsed() && !mShowtimesPopulated) {
                    theatersLayout.setVisibility(View.VISIBLE);
                    Date today = ElrorixApplication.getTodaysShowtimesDate();
                    // Prefer the upcoming showtime date, then the release date, then today
                    if (nextShowtime != null && !today.after(nextShowtime)) {
                        // An upcoming date that is today or later is used. One that has already
                        // passed falls through to the release date, and then to today.
                        ElrorixApplication.setShowtimesDate(nextShowtime);
                    } else {
                        Date releaseDate = mMovie.getLatestTheaterReleaseDate();
                        if (releaseDate != null && !today.after(releaseDate)) {
                            ElrorixApplication.setShowtimesDate(releaseDate);
                        } else {
                            ElrorixApplication.setShowtimesDate(today);
                        }
                    }
                    
                    // Show progress bar 
                    final View showtimesProgress = theatersLayout.findViewById(R.id.showtimes_progress);
                    // The spinner stays visible until showtimesLoadedHandler hides it.
                    showtimesProgress.setVisibility(View.VISIBLE);
                    final CommonAdapterView showtimesTable = (CommonAdapterView) theatersLayout.findViewById(R.id.showtimes_table);
                    showtimesTable.setVisibility(View.GONE);
                    View noLocation = theatersLayout.findViewById(R.id.showtime_show_location);
                    // Without location permission and without a user-chosen location, a prompt to
                    // set a location is shown instead of loading. The spinner is hidden because no
                    // load starts.
                    if (!PermissionHelper.hasLocationPermission(getContext()) 
                            && !components().locationControl().isUserLocation()) {
                        noLocation.setVisibility(View.VISIBLE);
                        noLocation.setOnClickListener(locationClickListener);
                        showtimesProgress.setVisibility(View.GONE);
                    } else {
                        noLocation.setVisibility(View.GONE);
                        // Theaters are loaded by loadTheatersTask after a 100 ms delay rather than
                        // inside this method.
                        schedule(loadTheatersTask, 100L);
                    }
                }
            } else {
                // Clearing the list stops an earlier result from being treated as current for a
                // movie with no showtimes.
                mTheaterList = null;
                theatersLayout.setVisibility(View.GONE);
            }
        } else {
            theatersLayout.setVisibility(View.GONE);
            // Older layout: the whole section is hidden unless the movie is isMIT or has an
            // upcoming showtime date.
            if (!mMovie.isMIT && mMovie.getUpcomingShowtimeDate() == null) {
                showtimesLayout.setVisibility(View.GONE);
            } else {
                TextView showtimesButtonSubText = (TextView) showtimesLayout.findViewById(R.id.showtime_button_sub_text);
                // The subtext naming the upcoming weekday appears only for movies that are not
                // isMIT; isMIT movies get the button without subtext.
                if (!mMovie.isMIT && mMovie.getUpcomingShowtimeDate() != null) {
                    String showtimesButtonSubTextStr = getResources().getString(R.string.movie_details_showtimes_get_showtimes_upcoming_date);
                    SimpleDateFormat dateFormatter = DateTimeHelper.DAY_IN_WEEK_SHORT_FORMATTER;
                    showtimesButtonSubText.setText(String.format(showtimesButtonSubTextStr, dateFormatter.format(mMovie.getUpcomingShowtimeDate())));
                    showtimesButtonSubText.setVisibility(View.VISIBLE);
                } else {
                    showtimesButtonSubText.setVisibility(View.GONE);
                }
                View showtimesButton = showtimesLayout.findViewById(R.id.showtime_button);
                showtimesButton.setOnClickListener(showtimeAllClickListener);
                showtimesLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    protected int getTheaterRequestLimit() {
        // Up to five theaters are requested, although showtimesLoadedHandler displays at most one
        // of them.
        return 5;
    }

    @Override
    protected Handler getShowtimesLoadedHandler() {
        return showtimesLoadedHandler;
    }

    /**
     * Shows the unavailable message and a view-all-locations link in place of the table, and
     * clears its adapter. Always returns true, so the handler can return this result directly as
     * handled.
     */
    private boolean populateUnavailableText(View theatersLayout) {
        final TextView unavailText = (TextView) theatersLayout.findViewById(R.id.showtimes_unavailable_text);
        final TextView showtimesViewAll = (TextView) theatersLayout.findViewById(R.id.showtimes_view_all_text);
        final CommonAdapterView showtimesTable = (CommonAdapterView) theatersLayout.findViewById(R.id.showtimes_table);
        unavailText.setVisibility(View.VISIBLE);
        showtimesViewAll.setVisibility(View.VISIBLE);
        showtimesTable.setVisibility(View.GONE);
        
        String unavailTextStr = null;
        SimpleDateFormat dateFormatter = DateTimeHelper.DAY_IN_WEEK_SHORT_FORMATTER;
        // The comparison uses the current instant, time of day included, so a date whose time has
        // already passed today counts as past and the next fallback is tried.
        Date currentDate = Calendar.getInstance().getTime();
        if (mMovie.getUpcomingShowtimeDate() != null && !currentDate.after(mMovie.getUpcomingShowtimeDate())) {
            unavailTextStr = getResources().getString(R.string.movie_details_showtimes_unavailable_until_exists, 
                    mMovie.getTitle(), dateFormatter.format(mMovie.getUpcomingShowtimeDate()));
        } else if (mMovie.getTheaterReleaseDate() != null && !currentDate.after(mMovie.getTheaterReleaseDate())) {
            unavailTextStr = getResources().getString(R.string.movie_details_showtimes_unavailable_until_exists, 
                    mMovie.getTitle(), dateFormatter.format(mMovie.getTheaterReleaseDate()));
        } else {
            unavailTextStr = getResources().getString(R.string.movie_details_showtimes_unavailable_no_date);
        }
        unavailText.setText(unavailTextStr);
        
        // Removing the adapter keeps rows from an earlier load from showing behind the message.
        showtimesTable.setAdapter(null);
        showtimesViewAll.setText(R.string.showtimes_view_all_locations);
        showtimesViewAll.setOnClickListener(showtimeAllClickListener);
        return true;
    }
    
    @Override
    protected boolean doRatingCheck() {
        boolean ratingCheck = true;
        // Without a user session, the connect page opens with request code 1 and the rating check
        // fails; with a session, the base class decides.
        if (!AccountManager.instance().hasUserSession()) {
            ratingCheck = false;
            Intent connect = new Intent(getActivity(), ConnectRatePage.class);
            startActivityForResult(connect, 1);
        } else {
            ratingCheck = super.doRatingCheck();
        }
        return ratingCheck;        
    }

    /**
     * Runs when theater loading finishes. It picks one theater to show, builds the table and its
     * header, or falls back to the unavailable text. Returning true marks the message handled.
     */
    private final Handler showtimesLoadedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Quits before touching any view if the screen is closing.
            if (isFinishing()) {
                return false;
            }
            // Views are found from the fragment's root view, not only from the theaters block.
            View theatersLayout = MovieDetailsPhoneFragment.this.getView();
            final View showtimesProgress = theatersLayout.findViewById(R.id.showtimes_progress);
            showtimesProgress.setVisibility(View.GONE);

            final TextView showtimesHeader = (TextView) theatersLayout.findViewById(R.id.showtimes_header);
            final TextView unavailText = (TextView) theatersLayout.findViewById(R.id.showtimes_unavailable_text);
            final CommonAdapterView showtimesTable = (CommonAdapterView) theatersLayout.findViewById(R.id.showtimes_table);
            final TextView showtimesViewAll = (TextView) theatersLayout.findViewById(R.id.showtimes_view_all_text);
            
            if (mTheaterList != null && !mTheaterList.isEmpty()) {
                final Date showtimesDate = ElrorixApplication.getShowtimesDate();

                // HashMap for determining if a Theater is a Favorite
                final HashMap<String, Boolean> favoritesMap = ElrorixApplication.getFavoriteTheatersList();
                // Two passes choose at most one theater. The first takes the earliest favorite
                // that has showtimes for this movie on the showtimes date; the second takes the
                // earliest theater of any kind that does. Example: for theaters A and B (a
                // favorite), both showing the movie, B is chosen.
                final ArrayList<Theater> filteredTheaterList = new ArrayList<>(1);
                for (Theater theater:mTheaterList) {
                    if (filteredTheaterList.size() >= 1) {
                        break;
                    }
                    // The favorites map is keyed by the theater id written as a decimal string.
                    if (!filteredTheaterList.contains(theater) && favoritesMap.containsKey(Long.toString(theater.getId())) && theater.hasShowtimesForMovie(showtimesDate, mMovieId, true)) {
                        filteredTheaterList.add(theater);
                    }
                }
                // This pass ends at once when the favorites pass already found a theater.
                for (Theater theater:mTheaterList) {
                    if (filteredTheaterList.size() >= 1) {
                        break;
                    }
                    if (!filteredTheaterList.contains(theater) && theater.hasShowtimesForMovie(showtimesDate, mMovieId, true)) {
                        filteredTheaterList.add(theater);
                    }
                }
                // Theaters were returned, but none has showtimes for this movie on the chosen
                // date.
                if (filteredTheaterList.isEmpty()) {
                    return populateUnavailableText(theatersLayout);
                } else {
                             
                    ArrayAdapter<Theater> showtimeAdapter = new ArrayAdapter<Theater>(getActivity(),
                            R.layout.movie_details_showtime_row, filteredTheaterList) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // A new TheaterShowtimeView is made on each call, and the recycled
                            // convertView is handed to it.
                            TheaterShowtimeView theaterShowtimeView = new TheaterShowtimeView(getActivity(), 0);
                            theaterShowtimeView.setData(getItem(position), mMovie, showtimeClickListener);
                            return theaterShowtimeView.getView(convertView, parent);
                        }
                    };
                    // Adds a view-all-locations button after the rows, using the same listener as
                    // the unavailable link.
                    showtimesTable.setLastItem(
                            new CommonAdapterView.LastItem() {
                                @Override
                                public View getLastItem(ViewGroup parent) {
                                    View lastItem = mLayoutInflater.inflate(
                                            R.layout.btn_view_all_showtimes,
                                            parent, false);
                                    ((TextView) lastItem).setText(R.string.showtimes_view_all_locations);
                                    lastItem.setOnClickListener(showtimeAllClickListener);
                                    return lastItem;
                                }
                            },
                            false
                    );
                    showtimesTable.setAdapter(showtimeAdapter);
                    // For unreleased movies the header depends on how many days away the showtimes
                    // date is.
                    if (!mMovie.isReleased()) {
                        Calendar todayCal = Calendar.getInstance();
                        todayCal.setLenient(false);
                        todayCal.set(Calendar.HOUR_OF_DAY, 0);
                        todayCal.set(Calendar.MINUTE, 0);
                        todayCal.set(Calendar.SECOND, 0);
                        todayCal.set(Calendar.MILLISECOND, 0);
                        // Both times are set to local midnight, so the difference counts whole
                        // calendar days. Rounding absorbs a daylight-saving hour: 23 hours divided
                        // by 24 is about 0.958, which rounds to 1.
                        final long todayEpoch = todayCal.getTimeInMillis();
                        Calendar showtimeCal = Calendar.getInstance();
                        showtimeCal.setTime(showtimesDate);
                        showtimeCal.set(Calendar.HOUR_OF_DAY, 0);
                        showtimeCal.set(Calendar.MINUTE, 0);
                        showtimeCal.set(Calendar.SECOND, 0);
                        showtimeCal.set(Calendar.MILLISECOND, 0);
                        final long showtimeEpoch = showtimeCal.getTimeInMillis();
                        // Example: a showtimes date three days ahead gives 259,200,000 ms /
                        // 86,400,000 = 3.
                        final int diffDays = (int) Math.round((showtimeEpoch - todayEpoch) / (24*60*60*1000.0));
                        // Zero gives the "today" header with month and day; any other difference,
                        // negative included, gives the future header with the weekday.
                        if (diffDays == 0) {
                            showtimesHeader.setText(
                                    getResources().getString(R.string.movie_details_showtimes_header,
                                                    getResources().getString(R.string.movie_details_showtimes_today) + ", " +
                                                    DateTimeHelper.MONTH_DAY_SHORT_FORMATTER.format(showtimesDate)));
                        } else {
                            showtimesHeader.setText(getResources().getString(R.string.movie_details_showtimes_future_header,
                                                    DateTimeHelper.DAY_IN_WEEK_SHORT_FORMATTER.format(showtimesDate)));
                        }
                    } else {
                        // Released movies always get the "today" header, whatever the showtimes
                        // date is.
                        showtimesHeader.setText(
                                getResources().getString(R.string.movie_details_showtimes_header,
                                                getResources().getString(R.string.movie_details_showtimes_today) + ", " +
                                                DateTimeHelper.MONTH_DAY_SHORT_FORMATTER.format(showtimesDate)));
                    }
                    // Shows the header and table, and hides the fallback text and link left from
                    // an earlier unavailable state.
                    showtimesHeader.setVisibility(View.VISIBLE);
                    showtimesTable.setVisibility(View.VISIBLE);
                    unavailText.setVisibility(View.GONE);
                    showtimesViewAll.setVisibility(View.GONE);
                }
            } else {
                return populateUnavailableText(theatersLayout);
            }
            return true;
        }
    });

    /**
     * Reads the Theater from the clicked view's tag and opens that theater's screen with the
     * current showtimes date. Views without a tag are ignored.
     */
    private final View.OnClickListener showtimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Theater theater = (Theater) v.getTag();
            if (theater != null) {
                Logger.d("FlxMain", "MovieDetailsBaseFragment.showtimeClickListener theater:" + theater);
                Intent showtimeIntent = new Intent(getActivity(), TheaterFragmentActivity.class);
                showtimeIntent.putExtra("net.elrorix.android.EXTRA_THEATER_ID", theater.getId());
                showtimeIntent.putExtra("net.elrorix.android.EXTRA_SHOWTIME_DATE",
                        ElrorixApplication.getShowtimesDate());
                startActivity(showtimeIntent);
            }
        }
    };

    @Override
    public void onScrollChanged(ScrollView scrollView, int l, int t, int ol, int ot) {
        // The toolbar is changed only when the hosting screen is a MovieDetails.
        MovieDetailsCommon md = getMain();
        if (md != null && md instanceof MovieDetails) {
            MovieDetails mdPhone = (MovieDetails)md;
            // The fade distance is the hero bottom minus the toolbar bottom, which is how far the
            // page scrolls before the hero passes under the toolbar.
            int headerHeight = mHeroContainer.getBottom() - mdPhone.getToolbar()
                    .getBottom();
            // The scroll offset is clamped to the range 0 to headerHeight. With headerHeight 400,
            // t = 100 gives 0.25 and alpha 63, and t = 500 gives 1.0 and alpha 255.
            float ratio = (float) Math.min(Math.max(t, 0), headerHeight) / headerHeight;
            int newAlpha = (int) (ratio * 255);
            mdPhone.setToolbarTransparancy(newAlpha);
            // The title appears only at full opacity; it is blank during the fade.
            if (newAlpha >= 255) {
                mdPhone.setActionBarTitle(mMovie.getTitle());
            } else {
                mdPhone.setActionBarTitle("");
            }
        }
    }
}
