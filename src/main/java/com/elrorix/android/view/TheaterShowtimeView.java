/*
 * Builds one theater row for a movie's showtime list: the theater's name, phone, address and
 * distance, then one inflated listing per showtime group for the selected date. setData stores the
 * theater, movie and click listener in fields and getView reads them, so setData must come before
 * each getView call for the row being bound. getView inflates the row once, caches its child views
 * in a ViewHolder kept as the row's tag, and on every call rebinds the text and rebuilds the
 * showtimes container. The view type given to the constructor chooses between a short phone list
 * and a full list.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.lvi.LviShowtimesListings;
import net.elrorix.android.model.Listing;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Showtimes;
import net.elrorix.android.model.Theater;

public class TheaterShowtimeView {
    
    private final Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Zero selects the phone layout in getView; any other value shows every showtime group along
     * with traits and elapsed times.
     */
    private int mShowtimeViewType;
    
    private View.OnClickListener mTheaterClickListener;
    private Movie mMovie;
    private Theater mTheater;

    public TheaterShowtimeView(Context context, int showtimeViewType) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mShowtimeViewType = showtimeViewType;
    }
    
    public void setData(Theater theater, Movie movie, View.OnClickListener theaterClickListener) {
        mTheater = theater;
        mMovie = movie;
        mTheaterClickListener = theaterClickListener;
    }
    
    /**
     * convertView must be null or a row this method built, because its tag is cast to ViewHolder.
     */
    public View getView(View convertView, ViewGroup parent) {
        ViewHolder h;
        
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_row_theater, parent, false);

            h = new ViewHolder();
            h.theaterLayout = convertView.findViewById(R.id.row_top_layout);
            h.theaterName = (TextView) convertView.findViewById(R.id.theater_name);
            h.theaterPhone = (TextView) convertView.findViewById(R.id.theater_phone);
            h.theaterAddress = (TextView) convertView.findViewById(R.id.theater_address);
            h.theaterDistance = (TextView) convertView.findViewById(R.id.theater_distance);
            
            h.showtimesContainer = (LinearLayout) convertView.findViewById(R.id.showtimes_container);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }

        h.theaterLayout.setOnClickListener(mTheaterClickListener);
        // The clickable header is tagged with the theater so the listener can read it back from
        // the clicked view.
        h.theaterLayout.setTag(mTheater);

        if (mTheater != null) {
            String theaterNameString = mTheater.getProperty("name");
            
            // Check favorite list and mark as favorites
            HashMap<String, Boolean> favorites = ElrorixApplication.getFavoriteTheatersList();
            // Favorites are keyed by the theater id as a decimal string; a match puts a star
            // before the name.
            if (favorites.containsKey(Long.toString(mTheater.getId()))) {
                String favoriteStar = "\u2605 ";
                theaterNameString = favoriteStar + theaterNameString;   
            }
            h.theaterName.setText(theaterNameString);
            h.theaterPhone.setText(mTheater
                    .getProperty("phone"));
            h.theaterAddress.setText(mTheater
                    .getProperty("address"));
            // Rounds to one decimal: 3.46 miles gives round(34.6) = 35, then 3.5, shown as "3.5
            // mi"; a whole value still prints as "2.0 mi" because a double is concatenated.
            double distance = ((double) Math
                    .round(mTheater.getMiles() * 10d)) / 10d;
            h.theaterDistance.setText(distance + " mi"); // TODO i18n

            // showtimes
            h.showtimesContainer.removeAllViews();

            Date showtimesDate = ElrorixApplication.getShowtimesDate();
            // Groups are for the app-wide showtimes date and keyed by movie id; a movie with no
            // entry gives null and leaves the container empty, which was cleared above because a
            // recycled row still holds the previous listings.
            HashMap<Long, ArrayList<Showtimes>> showtimesByMovie = mTheater
                .getShowtimesListByMovieHash(showtimesDate);
            ArrayList<Showtimes> showtimesList = showtimesByMovie
                    .get(mMovie.getId());

            if (showtimesList != null) {
                // View type 0 is the phone layout
                boolean isPhoneView = mShowtimeViewType == 0;
                boolean showTraits = !isPhoneView;
                boolean showElapsedTimes = !isPhoneView;
                // In the phone layout only the first five positions are examined, and a group is
                // skipped when every listing in it has elapsed; a group with no listings also
                // counts as elapsed. Skipped groups still use up one of the five positions, so
                // fewer than five may appear.
                for (int i = 0; i < showtimesList.size(); i++) {
                    if (isPhoneView) {
                        if (i >= 5) {
                            break;
                        }
                        Showtimes showtimes;
                        showtimes = showtimesList.get(i);
                        boolean allElapsed = true;
                        for (Listing listing : showtimes.mListings) {
                            if (!listing.hasElapsed(true)) {
                                allElapsed = false;
                                break;
                            }
                        }
                        if (allElapsed) {
                            continue;
                        }
                    }
                    LviShowtimesListings lviShowtimes = new LviShowtimesListings();
                    lviShowtimes.mTheater = mTheater;
                    // Each listing gets the full list size and its index in that list, not counts
                    // of what is actually shown.
                    lviShowtimes.mShowtimesListSize = showtimesList.size();
                    lviShowtimes.mShowtimePosition = i;
                    lviShowtimes.mShowtimes = showtimesList.get(i);
                    lviShowtimes.mViewType = mShowtimeViewType;
                    lviShowtimes.mShowTraits = showTraits;
                    lviShowtimes.mShowElapsedTimes = showElapsedTimes;
                    addShowtime(h, lviShowtimes);
                }
            }
        }

        convertView.invalidate();
        return convertView;        
    }
    
    /**
     * Adds the showtime view to the showtime listings
     */
    private void addShowtime(ViewHolder h, LviShowtimesListings showtime) {
        // Inflating against the container without attaching gives the row the container's layout
        // params; addView then attaches it.
        View showtimeView = mLayoutInflater.inflate(R.layout.list_row_showtimes_listing, h.showtimesContainer, false);
        showtime.setupView(showtimeView, mContext);
        h.showtimesContainer.addView(showtimeView);
    }
    
    private static class ViewHolder {
        View theaterLayout;
        TextView theaterName;
        TextView theaterPhone;
        TextView theaterAddress;
        TextView theaterDistance;
        LinearLayout showtimesContainer;
    }
}
