/*
 * Holds one group of showings of a movie at a theater, built by parse from a JSON trait group: its
 * times become Listing objects and its traits a list of strings. The caller sets the presentation
 * type and name and passes in a trait lookup map. The 3D, IMAX, trait name and trait description
 * queries read those values. getListing matches a time string against the listings, and
 * getTimesString joins them into one cached line.
 */
package net.elrorix.android.model;

import com.elrorix.android.utils.DateTimeHelper;
import com.elrorix.android.utils.MathHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Showtimes {
    public final ArrayList<Listing> mListings;
    public final long mMovieId;
    public final String mMovieTitle;
    public final long mTheaterId;
    /**
     * Filled by parse; a zero or missing id is replaced by a random one, and Theater uses this id
     * to replace an earlier group with the same id.
     */
    public long mShowtimesId;
    private ArrayList<String> mTraits;
    /**
     * Maps a trait to a two-element array of name and description; setTraitsList stores the given
     * reference, not a copy.
     */
    private HashMap<String, String[]> mTraitTypes;
    private String mPresentationType;
    private String mPresentationName;
    private String mTimesString;

    public Showtimes(long movieId, String movieTitle, long theaterId) {
        mListings = new ArrayList<>();
        mTheaterId = theaterId;
        mMovieId = movieId;
        mMovieTitle = movieTitle;
        mPresentationType = "";
        mPresentationName = "";
        mTraits = new ArrayList<>();
        mTraitTypes = new HashMap<>();
    }

    public void parse(JSONObject showtimeObj) throws JSONException {
        mShowtimesId = showtimeObj.optLong("id");
        if (mShowtimesId == 0) {
            mShowtimesId = MathHelper.randomId();
        }

        // Missing or empty entries fall back to "" and are skipped, so the list holds only
        // non-empty traits.
        JSONArray traitsArray = showtimeObj.optJSONArray("traits");
        if (traitsArray != null) {
            for (int i = 0; i < traitsArray.length(); i++) {
                String trait = traitsArray.optString(i, "");
                if (!trait.equals("")) {
                    mTraits.add(trait);
                }
            }
        }

        JSONArray timesArray = showtimeObj.optJSONArray("performances");
        // "performances" is preferred; without it "times" is required, and getJSONArray throws
        // JSONException when that is missing too.
        if (timesArray == null) {
            timesArray = showtimeObj.getJSONArray("times");
        }
        int times_length = timesArray.length();
        for (int j = 0; j < times_length; j++) {
            JSONObject timeObj = timesArray.getJSONObject(j);
            Listing listing = new Listing(mTheaterId, timeObj);
            mListings.add(listing);
        }
    }

    public void setPresentation(String presentation, String presentationName) {
        mPresentationType = presentation == null ? "" : presentation;
        if (presentationName == null) {
            presentationName = "";
        } else if (!presentationName.contains("Showtimes")) {
            presentationName += " Showtimes";
        }
        mPresentationName = presentationName;
    }

    public void setTraitsList(HashMap<String, String[]> traitTypes) {
        mTraitTypes = traitTypes;
    }

    public String getPresentationType() {
        return mPresentationType;
    }

    public String getPresentationName() {
        return mPresentationName;
    }

    public ArrayList<String> getTraits() {
        return mTraits;
    }

    public String getTraitName(String trait) {
        String[] traitValues = null;
        if (mTraitTypes != null && !mTraitTypes.isEmpty()) {
            traitValues = mTraitTypes.get(trait);
        }
        return traitValues != null && traitValues.length == 2 ? traitValues[0] : null;
    }

    public String getTraitDescription(String trait) {
        String[] traitValues = null;
        if (mTraitTypes != null && !mTraitTypes.isEmpty()) {
            traitValues = mTraitTypes.get(trait);
        }
        return traitValues != null && traitValues.length == 2 ? traitValues[1] : null;
    }

    public Listing getListing(String listingStr) {
        // A bare time such as "7:30" has no space but a colon, so it becomes "7:30 PM" before the
        // exact comparison with each display time; the first match wins, null if none.
        if (listingStr.indexOf(" ") == -1 && listingStr.contains(":")) {
            listingStr += " PM";
        }
        for (Listing listing : mListings) {
            String displayTime = listing.getDisplayTime();
            if (displayTime != null && displayTime.equals(listingStr)) {
                return listing;
            }
        }
        return null;
    }

    public String getTimesString() {
        // Built once and cached, so listings added after the first call are left out of the
        // result.
        if (mTimesString == null) {
            StringBuilder timesString = new StringBuilder();
            final int length = mListings.size();
            for (int i = 0; i < length; i++) {
                String originalTime = mListings.get(i).getDisplayTime();
                if (originalTime != null) {
                    String newTime = DateTimeHelper.shortTimeFormat(originalTime);
                    timesString.append(newTime);
                    if (i < length - 1) {
                        timesString.append(", ");
                    }
                }
            }
            // Drops every " PM", e.g. a joined "1:00 PM, 4:30 PM" becomes "1:00, 4:30".
            mTimesString = timesString.toString().replaceAll(" PM", "");
        }
        return mTimesString;
    }

    public boolean is3DShowtime() {
        // False for STANDARD or no listings; true for the four 3D presentation types; otherwise
        // true only if the presentation name contains "3D", which a null name (stored as "") never
        // does.
        return !mPresentationType.equals("STANDARD") && mListings != null && mListings.size() > 0 ? (!mPresentationType.equals("THREE_D") && !mPresentationType.equals("THREE_D_4K") && !mPresentationType.equals("IMAX_3D") && !mPresentationType.equals("IMAX_3D_4K") ? mPresentationName.contains("3D") : true) : false;
    }

    public boolean isImaxShowtime() {
        // Same pattern as is3DShowtime, with the four IMAX types and "IMAX" in the name.
        return !mPresentationType.equals("STANDARD") && mListings != null && mListings.size() > 0 ? (!mPresentationType.equals("IMAX") && !mPresentationType.equals("IMAX_3D") && !mPresentationType.equals("IMAX_4K") && !mPresentationType.equals("IMAX_3D_4K") ? mPresentationName.contains("IMAX") : true) : false;
    }

    public boolean isReservedSeatingShowtime() {
        // Reads the parsed trait strings, not the trait map.
        return getTraits().contains("RESERVED_SEATING_REQUIRED");
    }
}
