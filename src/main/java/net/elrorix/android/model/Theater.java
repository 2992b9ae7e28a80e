/*
 * Keeps one theater's details and its showtimes, parsed from JSON. parseFromJSON stores name,
 * phone, id, map and address parts in a property map where the first value wins. It overwrites the
 * ticket and fee flags and tags, and, given a date, reads showtimes through the legacy parser.
 * parseV2ShowtimesFromJSON instead walks movies, presentations and trait groups, using the
 * presentation names and trait map passed earlier to setTraits. Showtimes are cached per day,
 * keyed by the date after DateTimeHelper.hoursToZero; each parser empties its day before filling
 * it, and within a day a group whose id repeats replaces the earlier one.
 */
package net.elrorix.android.model;

import com.elrorix.android.utils.DateTimeHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.elrorix.android.FlixUtils;
import net.elrorix.android.data.MovieDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Theater {
    public double latitude;
    public double longitude;
    private final long id;
    private final HashMap<String, String> mPropertyMap;
    private HashMap<String, String> mGtmTags;
    public Calendar mCalendar;
    /**
     * Day key to movie id to that movie's showtime groups; the LinkedHashMap keeps movies in the
     * order they were parsed.
     */
    private HashMap<Date, LinkedHashMap<Long, ArrayList<Showtimes>>> mShowtimesListByMovieHash = new HashMap<>();
    private long lastUpdateMillis;
    private double mMiles;
    private boolean mHasTickets, mHasFees;
    private TicketSource ticketSource;
    private int mNumScreens;
    private HashMap<String, String[]> mTraits;
    private HashMap<String, String> mPresentationTypes;

    public Theater(long id) {
        this.id = id;
        mPropertyMap = new HashMap<>();
        mGtmTags = new HashMap<>();
        mCalendar = Calendar.getInstance(Locale.getDefault());
        mTraits = null;
        mPresentationTypes = null;
    }

    public long getId() {
        return this.id;
    }

    public String getName() {
        return mPropertyMap.containsKey("name") ? mPropertyMap.get("name") : "";
    }

    public String getPhone() {
        return mPropertyMap.containsKey("phone") ? mPropertyMap.get("phone") : null;
    }

    public String getProperty(String propkey) {
        return mPropertyMap.containsKey(propkey) ? mPropertyMap.get(propkey) : null;
    }

    public Map<String, Object> getGtmTags() {
        // Returns a shallow HashMap copy, so callers can change it without touching the theater;
        // the cast is unchecked.
        return (Map<String, Object>) mGtmTags.clone();
    }

    public boolean checkProperty(String propkey) {
        return mPropertyMap.containsKey(propkey);
    }

    /**
     * Returns the showtimes by movie for the given day, creating an empty entry if none exists.
     */
    public HashMap<Long, ArrayList<Showtimes>> getShowtimesListByMovieHash(Date showtimesDate) {

        // Normalizing first lets any time on the same day find the same entry; a missing day gets
        // an empty map, so the caller gets that rather than null.
        Date date = DateTimeHelper.hoursToZero(showtimesDate);

        if (!hasShowtimesForDate(date)) {
            invalidateShowtimesHash(date);
        }

        return mShowtimesListByMovieHash.get(date);
    }

    public boolean hasShowtimesForDate(Date showtimesDate) {
        Date date = DateTimeHelper.hoursToZero(showtimesDate);

        return mShowtimesListByMovieHash.containsKey(date);
    }

    /**
     * Asking about a day with no entry creates an empty one as a side effect.
     */
    public boolean hasShowtimesForMovie(Date showtimesDate, long movieId, boolean countElapsed) {
        boolean hasShowtimes = true;

        // If theaters doesn't have entry for date, create a new one.
        if (!hasShowtimesForDate(showtimesDate)) {
            invalidateShowtimesHash(showtimesDate);
        }

        HashMap<Long, ArrayList<Showtimes>> map = getShowtimesListByMovieHash(showtimesDate);
        final ArrayList<Showtimes> showtimes = map.get(movieId);

        if (showtimes == null || showtimes.size() == 0) {
            hasShowtimes = false;
        } else {
            // With countElapsed set, the movie counts only if some listing of some group reports
            // hasElapsed(true) as false; the labeled break ends both loops at the first one.
            if (countElapsed) {
                hasShowtimes = false;
                showtimesLoop:
                for (Showtimes s : showtimes) {
                    for (Listing listing : s.mListings) {
                        if (!listing.hasElapsed(true)) {
                            hasShowtimes = true;
                            break showtimesLoop;
                        }
                    }
                }
            }
        }
        return hasShowtimes;
    }

    public void invalidateShowtimesHash(Date showtimesDate) {
        Date date = DateTimeHelper.hoursToZero(showtimesDate);
        // Replaces only this day's map with a fresh empty one, discarding its showtimes; other
        // days stay.
        if ((mShowtimesListByMovieHash != null) && (date != null)) {
            mShowtimesListByMovieHash.remove(date);
            mShowtimesListByMovieHash.put(date, new LinkedHashMap<Long, ArrayList<Showtimes>>());
        }
    }

    public double getMiles() {
        return mMiles;
    }

    public boolean hasTickets() {
        return mHasTickets;
    }

    public boolean hasFees() {
        return mHasFees;
    }

    public boolean isFlxTicketing() {
        return ticketSource == TicketSource.FLX;
    }

    public void setTraits(HashMap<String, String> presentations, HashMap<String, String[]> traits) {
        mPresentationTypes = presentations;
        mTraits = traits;
    }

    public boolean needsDataFetch() {
        // True when no name has been parsed yet or the last successful parse was 12 hours or more
        // ago (1000*60*60*12 = 43,200,000 ms).
        return (getName().equals("") || (System.currentTimeMillis() - 1000 * 60 * 60 * 12) >= lastUpdateMillis);
    }

    public Theater parseFromJSON(JSONObject jsonTheater, Date showtimesDate) throws JSONException {

        final String[] theaterProps = {
                "name", "phone", "id", "map"
        };
        for (String prop : theaterProps) {
            // First value wins: a property already stored is never overwritten by a later parse.
            if (!mPropertyMap.containsKey(prop) && jsonTheater.has(prop)) {
                mPropertyMap.put(prop, FlixUtils.copyString(jsonTheater.getString(prop)));
            }
        }

        // These flags and the screen count are overwritten on every parse; missing keys give false
        // or 0.
        mHasFees = jsonTheater.optBoolean("hasFees");
        mHasTickets = jsonTheater.optBoolean("tickets");
        try {
            // A missing value gives "", which, like any text not exactly FLX or MTK, makes valueOf
            // throw, leaving ticketSource null and isFlxTicketing false.
            ticketSource = TicketSource.valueOf(jsonTheater.optString("ticketSource"));
        } catch (IllegalArgumentException e) {
            ticketSource = null;
        }
        mNumScreens = jsonTheater.optInt("screens");
        if (jsonTheater.has("address")) {
            JSONObject tempAddress = jsonTheater.getJSONObject("address");
            String[] addressProps = {
                    "street", "city", "state", "zip"
            };
            for (String prop : addressProps) {
                if (!mPropertyMap.containsKey(prop) && tempAddress.has(prop)) {
                    mPropertyMap.put(prop, FlixUtils.copyString(tempAddress.getString(prop)));
                }
            }
            // Rebuilt on each parse from the stored street, city and zip; the state is stored but
            // left out.
            final String address = mPropertyMap.get("street") + ", " + mPropertyMap.get("city") + ", " + mPropertyMap.get("zip");
            mPropertyMap.put("address", address);
            // Distance and coordinates keep their earlier values when the keys are absent.
            if (tempAddress.has("distance")) {
                mMiles = tempAddress.getDouble("distance");
            }
            if (tempAddress.has("latitude")) {
                latitude = tempAddress.getDouble("latitude");
            }
            if (tempAddress.has("longitude")) {
                longitude = tempAddress.getDouble("longitude");
            }
        }
        if (jsonTheater.has("tags")) {
            parseGtmTags(jsonTheater.getJSONObject("tags"));
        }

        // parse showtimes
        if (jsonTheater.has("showtimes") && showtimesDate != null) {
            invalidateShowtimesHash(showtimesDate);
            legacyParseShowtimesFromJSON(jsonTheater, showtimesDate);
        }

        // Stamped only after every step succeeds, so a JSONException leaves needsDataFetch as it
        // was.
        lastUpdateMillis = System.currentTimeMillis();

        return this;
    }

    public void parseV2ShowtimesFromJSON(JSONObject theater, JSONObject jsonMovieHash, Date showtimesDate) throws JSONException {

        // Starts the day from empty, so the map holds only this response's showtimes.
        invalidateShowtimesHash(showtimesDate);
        final HashMap<Long, ArrayList<Showtimes>> movieHash = getShowtimesListByMovieHash(showtimesDate);

        if (theater != null) {
            final JSONArray moviesJSONArray = theater.optJSONArray("movies");

            if (moviesJSONArray != null) {
                JSONObject jsonMovieObj;
                JSONArray presentationsArray,
                        traitGroupArray;

                for (int movieIndex = 0; movieIndex < moviesJSONArray.length(); movieIndex++) {
                    jsonMovieObj = moviesJSONArray.getJSONObject(movieIndex);
                    presentationsArray = jsonMovieObj.getJSONArray("presentations");
                    final long movieId = jsonMovieObj.getLong("id");
                    Movie movie = MovieDao.getMovie(movieId);
                    // jsonMovieHash must be non-null; the movie is filled from it only while its
                    // title is null or empty.
                    if (jsonMovieHash.has(Long.toString(movieId))) {
                        if (movie.getTitle() == null || movie.getTitle().equals("")) {
                            movie.parseFromJSON(jsonMovieHash.getJSONObject(Long.toString(movieId)));
                        }
                    }

                    for (int presentationIndex = 0; presentationIndex < presentationsArray.length(); presentationIndex++) {
                        JSONObject presentationObj = presentationsArray.getJSONObject(presentationIndex);
                        final String presentationType = presentationObj.optString("name", "");
                        traitGroupArray = presentationObj.getJSONArray("traitGroups");

                        for (int traitGroupIndex = 0; traitGroupIndex < traitGroupArray.length(); traitGroupIndex++) {
                            JSONObject showtimeObj = traitGroupArray.getJSONObject(traitGroupIndex);
                            final Showtimes showtimes = new Showtimes(movieId, movie.getTitle(), id);
                            // Presentation names and the trait map come from setTraits; before
                            // that call the name is null and setPresentation turns it into "".
                            showtimes.setPresentation(presentationType, mPresentationTypes == null ? null : mPresentationTypes.get(presentationType));
                            showtimes.setTraitsList(mTraits);
                            showtimes.parse(showtimeObj);

                            ArrayList<Showtimes> tempShowtimesList;
                            if (movieHash.containsKey(movieId)) {
                                tempShowtimesList = movieHash.get(movieId);
                            } else {
                                tempShowtimesList = new ArrayList<>();
                                movieHash.put(movieId, tempShowtimesList);
                            }
                            // A group with an id already in the list replaces it, the new one
                            // going to the end.
                            Showtimes oldShowtime = null;
                            for (Showtimes st : tempShowtimesList) {
                                if (st.mShowtimesId == showtimes.mShowtimesId) {
                                    oldShowtime = st;
                                    break;
                                }
                            }
                            if (oldShowtime != null) {
                                tempShowtimesList.remove(oldShowtime);
                            }
                            tempShowtimesList.add(showtimes);
                        }
                    }
                }
            }
        }
    }

    private void parseGtmTags(JSONObject tags) throws JSONException {
        // Cleared first, so tags missing from the new object are dropped.
        mGtmTags.clear();
        final Iterator<String> keyIter = tags.keys();
        String key;
        while (keyIter.hasNext()) {
            key = keyIter.next();
            mGtmTags.put(key, tags.getString(key));
        }
    }

    /**
     * Given input json, create showtime objects. If we find a showtime id collision, clobber.
     */
    private void legacyParseShowtimesFromJSON(JSONObject theater, Date showtimesDate) throws JSONException {
        invalidateShowtimesHash(showtimesDate);
        final HashMap<Long, ArrayList<Showtimes>> movieHash = getShowtimesListByMovieHash(showtimesDate);

        Movie movie;

        final JSONArray showtimesJSONArray = theater.getJSONArray("showtimes");

        JSONObject showtimeObj;
        JSONObject jsonMovieObj;
        final int showtimesLength = showtimesJSONArray.length();
        for (int i = 0; i < showtimesLength; i++) {
            showtimeObj = showtimesJSONArray.getJSONObject(i);
            jsonMovieObj = showtimeObj.getJSONObject("movie");
            final long movieId = jsonMovieObj.getLong("id");
            movie = MovieDao.getMovie(movieId);
            // Unlike the V2 parser, the movie record is refreshed from every entry, and the
            // group's title comes from the JSON entry.
            movie.parseFromJSON(jsonMovieObj);

            Showtimes showtimes = new Showtimes(movieId, jsonMovieObj.getString("title"), id);
            showtimes.parse(showtimeObj);

            ArrayList<Showtimes> tempShowtimesList;
            if (movieHash.containsKey(movieId)) {
                tempShowtimesList = movieHash.get(movieId);
            } else {
                tempShowtimesList = new ArrayList<>();
                movieHash.put(movieId, tempShowtimesList);
            }

            // Remove showtime (if one already exists)
            for (Showtimes st : tempShowtimesList) {
                if (st.mShowtimesId == showtimes.mShowtimesId) {
                    // Removing inside the for-each works only because break follows at once;
                    // iterating on would throw ConcurrentModificationException.
                    tempShowtimesList.remove(st);
                    break;
                }
            }

            tempShowtimesList.add(showtimes);
        }
    }

    /**
     * Matched against "ticketSource" by exact, case-sensitive name.
     */
    public enum TicketSource {
        FLX, MTK
    }
}
