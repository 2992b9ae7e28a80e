/*
 * Builds the attribute maps that go with tracking calls. The static helpers movie, actor, theater,
 * preroll and trailer each create a fresh builder, chain its setters and return the map. For
 * movie, actor and theater, a null entity gives an empty map. Each setter puts one key into the
 * builder's HashMap and returns the builder, so a repeated key keeps its last value. build returns
 * that same map object, so later setter calls on the builder also change a map already returned.
 */
package com.elrorix.android.analytics;

import java.util.HashMap;
import java.util.Map;

import net.elrorix.android.model.Actor;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Theater;

public class TrackerBuilder {

    /**
     * Values are boxed longs, booleans, strings or arbitrary tag objects, which is why the value
     * type is Object.
     */
    private HashMap<String, Object> mMap = new HashMap<String, Object>();

    public static Map<String, Object> movie(Movie movie) {
        TrackerBuilder pb = new TrackerBuilder();
        if (movie == null) {
            return pb.build();
        } else {
            return pb.movieId(movie.getId())
                    .movieName(movie.getTitle())
                    .movieReleaseWindow(movie.getReleaseType())
                    .build();
        }
    }

    public TrackerBuilder movieId(long movieId) {
        // The key is spelled "movieID" with a capital D, like "actorID", while the theater uses
        // "theaterId". Consumers must match each spelling exactly.
        mMap.put("movieID", movieId);
        return this;
    }

    public TrackerBuilder movieName(String movieName) {
        mMap.put("movieName", movieName);
        return this;
    }

    public TrackerBuilder movieReleaseWindow(String movieReleaseWindow) {
        mMap.put("movieReleaseWindow", movieReleaseWindow);
        return this;
    }

    public static Map<String, Object> actor(Actor actor) {
        TrackerBuilder pb = new TrackerBuilder();
        if (actor == null) {
            return pb.build();
        } else {
            return pb.actorId(actor.id)
                    .actorName(actor.name)
                    .build();
        }
    }

    public TrackerBuilder actorId(long actorId) {
        mMap.put("actorID", actorId);
        return this;
    }

    public TrackerBuilder actorName(String actorName) {
        mMap.put("actorName", actorName);
        return this;
    }

    public static Map<String, Object> theater(Theater theater) {
        TrackerBuilder pb = new TrackerBuilder();
        if (theater == null) {
            return pb.build();
        } else {
            return pb.theaterId(theater.getId())
                    .theaterName(theater.getName())
                    .theaterTags(theater.getGtmTags())
                    .build();
        }
    }

    public TrackerBuilder theaterId(long theaterId) {
        mMap.put("theaterId", theaterId);
        return this;
    }

    public TrackerBuilder theaterName(String theaterName) {
        mMap.put("theaterName", theaterName);
        return this;
    }

    public TrackerBuilder theaterTags(Map<String, Object> theaterTags) {
        // Copies every tag except theaterId and theaterName, so those two keep the values taken
        // from the Theater's own getters. Other keys overwrite any earlier entry. theaterTags must
        // not be null, because keySet is called on it.
        for (String key : theaterTags.keySet()) {
            if (key.equals("theaterId") || key.equals("theaterName")) {
                // Do nothing, covered by previous calls
            } else {
                this.mMap.put(key, theaterTags.get(key));
            }
        }
        return this;
    }

    public static Map<String, Object> preroll(String prerollName, long prerollDuration) {
        // Unlike movie or theater, preroll and trailer have no null branch. A null name is simply
        // stored as a null value.
        TrackerBuilder pb = new TrackerBuilder();
        return pb.prerollName(prerollName)
                .prerollDuration(prerollDuration)
                .build();
    }

    public TrackerBuilder prerollName(String prerollName) {
        mMap.put("prerollName", prerollName);
        return this;
    }

    public TrackerBuilder prerollDuration(long prerollDuration) {
        mMap.put("prerollDuration", prerollDuration);
        return this;
    }

    public static Map<String, Object> trailer(long trailerLength, boolean isBlocked) {
        TrackerBuilder pb = new TrackerBuilder();
        return pb.trailerLength(trailerLength)
                .trailerIsBlocked(isBlocked)
                .build();
    }

    public TrackerBuilder trailerLength(long trailerLength) {
        mMap.put("trailerLength", trailerLength);
        return this;
    }

    public TrackerBuilder trailerIsBlocked(boolean isBlocked) {
        // Stored under "isBlocked", without the trailer prefix the length key has.
        mMap.put("isBlocked", isBlocked);
        return this;
    }

    public TrackerBuilder editorialId(long editorialId) {
        mMap.put("editorialId", editorialId);
        return this;
    }

    public Map<String, Object> build() {
        return mMap;
    }

}
