/*
 * Loads theaters and showtimes through fetch. Fetch turns an IO failure or an unsuccessful status
 * into a DaoException. Parsing goes through getTheater, so one id always maps to one shared
 * Theater, and each parse updates that object in place. A Shared is read once per response and
 * handed to parseTheater for every theater in it. Showtimes are parsed only when a date is passed.
 * The public finders then filter, order or group the parsed theaters.
 */
package net.elrorix.android.data;

import android.location.Location;

import com.elrorix.android.net.RestClient;
import com.elrorix.android.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.elrorix.android.model.Showtimes;
import net.elrorix.android.model.Theater;
import net.elrorix.android.model.TheaterNameComparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Theaters and their showtimes from the v2 ticketing api. Every Theater is kept in one cache by
 * id, so a parse updates the objects other screens hold.
 */
public class TheaterDao {

    /**
     * Entries are only added, never removed, in this class; every access goes through getTheater,
     * which holds the class lock.
     */
    private static final HashMap<Long, Theater> sTheaters = new HashMap<>();

    /**
     * Never null: an unknown id gives a new, empty Theater that later parses fill in.
     */
    public static synchronized Theater getTheater(long theaterId) {
        // Because the method is synchronized, two threads asking for a new id at the same time
        // still share a single Theater.
        Theater theater = sTheaters.get(theaterId);
        if (theater == null) {
            theater = new Theater(theaterId);
            sTheaters.put(theaterId, theater);
        }
        return theater;
    }

    public static HashMap<Long, ArrayList<Showtimes>> findShowtimesByTheater(Date showtimesDate, long theaterId)
            throws DaoException {
        return findShowtimesByTheater(showtimesDate, theaterId, null);
    }

    /**
     * Showtimes of every movie at the theater on that day, keyed by movie id.
     */
    public static HashMap<Long, ArrayList<Showtimes>> findShowtimesByTheater(Date showtimesDate, long theaterId,
            String origin) throws DaoException {
        // Each call fetches again with the date, so the cached theater's showtimes for that day
        // are refreshed before they are grouped by movie.
        final Theater theater = fetchTheater(theaterId, showtimesDate);
        return theater.getShowtimesListByMovieHash(showtimesDate);
    }

    public static Theater findTheaterByTheaterMoviePair(long theaterId, long movieId, Date showtimesDate)
            throws DaoException {
        Logger.d("FlxMain", "TheaterDao.findTheaterByTheaterMoviePair theaterId:" + theaterId + " movieId:" + movieId);
        // Fetches the theater together with all its showtimes on the date, the same request
        // findShowtimesByTheater makes.
        return fetchTheater(theaterId, showtimesDate);
    }

    /**
     * Theaters near the location that show the movie on that day, favorites first, then in the
     * server's (distance) order. A limit below 0 keeps them all.
     */
    public static List<Theater> findTheatersByMovieLocation(Location location, String userPostalCode,
            Date showtimesDate, long movieId, HashMap<String, Boolean> favorites, int limit, String origin)
            throws DaoException {
        // The date is passed so showtimes get parsed; the filter below depends on them.
        final List<Theater> theaters = parseTheaters(
                fetch(ApiBuilder.theatersByMovie(location, userPostalCode, movieId, showtimesDate)), showtimesDate);
        final List<Theater> result = new ArrayList<>();
        final List<Theater> others = new ArrayList<>();
        for (Theater theater : theaters) {
            // Theaters the server returns that have no showtimes for this movie on the date are
            // dropped.
            if (!theater.hasShowtimesForMovie(showtimesDate, movieId, false)) {
                continue;
            }
            if (isFavorite(favorites, theater)) {
                result.add(theater);
            } else {
                others.add(theater);
            }
        }
        // Favorites come first, and each part keeps the server's order. For example, server order
        // A, B, C with B a favorite gives B, A, C.
        result.addAll(others);
        // A limit of 2 over 3 theaters keeps the first 2, and a limit of 0 gives an empty list.
        // The sublist is copied, so the result does not depend on the longer list.
        if (limit >= 0 && result.size() > limit) {
            return new ArrayList<>(result.subList(0, limit));
        }
        return result;
    }

    public static List<Theater> findTheatersByMovieLocation(double latitude, double longitude, Date showtimesDate,
            long movieId, HashMap<String, Boolean> favorites) throws DaoException {
        // A limit of -1 keeps every theater.
        return findTheatersByMovieLocation(location(latitude, longitude), null, showtimesDate, movieId, favorites, -1, null);
    }

    /**
     * Replaces the list's contents with the theaters near the coordinates, favorites first.
     */
    public static void findTheatersLocation(List<Theater> theaters, double latitude, double longitude,
            HashMap<String, Boolean> favorites) throws DaoException {
        // No date is given, so only each theater's own fields are parsed, and showtimes already
        // cached on those objects are left as they were.
        fillFavoritesFirst(theaters, fetch(ApiBuilder.theaters(location(latitude, longitude), null)), favorites);
    }

    /**
     * As findTheatersLocation, for a postal code (or city) instead of coordinates.
     */
    public static void findTheaters(List<Theater> theaters, String userLocation, HashMap<String, Boolean> favorites)
            throws DaoException {
        fillFavoritesFirst(theaters, fetch(ApiBuilder.theaters(null, userLocation)), favorites);
    }

    /**
     * The fetch and parse happen before the list is cleared. If either throws a DaoException, the
     * caller's list keeps its old contents.
     */
    private static void fillFavoritesFirst(List<Theater> theaters, String response, HashMap<String, Boolean> favorites)
            throws DaoException {
        final List<Theater> found = parseTheaters(response, null);
        theaters.clear();
        // Two passes over the parsed list keep the server's order within favorites and within the
        // rest.
        for (Theater theater : found) {
            if (isFavorite(favorites, theater)) {
                theaters.add(theater);
            }
        }
        for (Theater theater : found) {
            if (!isFavorite(favorites, theater)) {
                theaters.add(theater);
            }
        }
    }

    private static Location location(double latitude, double longitude) {
        final Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Fills the parallel lists: groups.get(i) names the theaters in theaterGroups.get(i). By name,
     * one group per first letter in name order; otherwise favorites first, then the others by
     * distance.
     */
    public static void findTheaterGroups(List<String> groups, List<List<Theater>> theaterGroups,
            HashMap<String, Boolean> favorites, boolean byName, Location location, String userPostalCode,
            String origin) throws DaoException {
        // groups and theaterGroups are cleared only after the fetch and parse succeed, so a
        // failure leaves both lists as they were.
        final List<Theater> theaters = parseTheaters(fetch(ApiBuilder.theaters(location, userPostalCode)), null);
        groups.clear();
        theaterGroups.clear();
        if (byName) {
            Collections.sort(theaters, new TheaterNameComparator());
            for (Theater theater : theaters) {
                // Examples: " avalon" trims to "avalon" and files under "A"; "3D Cinema" and an
                // empty name both file under "#".
                final String name = theater.getName().trim();
                final String letter = name.isEmpty() || !Character.isLetter(name.charAt(0))
                        ? "#" : name.substring(0, 1).toUpperCase();
                // A new group starts whenever the letter differs from the last group's. There is
                // one group per letter only while the sort keeps theaters with the same letter
                // next to each other. For example, Alamo, AMC, Bow gives A [Alamo, AMC], B [Bow].
                if (groups.isEmpty() || !groups.get(groups.size() - 1).equals(letter)) {
                    groups.add(letter);
                    theaterGroups.add(new ArrayList<Theater>());
                }
                theaterGroups.get(theaterGroups.size() - 1).add(theater);
            }
        } else {
            final List<Theater> favorite = new ArrayList<>();
            final List<Theater> nearby = new ArrayList<>();
            for (Theater theater : theaters) {
                (isFavorite(favorites, theater) ? favorite : nearby).add(theater);
            }
            // Empty sections are left out, so the lists end up with zero, one or two entries.
            if (!favorite.isEmpty()) {
                groups.add("Favorite Theaters");
                theaterGroups.add(favorite);
            }
            if (!nearby.isEmpty()) {
                groups.add("Nearby Theaters");
                theaterGroups.add(nearby);
            }
        }
    }

    private static boolean isFavorite(HashMap<String, Boolean> favorites, Theater theater) {
        // Favorites are keyed by the theater id as a string, and only the key's presence counts,
        // whatever its Boolean value; a null map means no favorites.
        return favorites != null && favorites.containsKey(String.valueOf(theater.getId()));
    }

    private static Theater fetchTheater(long theaterId, Date showtimesDate) throws DaoException {
        final String response = fetch(ApiBuilder.theater(theaterId, showtimesDate, true));
        try {
            final JSONObject root = new JSONObject(response);
            // The cached theater is looked up only after the response has parsed as JSON, so
            // malformed input never creates a cache entry.
            final Theater theater = getTheater(theaterId);
            parseTheater(theater, root.getJSONObject("theater"), new Shared(root, showtimesDate));
            return theater;
        } catch (JSONException je) {
            throw DaoException.create(je);
        }
    }

    /**
     * The response holds "theaters" plus the shared "movies" (by id), "presentations" (type to
     * name) and "traits" (trait to [name, description]) that the showtimes refer to. Showtimes are
     * parsed only when a date is given.
     */
    private static List<Theater> parseTheaters(String response, Date showtimesDate) throws DaoException {
        final List<Theater> result = new ArrayList<>();
        try {
            final JSONObject root = new JSONObject(response);
            final JSONArray theaters = root.getJSONArray("theaters");
            final Shared shared = new Shared(root, showtimesDate);
            for (int i = 0; i < theaters.length(); i++) {
                final JSONObject jsonTheater = theaters.getJSONObject(i);
                final Theater theater = getTheater(jsonTheater.getLong("id"));
                parseTheater(theater, jsonTheater, shared);
                result.add(theater);
            }
        } catch (JSONException je) {
            throw DaoException.create(je);
        }
        return result;
    }

    private static void parseTheater(Theater theater, JSONObject jsonTheater, Shared shared) throws JSONException {
        // Locking on the shared cached object keeps two parses of the same theater from
        // interleaving their updates.
        synchronized (theater) {
            theater.parseFromJSON(jsonTheater, null);
            // Without a date, the traits and showtimes already on the object stay as they were.
            if (shared.showtimesDate == null) {
                return;
            }
            theater.setTraits(shared.presentations, shared.traits);
            theater.parseV2ShowtimesFromJSON(jsonTheater, shared.movies, shared.showtimesDate);
        }
    }

    /**
     * What the showtimes of every theater in one response refer to, read once per response (only
     * when there is a showtimes date).
     */
    private static final class Shared {
        final Date showtimesDate;
        final HashMap<String, String> presentations = new HashMap<>();
        final HashMap<String, String[]> traits = new HashMap<>();
        /**
         * Not final because a missing block is replaced below; it stays null when there is no
         * date, and parseTheater never reads it then.
         */
        JSONObject movies;

        Shared(JSONObject root, Date showtimesDate) throws JSONException {
            this.showtimesDate = showtimesDate;
            // Without a date the maps stay empty, since parseTheater returns before showtimes
            // would use them.
            if (showtimesDate == null) {
                return;
            }
            final JSONObject jsonPresentations = root.optJSONObject("presentations");
            if (jsonPresentations != null) {
                final Iterator<String> keys = jsonPresentations.keys();
                while (keys.hasNext()) {
                    final String key = keys.next();
                    presentations.put(key, jsonPresentations.getString(key));
                }
            }
            final JSONObject jsonTraits = root.optJSONObject("traits");
            if (jsonTraits != null) {
                final Iterator<String> keys = jsonTraits.keys();
                while (keys.hasNext()) {
                    final String key = keys.next();
                    final JSONArray pair = jsonTraits.getJSONArray(key);
                    // optString yields an empty string for a missing element, so a one-element
                    // array gives a name with an empty description instead of an exception.
                    traits.put(key, new String[]{pair.optString(0), pair.optString(1)});
                }
            }
            movies = root.optJSONObject("movies");
            // A response without a movies block gets an empty object, so the showtime parser is
            // never handed null.
            if (movies == null) {
                movies = new JSONObject();
            }
        }
    }

    private static String fetch(String url) throws DaoException {
        final RestClient restClient = new RestClient(url);
        final String response;
        try {
            response = restClient.get().getResponse();
        } catch (IOException ie) {
            // IO failures reach callers as DaoException, like every other failure here.
            throw DaoException.create(ie);
        }
        // An unsuccessful status throws with its code, so no error body is ever parsed as theater
        // data.
        if (!restClient.isResponseCodeSuccess()) {
            throw DaoException.create(DaoException.Type.SERVER_API, "Unsuccessful response: " + restClient.getResponseCode());
        }
        return response;
    }
}
