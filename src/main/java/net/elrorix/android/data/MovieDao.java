/*
 * Fetches movie lists, movie and season details and extra reviews, turning JSON into Movie and
 * Season objects. Instance methods take ready-made RestClients from the injected ApiBuilder2,
 * while the static ones build their own requests. The list and season methods go through
 * fetchJsonList, which turns transport errors and non-success status codes into DaoException.
 * Movies are not constructed here: every id is resolved through getMovie to the MovieCache, and
 * parsing updates the Movie returned from it. List methods fill caller-supplied lists, clearing
 * them only once the response parses as an array.
 */
package net.elrorix.android.data;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.elrorix.android.di.DiWrap;
import com.elrorix.android.net.RestClient;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ThreadHelper;

import java.io.IOException;
import java.util.List;

import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Season;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieDao {
	
	/**
	 * This supplies every RestClient used by the instance methods. The static methods cannot reach
	 * it and use ApiBuilder or the static component instead.
	 */
	private ApiBuilder2 mApiBuilder;

	public MovieDao(ApiBuilder2 apiBuilder) {
		mApiBuilder = apiBuilder;
	}
	
	/**
	 * The lists are cleared only after the body parses as an array, so a network or array failure
	 * leaves them untouched. A bad element mid-loop, however, leaves them partly filled. Each
	 * movie lands in at most one list. Featured movies whose releaseType starts with "Dvd" fall
	 * through to the other checks, and movies matching none go to the others list.
	 */
	public void fetchBoxOfficeExpanded(List<Movie> boxOfficeFeatured,
            List<Movie> boxOfficeOtw, List<Movie> boxOfficeTbo, List<Movie> boxOfficeOthers,
            boolean checkCache) throws DaoException {
        final String response = fetchJsonList(mApiBuilder.boxOfficeExpanded(), checkCache);
        Movie tempMovie;
        JSONObject tempMovieObj;
        try {
            final JSONArray movies = new JSONArray(response);
            final int moviesLength = movies.length();
            boxOfficeFeatured.clear();
            boxOfficeOtw.clear();
            boxOfficeTbo.clear();
            boxOfficeOthers.clear();
            for (int i = 0; i < moviesLength; i++) {
                tempMovieObj = movies.getJSONObject(i);
                final long movieId = tempMovieObj.getLong("id");
                // The Movie comes from the cache and is marked with isMIT and a title hint before
                // the full element is parsed into it.
                tempMovie = getMovie(movieId); 
                tempMovie.hintTitle(tempMovieObj.getString("title"));
                tempMovie.isMIT = true;
                tempMovie.parseFromJSON(tempMovieObj);
                // Consider a featured movie with releaseType "Dvd" and an "Opening This Week"
                // property: it skips the featured list and goes to boxOfficeOtw. A featured movie
                // with a null releaseType goes to boxOfficeFeatured.
                if (tempMovie.isFeatured() && (tempMovie.releaseType == null || !tempMovie.releaseType.startsWith("Dvd"))) {
                    boxOfficeFeatured.add(tempMovie);
                } else if (tempMovie.getProperty("Opening This Week") != null) {
                    boxOfficeOtw.add(tempMovie);
                } else if (tempMovie.getProperty("Top Box Office") != null) {
                    boxOfficeTbo.add(tempMovie);
                } else {
                    boxOfficeOthers.add(tempMovie);
                }
            }
        } catch (JSONException je) {
            throw DaoException.create(je);
        }
    }

    public void fetchOpeningThisWeek( List<Movie> featured, List<Movie> results,
            boolean checkCache) throws DaoException {
		// true marks these movies as upcoming, which also turns showProducts off in fetchMovies;
		// the DVD lists below pass false.
		fetchMovies(mApiBuilder.openingThisWeek(), featured, results, checkCache, true);
    }
    public void fetchBoxOfficeForWidget(List<Movie> results,
            int numOfMovies, boolean checkCache, String origin) throws DaoException {
        final String response = fetchJsonList(mApiBuilder.boxOfficeExpanded(), checkCache);
        Movie tempMovie;
        JSONObject tempMovieObj;
        try {
            final JSONArray jsonMovies = new JSONArray(response);
            // maxSize caps the results at numOfMovies, but the loop may scan the whole array
            // because ineligible movies are skipped. Asking for 5 from 8 elements of which only 3
            // qualify yields 3 results. A numOfMovies of 0 or less leaves the list cleared and
            // empty.
            final int maxSize = Math.min(numOfMovies, jsonMovies.length());
            results.clear();
			int i = 0;
			while (results.size() < maxSize && i < jsonMovies.length()) {
				tempMovieObj = jsonMovies.getJSONObject(i);
				final long movieId = tempMovieObj.getLong("id");
	            tempMovie = getMovie(movieId); 
	            tempMovie.hintTitle(tempMovieObj.getString("title"));
	            tempMovie.isMIT = true;
	            tempMovie.parseFromJSON(tempMovieObj);
	            // Unlike fetchBoxOfficeExpanded, a featured movie qualifies here whatever its
	            // releaseType.
	            if (tempMovie.isFeatured()
	                    || tempMovie.getProperty("Opening This Week") != null
	                    || tempMovie.getProperty("Top Box Office") != null) {
	                results.add(tempMovie);
	            }
				i++;
			}
        } catch (JSONException je) {
            throw DaoException.create(je);
        }

    }

    public void fetchUpcoming(List<Movie> featured, List<Movie> results,
            boolean checkCache, String origin) throws DaoException {
		fetchMovies(mApiBuilder.upcoming(), featured, results, checkCache, true);
    }

    public void fetchDvdNewRelease(List<Movie> featured,
            List<Movie> results, boolean checkCache, String origin) throws DaoException {
		fetchMovies(mApiBuilder.dvdNewRelease(), featured, results, checkCache, false);
    }

    public void fetchDvdComingSoon(List<Movie> featured,
            List<Movie> results, boolean checkCache, String origin) throws DaoException {
		fetchMovies(mApiBuilder.dvdComingSoon(), featured, results, checkCache,
				false);
    }
    
	public void fetchDvdCategory(final List<Movie> results, String category,
			boolean checkCache, String origin) throws DaoException {
		// A null featured list means only results is filled.
		fetchMovies(mApiBuilder.dvdCategory(category), null, results,
				checkCache, false);
	}

	public void fetchDiscovery(List<Movie> featured, List<Movie> results,
			DiscoveryFilter filter, boolean checkCache, boolean isUpcoming, String origin)
			throws DaoException {
		fetchMovies(mApiBuilder.discovery(filter.getApiParams()), featured, results,
		        checkCache, isUpcoming);
	}

	private static void fetchMovies(RestClient restClient,
			List<Movie> featured, List<Movie> results, boolean checkCache,
			boolean isUpcoming) throws DaoException {
		// Movies are routed so that results holds a featured movie only when no non-featured movie
		// follows the first one. Featured ones are also collected separately.
		final String response = fetchJsonList(restClient, checkCache);

        Movie tempMovie;
        JSONObject tempMovieObj;
        try {
            final JSONArray movies = new JSONArray(response);
            final int moviesLength = movies.length();
            results.clear();
            if (featured != null) {
                featured.clear();
            }
    		for (int i = 0; i < moviesLength; i++) {
    			tempMovieObj = movies.getJSONObject(i);
                final long movieId = tempMovieObj.getLong("id");
    			tempMovie = getMovie(movieId);
    			tempMovie.parseFromJSON(tempMovieObj);
    			tempMovie.isUpcoming = isUpcoming;
    			tempMovie.showProducts = !isUpcoming;
    			// Tracing [F1, F2, N1, N2], where F marks featured movies: F1 enters the empty
    			// results, and F2 is skipped. N1 then removes F1, because F1 is the lone featured
    			// entry, and takes its place, and N2 is appended. The results become [N1, N2] and
    			// featured becomes [F1, F2]. An all-featured list leaves only its first movie in
    			// results.
    			if (tempMovie.isFeatured() && !results.isEmpty()) {
    				// do nothing
    			} else {
    				if (results.size() == 1 && results.get(0).isFeatured()) {
    					results.remove(0);
    				}
    				results.add(tempMovie);
    			}
    			// add to featured, even if added to results
    			if (featured != null && tempMovie.isFeatured()) {
    				featured.add(tempMovie);
    			}
    		}
        } catch (JSONException je) {
            throw DaoException.create(je);
        }
	}

    public void searchMovies(final String query, List<Movie> results,
            boolean minimal) throws DaoException {
        Logger.d("FlxMain", "MovieDao.searchMovies query:" + query);
        // Search always passes true as the cache flag to the request.
        final String response = fetchJsonList(mApiBuilder.searchMovies(query, minimal),
                true);
        Movie tempMovie;
        JSONObject tempObj;
        try {
            final JSONArray jsonMovies = new JSONArray(response);
            final int moviesLength = jsonMovies.length();
            results.clear();
            Logger.d("FlxMain", "MovieDao.searchMovies moviesLength:" + moviesLength);
            for (int i = 0; i < moviesLength; i++) {
                tempObj = jsonMovies.getJSONObject(i);
                final long movieId = tempObj.getLong("id");
                tempMovie = getMovie(movieId);
                tempMovie.parseFromJSON(tempObj);
                results.add(tempMovie);
            }
        } catch (JSONException je) {
            throw DaoException.create(je);
        }

    }

    /**
     * Gets the JSON response string.
     * Throw DaoException if response code is not successful
     */
    private static String fetchJsonList(final RestClient restClient,
            boolean cache) throws DaoException {
        final String response;
        try {
            response = restClient.get(cache).getResponse();
        } catch (final IOException ie) {
            throw DaoException.create(ie);
        }

        // The status code goes into the message, for example "Unsuccessful response: 500".
        if (!restClient.isResponseCodeSuccess()) {
            throw DaoException.create(DaoException.Type.SERVER_API,
                    "Unsuccessful response: " + restClient.getResponseCode());
        }
        return response;
    }

    @Deprecated
    public static Movie getMovie(long id) {
    	// Goes through the static component, and every method in this class that turns an id into
    	// a Movie calls this lookup.
    	return DiWrap.elrorixComponentStaticDontUseThis().movieCache().getMovie(id);
    }
    
	public Movie getMovieDetail(long movieId) throws DaoException {
		// The cached movie is updated in place and returned, and setDetailsApiParsed is reached
		// only after parseFromJSON finishes without throwing.
		final Movie movie = getMovie(movieId);
		final RestClient restClient = mApiBuilder.movie(movieId);

		final String response;
		try {
			response = restClient.get().getResponse();
		} catch (final IOException ie) {
			throw DaoException.create(ie);
		}
		if (!restClient.isResponseCodeSuccess()) {
			throw DaoException.create(DaoException.Type.SERVER_API, "Unsuccessful response");
		}

		try {
			final JSONObject jsonMovie = new JSONObject(response);
			movie.parseFromJSON(jsonMovie);
			movie.setDetailsApiParsed();
			return movie;
		} catch (JSONException je) {
			throw DaoException.create(je);
		}
	}
	public Movie getMovieDetail(long movieId, Location location) throws DaoException {
		final Movie movie = getMovie(movieId);
		// Identical to the one-argument version, except that location is passed to the request
		// builder.
		final RestClient restClient = mApiBuilder.movie(movieId, location);
		
		final String response;
		try {
			response = restClient.get().getResponse();
		} catch (final IOException ie) {
			throw DaoException.create(ie);
		}
		if (!restClient.isResponseCodeSuccess()) {
			throw DaoException.create(DaoException.Type.SERVER_API, "Unsuccessful response");
		}
		
		try {
			final JSONObject jsonMovie = new JSONObject(response);
			movie.parseFromJSON(jsonMovie);
			movie.setDetailsApiParsed();
			return movie;
		} catch (JSONException je) {
			throw DaoException.create(je);
		}
	}
	
	/** A TV season by id, to be filled by getSeasonDetailLegacy. */
	public static Season getSeason(long id) {
		// Builds a new, empty Season each time; unlike getMovie, nothing is cached.
		return new Season(id);
	}

	/** Loads a TV season with its episodes on the calling thread. */
	public static Season getSeasonDetailLegacy(long seasonId) throws DaoException {
		// Seasons are requested through the same movie(id) builder as films, with the cache flag
		// set, and a fresh Season is filled from the JSON object in the response.
		final RestClient restClient = DiWrap.elrorixComponentStaticDontUseThis().apiBuilder2().movie(seasonId);
		final Season season = new Season(seasonId);
		try {
			season.parseFromJSON(new JSONObject(fetchJsonList(restClient, true)));
		} catch (final JSONException je) {
			throw DaoException.create(je);
		}
		return season;
	}

	/**
	 * Loads a TV season with its episodes, as the signed-in user sees it, in the background.
	 * msg.obj of the success message is the Season, of the error message the DaoException.
	 */
	public static void getUserSeasonDetail(final long seasonId, final Handler successHandler,
			final Handler errorHandler) {
		ThreadHelper.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					final RestClient restClient = DiWrap.elrorixComponentStaticDontUseThis().apiBuilder2().movie(seasonId);
					final Season season = new Season(seasonId);
					// This is the same request as getSeasonDetailLegacy, run through ThreadHelper.
					// JSON errors are wrapped before being sent, so the error message's obj is
					// always a DaoException.
					season.parseFromJSON(new JSONObject(fetchJsonList(restClient, true)));
					successHandler.sendMessage(Message.obtain(null, 0, season));
				} catch (final JSONException je) {
					errorHandler.sendMessage(Message.obtain(null, 0, DaoException.create(je)));
				} catch (final DaoException de) {
					errorHandler.sendMessage(Message.obtain(null, 0, de));
				}
			}
		});
	}

	public static void getMoreReviews(final String userType, final long movieId,
            final int offset, final int pageSize) throws DaoException {
        RestClient client = new RestClient(ApiBuilder.moreMovieReviews(userType,
                movieId, offset, pageSize));
        final String response;
        try {
            response = client.get().getResponse();
        } catch (final IOException ie) {
            throw DaoException.create(ie);
        }
        
        if (!client.isResponseCodeSuccess()) {
            throw DaoException.create(DaoException.Type.SERVER_API,
                    "Unsuccessful response");
        }

        // Nothing is returned. The parsed reviews are attached to the cached Movie, which callers
        // read through getMovie(movieId) afterwards. offset and pageSize only shape the URL.
        final Movie movie = getMovie(movieId);
        try {
            final JSONObject jsonReviews = new JSONObject(response);
            movie.parseReviews(jsonReviews);
        } catch (final JSONException je) {
            throw DaoException.create(je);
        }
	}

}
