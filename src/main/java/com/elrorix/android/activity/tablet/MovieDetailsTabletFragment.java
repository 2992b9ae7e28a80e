/*
 * Shows a movie's details on tablets, adding two things to the shared base fragment: a one-time
 * header fix after the first layout, and a showtimes section. populateShowtimes picks an
 * application-wide showtimes date from the movie's release dates. It then either asks the user for
 * a location or schedules loadTheatersTask. The handler returned by getShowtimesLoadedHandler
 * later renders mTheaterList for that same date. It shows either a "not available" message with a
 * view-all link, or a table of theaters with favorites first. State shared with the base class
 * includes mMovie, mTheaterList, mShowtimesPopulated and the click listeners for location and
 * view-all.
 */
package com.elrorix.android.activity.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrorix.android.activity.common.MovieDetailsBaseFragment;
import com.elrorix.android.activity.phone.TheaterFragmentActivity;
import com.elrorix.android.utils.DateTimeHelper;
import com.elrorix.android.utils.EndcapHelper;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.PermissionHelper;
import com.elrorix.android.view.CommonAdapterView;
import com.elrorix.android.view.TheaterShowtimeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.model.Theater;

public class MovieDetailsTabletFragment extends MovieDetailsBaseFragment {

    /**
     * Stores the movie id and endcap helper in the arguments bundle under fixed keys. Arguments
     * set before attachment are kept when the system recreates the fragment.
     */
    public static MovieDetailsTabletFragment createInstance(long movieId,
            EndcapHelper eh) {
        Bundle args = new Bundle();
        args.putLong("net.elrorix.android.EXTRA_MOVIE_ID", movieId);
        args.putParcelable("trailer_endcap_helper", eh);
        MovieDetailsTabletFragment fragment = new MovieDetailsTabletFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Title and likes positions are only known after layout, so the header check waits for the
        // first global layout pass.
        root.getViewTreeObserver().addOnGlobalLayoutListener(mHeaderListener);
        return root;
    }
    
    private ViewTreeObserver.OnGlobalLayoutListener mHeaderListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        
        @Override
        public void onGlobalLayout() {
            View root = getView();
            // If the view is already gone there is nothing to measure, and the method returns
            // before unregistering.
            if (root == null) return;
            // Unregistered first, because the padding and layout-param changes below trigger
            // another layout. Left registered, each pass would grow the gradient again.
            root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            TextView title = (TextView) root.findViewById(R.id.movie_details_title);
            View likesContainer = root.findViewById(R.id.movie_details_likes_container);
            View marquee = root.findViewById(R.id.movie_details_header_image_gradient);

            // The likes container starting at or left of the title's right edge means the two
            // overlap on the same row. Its bottom padding then becomes title height plus info
            // padding, e.g. 40 + 8 = 48 px.
            if (likesContainer.getLeft() <= title.getRight()) {
                int likesPadding = title.getHeight() + getResources().getDimensionPixelSize(R.dimen.movie_details_info_padding);
                likesContainer.setPadding(0, 0, 0, likesPadding);
                
                // Compensate image overlay
                ViewGroup.LayoutParams params = marquee.getLayoutParams();
                // getHeight still returns the size from the finished layout, because the new
                // padding is applied only on the next pass. The gradient therefore grows by the
                // container's height before padding.
                params.height += likesContainer.getHeight();
                marquee.setLayoutParams(params);
            }
            

        }
    };
    
    /**
     * Hides the section and clears mTheaterList when the movie is not isMIT and has no upcoming
     * showtime date. Otherwise it does work only once the details API is parsed and showtimes were
     * not yet populated.
     */
    @Override
    protected void populateShowtimes() {
        View showtimesSection = getView().findViewById(R.id.movie_details_showtimes_section);
        Date releaseDate = mMovie.getUpcomingShowtimeDate();
        if (!mMovie.isMIT && releaseDate == null) {
            mTheaterList = null;
            showtimesSection.setVisibility(View.GONE);
        } else if (mMovie.isDetailsApiParsed() && !mShowtimesPopulated) { 
            showtimesSection.setVisibility(View.VISIBLE);
            Date currentDate = ElrorixApplication.getTodaysShowtimesDate();
            Date latestTheaterReleaseDate = mMovie.getLatestTheaterReleaseDate();
            // Date choice example: if today is day 10 and the upcoming showtime date is day 12,
            // showtimes use day 12, since today is not after it. Only if that date has passed is
            // the latest theater release date tried, and then today.
            if (releaseDate != null && !currentDate.after(releaseDate)) {
                // is coming soon
                ElrorixApplication.setShowtimesDate(releaseDate);
            } else if (latestTheaterReleaseDate != null && !currentDate.after(latestTheaterReleaseDate)) {
                // is in theaters soon
                ElrorixApplication.setShowtimesDate(latestTheaterReleaseDate);
            } else {
                // default to today
                ElrorixApplication.setShowtimesDate(currentDate);
            }
            
            // The spinner stays visible and the table hidden until the loaded handler renders the
            // result.
            View showtimesLoading = showtimesSection.findViewById(R.id.movie_details_showtimes_loading);
            showtimesLoading.setVisibility(View.VISIBLE);
            CommonAdapterView table = (CommonAdapterView)showtimesSection.findViewById(R.id.movie_details_showtimes_table);
            table.setVisibility(View.GONE);

            View locationNotConfigured = showtimesSection.findViewById(R.id.movie_details_showtimes_location_layout);
            // Asks for a location only when there is neither location permission nor a user-set
            // location. The spinner is hidden because no load starts on this path.
            if (!PermissionHelper.hasLocationPermission(getContext()) && !components().locationControl().isUserLocation()) {
                locationNotConfigured.setVisibility(View.VISIBLE);
                locationNotConfigured.setOnClickListener(locationClickListener);
                showtimesLoading.setVisibility(View.GONE);
            } else {
                locationNotConfigured.setVisibility(View.GONE);

                // Theaters load through the base class's schedule with a 100 ms delay. The handler
                // below consumes the result.
                schedule(loadTheatersTask, 100);
            }            
        }
    }

    private final Handler showtimesLoadedHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Returning false leaves the message unhandled and touches no views once the host is
            // finishing.
            if (isFinishing()) {
                return false;
            } else {
                View root = getView();
                // Showtimes "loading" bar spanner.
                ProgressBar showtimesLoading = (ProgressBar)root.findViewById(R.id.movie_details_showtimes_loading);
                showtimesLoading.setVisibility(View.GONE);
                // Hide showtimes if has no theaters to show.
                TextView showtimesHeader = (TextView) root.findViewById(R.id.movie_details_showtimes_title);
                CommonAdapterView showtimesTable = (CommonAdapterView) root.findViewById(R.id.movie_details_showtimes_table);

                // A null list and an empty list are treated alike: no theater near the user has
                // showtimes on the chosen date.
                if (mTheaterList==null || mTheaterList.isEmpty()) {
                    // No nearby theaters have any showtimes for this movie on the date. 

                    if (mMovie.getLatestTheaterReleaseDate()!=null) {
                        Calendar today = Calendar.getInstance();
                        Calendar releaseDate = Calendar.getInstance();
                        releaseDate.setTime(mMovie.getLatestTheaterReleaseDate());
                        Calendar releaseDateBoundary = Calendar.getInstance();
                        releaseDateBoundary.setTime(mMovie.getLatestTheaterReleaseDate());
                        // The boundary sits 8 days before the latest theater release. Example:
                        // release on day 20 gives a boundary of day 12, so on days 12 through 19
                        // an isMIT movie gets the dated copy. "today" includes the current time of
                        // day in these comparisons.
                        releaseDateBoundary.add(Calendar.DATE, -(7 + 1)); // 1 week before release date, plus a day boundary fudge

                        TextView showtimesErrorText = (TextView) root.findViewById(R.id.movie_details_showtimes_error_text);
                        showtimesErrorText.setVisibility(View.VISIBLE);

                        String string;
                        if (mMovie.isMIT && today.compareTo(releaseDateBoundary) >= 0 && today.compareTo(releaseDate) < 0) {
                            // If user on day of within 1 week before theater release, and there are no showtimes on that day, show mit copy.
                            string = getResources().getString(R.string.showtimes_not_available_mit, mMovie.getTitle(), DateTimeHelper.formatWeekMonthDay(mMovie.getTheaterReleaseDate()));
                        } else {
                            // Show the default text here.
                            string = getResources().getString(R.string.showtimes_not_available);
                        }
                        // The two spaces are counted into startIndex so the span covers only the
                        // link text. Example: a 30-character message puts the link from 32 to the
                        // end of the string.
                        int startIndex = string.length()+2 ; // +2 for the two spaces before the link text.
                        string += "  " + getResources().getString(R.string.showtime_view_all);
                        int endIndex = string.length();
                        SpannableStringBuilder notAvailableSpanner = new SpannableStringBuilder(string);
                        // Invoke clickable span on view all showtimes 
                        notAvailableSpanner.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // Click clicks the "view all showtimes" link
                                showtimeAllClickListener.onClick(widget);
                            }
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(getResources().getColor(R.color.movie_details_text_link));
                            }
                        }, startIndex, endIndex, 0);
                        // A ClickableSpan receives taps only when the TextView has a link movement
                        // method.
                        showtimesErrorText.setMovementMethod(LinkMovementMethod.getInstance());
                        showtimesErrorText.setText(notAvailableSpanner, TextView.BufferType.SPANNABLE); // use TextView.BufferType.SPANNABLE to make Spans possible on the string
                    } else {
                        // Without a theater release date, the whole header is hidden instead of
                        // showing a message.
                        showtimesHeader.setVisibility(View.GONE);
                    }
                    showtimesTable.setVisibility(View.GONE);
                    // remove any showtimes cells already created
                    showtimesTable.setAdapter(null);
                } else {
                    // One or more nearby theaters have showtimes for this movie on the date

                    // set showtimesHeader for Today, or weekday and date
                    Date showtimesDate = ElrorixApplication.getShowtimesDate();
                    // Both times are truncated to local midnight so that only the calendar days
                    // are compared.
                    Calendar midnightToday = Calendar.getInstance();
                    midnightToday.setLenient(false);
                    midnightToday.set(Calendar.HOUR_OF_DAY, 0);
                    midnightToday.set(Calendar.MINUTE, 0);
                    midnightToday.set(Calendar.SECOND, 0);
                    midnightToday.set(Calendar.MILLISECOND, 0);
                    long todayTimeMS = midnightToday.getTimeInMillis();

                    Calendar midnightShowtime = Calendar.getInstance();
                    midnightShowtime.setTime(showtimesDate);
                    midnightShowtime.set(Calendar.HOUR_OF_DAY, 0);
                    midnightShowtime.set(Calendar.MINUTE, 0);
                    midnightShowtime.set(Calendar.SECOND, 0);
                    midnightShowtime.set(Calendar.MILLISECOND, 0);
                    long showtimeTimeMS = midnightShowtime.getTimeInMillis();

                    // Three hours are added before flooring so that a 23- or 25-hour day around a
                    // clock change still counts as one day. Example: a 23 h gap plus 3 h is 26 h,
                    // which floors to 1. A gap of 0 stays 0 ("Today"), and −24 h + 3 h floors to
                    // −1.
                    long daysFromToday = (long) Math.floor((showtimeTimeMS - todayTimeMS + 3 * DateUtils.HOUR_IN_MILLIS)
                            / (double) DateUtils.DAY_IN_MILLIS);
                    if (daysFromToday == 0) {
                        showtimesHeader
                        .setText(getResources()
                                .getString(
                                        R.string.showtimes_header_due,
                                        getResources()
                                        .getString(
                                                R.string.day_today)
                                                + ", "
                                                + DateTimeHelper
                                                .formatMonthDay(showtimesDate)));
                    } else {
                        showtimesHeader
                        .setText(getResources()
                                .getString(
                                        R.string.showtimes_header_date,
                                        DateTimeHelper
                                        .formatWeekMonthDay(showtimesDate)));
                    }

                    // Favorite theaters are keyed by their id as a decimal string.
                    HashMap<String, Boolean> favoritesList = ElrorixApplication
                            .getFavoriteTheatersList();
                    ArrayList<Theater> orderedTheatersList = new ArrayList<Theater>(
                            mTheaterList.size());

                    // Add favorite theaters that show this movie.
                    for (Theater theater:mTheaterList) {
                        // Two passes put favorites ahead of the rest. contains() keeps a theater
                        // from appearing twice, and theaters with no showtimes on the date are
                        // left out.
                        if (!orderedTheatersList.contains(theater)
                                && favoritesList.containsKey(Long
                                        .toString(theater.getId()))
                                        && theater
                                        .getShowtimesListByMovieHash(
                                                showtimesDate)
                                                .size() > 0) {
                            orderedTheatersList.add(theater);
                        }
                    }
                    // Add remaining non-favorite theaters that show
                    // this movie.
                    for (Theater theater:mTheaterList) {
                        if (!orderedTheatersList.contains(theater)
                                && theater.getShowtimesListByMovieHash(
                                        showtimesDate).size() > 0) {
                            orderedTheatersList.add(theater);
                        }
                    }

                    // Each row builds a fresh TheaterShowtimeView bound to its theater, the movie
                    // and the row click listener. convertView is handed on to its getView.
                    ArrayAdapter<Theater> adapter = new ArrayAdapter<Theater>(getActivity(), R.layout.theater_cell, orderedTheatersList) {
                        @Override
                        public View getView(int position, View convertView,
                                ViewGroup parent) {
                            TheaterShowtimeView showtimeView = new TheaterShowtimeView(getActivity(), 2);
                            showtimeView.setData(getItem(position), mMovie, showtimeClickListener);
                            return showtimeView.getView(convertView, parent);
                        }
                    };
                    // The table ends with a "view all showtimes" action inflated from
                    // mLayoutInflater, wired to the same listener as the error-text link.
                    showtimesTable.setLastItem(new CommonAdapterView.LastItem() {

                        @Override
                        public View getLastItem(ViewGroup parent) {
                            TextView allShowtimesButton = (TextView) mLayoutInflater.inflate(R.layout.overview_section_action, parent, false);
                            allShowtimesButton.setText(R.string.showtime_view_all);
                            allShowtimesButton.setOnClickListener(showtimeAllClickListener);
                            return allShowtimesButton;
                        }}, false);

                    showtimesTable.setAdapter(adapter);
                    showtimesHeader.setVisibility(View.VISIBLE);
                    showtimesTable.setVisibility(View.VISIBLE);

                }
            }
            return true;
        }
    });

    /**
     * A row's tag holds its Theater, and a tag that is not set makes the click do nothing. The
     * release date is passed as the showtime date only for movies that are not isMIT and have a
     * theater release date.
     */
    private final View.OnClickListener showtimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View clicked) {
            View row = clicked;
            Theater theater = (Theater) row.getTag();
            if (theater != null) {
                Logger.d("FlxMain", "MovieDetailsBaseFragment.showtimeClickListener theater:" + theater);
                Intent theaterPage = new Intent(getActivity(), TheaterFragmentActivity.class);
                theaterPage.putExtra("net.elrorix.android.EXTRA_THEATER_ID", theater.getId());
                if (!mMovie.isMIT && mMovie.getTheaterReleaseDate() != null) {
                    theaterPage.putExtra("net.elrorix.android.EXTRA_SHOWTIME_DATE", mMovie.getTheaterReleaseDate());
                }
                startActivity(theaterPage);
            }
        }
    };
    
    /**
     * The tablet layout supplies 10 as the theater request limit.
     */
    @Override
    protected int getTheaterRequestLimit() {
        return 10;
    }
    
    /**
     * Gives the base class the handler that renders loaded showtimes.
     */
    @Override
    protected Handler getShowtimesLoadedHandler() {
        return showtimesLoadedHandler;
    }
}
