/*
 * Hands out one shared Movie object per id, creating and storing an empty one on its first
 * request.
 */
package net.elrorix.android.data;

import java.util.Map;

import net.elrorix.android.model.Movie;
import net.elrorix.android.util.SoftHashMap;

public class MovieCache {
    private final Map<Long, Movie> MOVIE_CACHE = new SoftHashMap<Long, Movie>();

    public Movie getMovie(long movieId) {
        // Lookup and insert run under one lock, so two threads asking for a new id cannot each
        // create their own Movie.
        synchronized (MOVIE_CACHE) {
            Movie cachedMovie = MOVIE_CACHE.get(movieId);
            if (cachedMovie == null) {
                cachedMovie = new Movie(movieId);
                MOVIE_CACHE.put(movieId, cachedMovie);
            }
            return cachedMovie;
        }
    }
 
}
