package com.elrorix.android.widget;

import com.elrorix.android.utils.DateTimeHelper;
import com.elrorix.android.utils.Logger;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.TheaterDao;
import net.elrorix.android.model.Listing;
import net.elrorix.android.model.Theater;

/**
 * Node class for each element in the heap/array list
 */
public class Node implements Serializable, Comparable<Node> {

    /**
     * Theater ID
     */
    private final long theaterId;

    /**
     * The start time of the listing, placed on the current day
     */
    private Date date;

    /**
     * The display time, used to calculate the date
     */
    private final String displayTime;

    /**
     * The distance in miles between the user and the theater
     */
    private final double miles;

    /**
     * The theater name
     */
    private final String theaterName;

    /**
     * Whether this is one of the user's favorites
     */
    private boolean favorite = false;

    /**
     * The theater's distance and name are read once here and fixed afterwards. The date is taken
     * from the listing's display time.
     */
    public Node(Long theaterId, Listing currentListing) {
        this.theaterId = theaterId;
        displayTime = currentListing.getDisplayTime();
        Theater theater = TheaterDao.getTheater(theaterId);
        miles = theater.getMiles();
        theaterName = theater.getName();
        setDate();
    }


    /**
     * Sets the date from the listing's display time, on the current day.
     */
    private void setDate() {
        if (displayTime != null) {
            try {
                // Parses with a copy of the formatter that wrote the display time, so the AM/PM
                // marker matches, e.g. "07:30 PM". If parsing fails, the error is logged and date
                // stays null.
                final DateFormat df = (DateFormat) DateTimeHelper.API_HOUR_PARSER.clone();
                date = df.parse(displayTime);
            } catch (ParseException e) {
                Logger.e("Node.setDate ", e.getMessage());
            }
            if (date != null) {
                //Tell the calendar what day you're trying to set the date to
                final Calendar cal = Calendar.getInstance();
                // Read today's date before setTime, because setTime replaces the calendar's
                // fields. A parsed time falls on 1 Jan 1970, so "07:30 PM" becomes 19:30 today.
                final int year = cal.get(Calendar.YEAR);
                final int month = cal.get(Calendar.MONTH);
                final int day = cal.get(Calendar.DATE);
                cal.setTime(date);
                cal.set(year, month, day);
                date = cal.getTime();
            }
        }
    }

    /**
     * Sets the favorite flag.
     */
    public void setFavorite() {
        // This stays false until this method is called.
        favorite = ElrorixApplication.favoriteTheaterFlag(
                String.valueOf(theaterId));
    }

    public boolean getFavorite() {
        return favorite;
    }

    public Date getDate() {
        return date;
    }

    public double getMiles() {
        return miles;
    }

    public Long getTheaterId() {
        return theaterId;
    }

    public String getTheaterName() {
        return theaterName;
    }

    public String getDisplayTime() {
        return displayTime == null ? "" : displayTime;
    }

    /**
     * Compares nodes by start time and distance.
     */
    @Override
    public int compareTo(Node n) {
        int i;
        // Nodes without a date sort first. With the same time, the nearer one comes first. With
        // the same distance, the earlier one comes first.
        if (date == null) {
            i = n.getDate() == null ? 0 : -1;
        } else if (n.getDate() == null) {
            i = 1;
        } else if (date.equals(n.getDate())) {
            i = Double.compare(miles, n.getMiles());
        } else if (Double.compare(miles, n.getMiles()) == 0) {
            i = date.compareTo(n.getDate());
        } else {
            final Date now = new Date();
            final double mDiffInMin = (date.getTime() - now.getTime()) / 60000.0;
            final double nDiffInMin = (n.getDate().getTime() - now.getTime()) / 60000.0;
            // Half the minutes from now plus half the miles. For example, 30 min and 10
            // miles gives 20, and 20 min and 30 miles gives 25, so the first node sorts ahead.
            final Double mDiffWeighted = (mDiffInMin * .5) + (miles * .5);
            final Double nDiffWeighted = (nDiffInMin * .5) + (n.getMiles() * .5);
            i = mDiffWeighted.compareTo(nDiffWeighted);
        }
        return i;
    }

    /**
     * check if this is equal to the passed node (by theater and date)
     */
    @Override
    public boolean equals(Object o) {
        // A node with no date is never equal to any node, not even itself.
        return !(date == null) && theaterId == ((Node) o).theaterId && date.equals(((Node) o).getDate());
    }

    /**
     * Calculates whether a given theater is close enough to be reachable
     * before the movie time.
     * @param speed the user's speed in miles per hour
     * @param maxDistance the max number of miles the user wants to go
     * @param timePaddingMinutes extra minutes added to the travel time
     * @return true if he can make it to the theater on time, false otherwise
     */
    public boolean canMakeTheater(double speed, double maxDistance, double timePaddingMinutes) {
        if (date == null) {
            setDate();
        }
        boolean makeIt = false;
        // Zero miles is always rejected. A distance equal to maxDistance is still accepted.
        if (miles != 0 && !(miles > maxDistance)) {
            // For example, 6 miles at 30 mph is 12 minutes, plus 10 padding gives 22. The showtime
            // must come after now plus 22 minutes.
            final double timeByPersonHour = miles / speed;
            final double timeByPersonMin = (60 * timeByPersonHour) + timePaddingMinutes;
            final Calendar cal = Calendar.getInstance();
            // Fractional minutes are dropped by the cast.
            cal.add(Calendar.MINUTE, (int) timeByPersonMin);
            final Date predictedTime = cal.getTime();
            if (date != null && predictedTime.before(date)) makeIt = true;
        }
        return makeIt;
    }

}
