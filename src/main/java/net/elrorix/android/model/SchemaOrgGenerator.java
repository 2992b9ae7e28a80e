/*
 * Each attach method builds one root JSON object from the movie(), theater() and screening()
 * helpers, then attach() adds "@context" and hands the serialized text to
 * AssistContent.setStructuredData. A JSONException anywhere while building is logged under
 * "FlxMain" and leaves outContent untouched, because attach runs last inside the try. attachMovie
 * nests theaters as ScreeningEvent locations under "subjectOf", attachTheater lists movies under
 * "workPresented", and attachActor builds its Person inline.
 */
package net.elrorix.android.model;

import android.app.assist.AssistContent;

import com.elrorix.android.utils.DateTimeHelper;
import com.elrorix.android.utils.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.elrorix.android.ElrorixApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes the screen's movie, theater or actor as schema.org JSON-LD for the assistant
 * (AssistContent structured data). A null subject attaches nothing.
 */
public class SchemaOrgGenerator {

    /**
     * A Movie with the theaters showing it: at most maxTheaters of them (0 for all), each with
     * today's screenings when withShowtimes is set.
     */
    public static void attachMovie(Movie movie, List<Theater> theaters, AssistContent outContent,
            boolean withShowtimes, int maxTheaters) {
        // A null movie returns before anything is set on outContent.
        if (movie == null) {
            return;
        }
        try {
            JSONObject json = movie(movie);
            if (theaters != null) {
                // Screenings are looked up for the date ElrorixApplication.getShowtimesDate
                // returns, fetched once and used for every theater.
                Date day = ElrorixApplication.getShowtimesDate();
                JSONArray events = new JSONArray();
                // maxTheaters 0 means no cap; with 5 theaters and maxTheaters 3 only indices 0 to
                // 2 are used, and a negative maxTheaters stops the loop before any theater.
                for (int i = 0; i < theaters.size() && (maxTheaters == 0 || i < maxTheaters); i++) {
                    Theater theater = theaters.get(i);
                    JSONObject place = theater(theater);
                    if (withShowtimes) {
                        // The theater's map for that day is looked up by the movie's id; a null
                        // result means this theater has no showtimes for the movie.
                        ArrayList<Showtimes> showtimes = theater.getShowtimesListByMovieHash(day).get(movie.getId());
                        if (showtimes != null) {
                            for (Showtimes s : showtimes) {
                                for (Listing listing : s.mListings) {
                                    // Each listing becomes its own event, but all events of one
                                    // theater share the same place object; a listing without a
                                    // date yields an event with no startDate.
                                    JSONObject event = screening(place);
                                    if (listing.getDate() != null) {
                                        event.put("startDate", DateTimeHelper.ISO_DATETIME_TIME_ZONE_FORMATTER
                                                .format(listing.getDate()));
                                    }
                                    events.put(event);
                                }
                            }
                            // Skips the bare event below, so a theater with showtimes is not
                            // listed twice; a theater whose entry holds no listings contributes no
                            // event at all.
                            continue;
                        }
                    }
                    // Reached when showtimes are off or the theater has no entry for this movie:
                    // one event carrying only the location.
                    events.put(screening(place));
                }
                // With no events, e.g. an empty theater list, the "subjectOf" key is left out
                // instead of being an empty array.
                if (events.length() > 0) {
                    json.put("subjectOf", events);
                }
            }
            attach(json, outContent);
        } catch (JSONException e) {
            Logger.w("FlxMain", "SchemaOrgGenerator.attachMovie", e);
        }
    }

    /**
     * A MovieTheater and the movies it shows.
     */
    public static void attachTheater(Theater theater, List<Movie> movies, AssistContent outContent) {
        if (theater == null) {
            return;
        }
        try {
            JSONObject json = theater(theater);
            // A null or empty movie list attaches the theater alone, without "workPresented".
            if (movies != null && !movies.isEmpty()) {
                JSONArray shown = new JSONArray();
                for (Movie movie : movies) {
                    shown.put(movie(movie));
                }
                json.put("workPresented", shown);
            }
            attach(json, outContent);
        } catch (JSONException e) {
            Logger.w("FlxMain", "SchemaOrgGenerator.attachTheater", e);
        }
    }

    /**
     * A Person with name, page, picture and birth data.
     */
    public static void attachActor(Actor actor, AssistContent outContent) {
        if (actor == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("@type", "Person");
            json.put("name", actor.name);
            json.putOpt("url", actor.elrorixUrl);
            // The large picture wins; putOpt skips null, so with neither URL the "image" key is
            // absent.
            json.putOpt("image", actor.largeUrl != null ? actor.largeUrl : actor.thumbnailUrl);
            if (actor.birthDate != null) {
                json.put("birthDate", DateTimeHelper.API_DATE_FORMATTER.format(actor.birthDate));
            }
            json.putOpt("birthPlace", actor.birthplace);
            attach(json, outContent);
        } catch (JSONException e) {
            Logger.w("FlxMain", "SchemaOrgGenerator.attachActor", e);
        }
    }

    private static JSONObject movie(Movie movie) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("@type", "Movie");
        // putOpt drops null values, so fields the movie lacks leave their keys out instead of
        // writing nulls.
        json.putOpt("name", movie.getTitle());
        json.putOpt("url", movie.getProperty("elrorix"));
        json.putOpt("image", movie.getDetailPoster());
        json.putOpt("contentRating", movie.getMpaa());
        json.putOpt("description", movie.getSynopsis());
        // The rating is added only when checkIntProperty accepts the "rottenTomatoes" property;
        // ratingCount is raised to at least 1, so a movie with 0 critic reviews reports 1.
        if (movie.checkIntProperty("rottenTomatoes")) {
            JSONObject rating = new JSONObject();
            rating.put("@type", "AggregateRating");
            rating.put("ratingValue", movie.getTomatometer());
            rating.put("bestRating", 100);
            rating.put("ratingCount", Math.max(1, movie.getNumCriticReviews()));
            json.put("aggregateRating", rating);
        }
        return json;
    }

    private static JSONObject screening(JSONObject place) throws JSONException {
        // A new object per call, so a startDate put on one event never shows on another.
        JSONObject event = new JSONObject();
        event.put("@type", "ScreeningEvent");
        event.put("location", place);
        return event;
    }

    private static JSONObject theater(Theater theater) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("@type", "MovieTheater");
        json.put("name", theater.getName());
        json.putOpt("telephone", theater.getPhone());
        // The address is built only when "street" is present; city, state and zip are then added
        // if they exist.
        if (theater.checkProperty("street")) {
            JSONObject address = new JSONObject();
            address.put("@type", "PostalAddress");
            address.putOpt("streetAddress", theater.getProperty("street"));
            address.putOpt("addressLocality", theater.getProperty("city"));
            address.putOpt("addressRegion", theater.getProperty("state"));
            address.putOpt("postalCode", theater.getProperty("zip"));
            json.put("address", address);
        }
        // Coordinates of exactly 0 and 0 count as unknown; a theater with only one of the two at 0
        // still gets "geo".
        if (theater.latitude != 0 || theater.longitude != 0) {
            JSONObject geo = new JSONObject();
            geo.put("@type", "GeoCoordinates");
            geo.put("latitude", theater.latitude);
            geo.put("longitude", theater.longitude);
            json.put("geo", geo);
        }
        return json;
    }

    private static void attach(JSONObject json, AssistContent outContent) throws JSONException {
        // Set on the root object only; the nested objects are written without their own context.
        json.put("@context", "http://schema.org");
        outContent.setStructuredData(json.toString());
    }
}
