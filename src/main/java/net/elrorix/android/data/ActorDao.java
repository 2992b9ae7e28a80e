/*
 * Fetches actor data from the REST API and turns the JSON into Actor objects, with ApiBuilder
 * building each URL and RestClient doing the request. getActor loads one actor, and searchActors
 * URL-encodes the query before getTopActors appends each parsed result to a list the caller
 * supplies. Each fetch turns an I/O error, a non-success response code or a JSON error into a
 * DaoException. parseActor holds the parsing that both fetch paths share. Within it, only id and
 * name are required, and every other field is read only when its key is present.
 */
package net.elrorix.android.data;

import com.elrorix.android.net.RestClient;
import com.elrorix.android.utils.DateTimeHelper;
import com.elrorix.android.utils.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import net.elrorix.android.FlixUtils;
import net.elrorix.android.model.Actor;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Photo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActorDao {
	
	/**
	 * Retrieves the details of the actor specified.
	 * 
	 * @throws DaoException
	 */
	public static Actor getActor(long actorId)
			throws DaoException {
		// Passes -1 as the movie limit; how that value is read is left to ApiBuilder.actor.
		return getActor(actorId, -1);
	}
	
	/**
	 * Retrieves the details of the actor specified.
	 * 
	 * @param movieLimit the movie limit passed on to the API request
	 * 
	 * @throws DaoException
	 */
	public static Actor getActor(long actorId, int movieLimit)
			throws DaoException {
		RestClient client = new RestClient(ApiBuilder.actor(actorId, movieLimit));
		String response = null;
		try {
			response = client.get().getResponse();
		} catch (IOException ie) {
			throw DaoException.create(ie);
		}
		// The status is checked only after the body was read, so a readable error page still
		// becomes a SERVER_API DaoException rather than a JSON parse failure.
		if (!client.isResponseCodeSuccess()) {
			throw DaoException.create(DaoException.Type.SERVER_API,
					"Unsuccessful response");
		}
		try {
			final JSONObject actorObject = new JSONObject(response);
			return parseActor(actorObject);
		} catch (JSONException je) {
			throw DaoException.create(je);
		}
	}
	
	/**
	 * Searches for actors by name.
	 * 
	 * @param typeahead when set, only a short list of results is fetched
	 * 
	 * @throws DaoException
	 */
	public static void searchActors(String query, List<Actor> output, boolean typeahead) throws DaoException {
		// Typeahead asks for 5 results, a full search for 25.
		int limit = typeahead ? 5 : 25;
		try {
			// Encoding keeps spaces and symbols in the query from breaking the request URL. If the
			// encoding step throws, the error is only logged and output is left unchanged.
			query = URLEncoder.encode(query, "UTF-8");
			getTopActors(query, limit, output);
		} catch (UnsupportedEncodingException uee) {
			Logger.e("FlxMain", "ActorDao.searchActors", uee);
		}
	}
	
	/**
	 * @param limit is the number of results to return
	 * 
	 * @throws DaoException
	 */
	public static void getTopActors(String query, int limit, List<Actor> actors) throws DaoException {
		RestClient client = new RestClient(ApiBuilder.topActors(query, limit));
		String response = null;
		try {
			response = client.get().getResponse();
		} catch (IOException ie) {
			throw DaoException.create(ie);
		}
		if (!client.isResponseCodeSuccess()) {
			throw DaoException.create(DaoException.Type.SERVER_API,
					"Unsuccessful response");
		}
		try {
			// Results are appended, not replacing the list. If element i fails to parse, actors 0
			// to i-1 stay in the list while the DaoException propagates.
			final JSONArray actorsArray = new JSONArray(response);
			for (int i = 0; i < actorsArray.length(); ++i) {
				JSONObject actorObject = actorsArray.getJSONObject(i);
				Actor actor = parseActor(actorObject);
				actors.add(actor);
			}
		} catch (JSONException je) {
			throw DaoException.create(je);
		}
	}
	
	/**
	 * Parses an actor object.
	 */
	private static Actor parseActor(final JSONObject actorObject)
			throws JSONException {
		Actor actor = new Actor();
		// A missing id or name throws JSONException here, which the callers wrap as a
		// DaoException.
		actor.id = actorObject.getLong("id");
		actor.name = FlixUtils.copyString(actorObject.getString("name"));
		
		if (actorObject.has("url")) {
			actor.elrorixUrl = FlixUtils.copyString(actorObject
					.getString("url"));
		}
		if (actorObject.has("rtUrl")) {
			actor.rtUrl = FlixUtils.copyString(actorObject
					.getString("rtUrl"));
		}
		
		if (actorObject.has("dob")) {
			JSONObject birthdayObject = actorObject.getJSONObject("dob");
			int year = birthdayObject.getInt("year");
			int month = birthdayObject.getInt("month");
			int day = birthdayObject.getInt("day");
			// A day of 0 leaves birthDate and birthDay unset. The JSON month is 1-based while
			// Calendar months are 0-based, so month 7, day 4 becomes GregorianCalendar(year, 6,
			// 4), which is July 4.
			if (day > 0) {
				actor.birthDate = new GregorianCalendar(year, month - 1, day)
						.getTime();
				actor.birthDay = DateTimeHelper.formatMonthDayYear(actor.birthDate);
			}
		}
		
		if (actorObject.has("pob")) {
			actor.birthplace = FlixUtils.copyString(actorObject
					.getString("pob"));
		}
		
		if (actorObject.has("bio")) {
			String s = FlixUtils.copyString(actorObject.getString("bio"));
			// Only the exact "<br />" form becomes a newline. A bio starting "<br /><br />Born…"
			// becomes "\n\nBorn…", and the two leading newlines are then dropped.
			s = s.replaceAll("<br />", "\n");
			if (s.startsWith("\n\n")) {
				s = s.substring(2);
			}
			actor.biography = s;
		}
		
		if (actorObject.has("photoCount")) {
			actor.photoCount = actorObject.getInt("photoCount");
		}
		
		if (actorObject.has("photo")) {
			final JSONObject photoObject = actorObject.getJSONObject("photo");
			if (photoObject.has("thumbnail")) {
				actor.thumbnailUrl = FlixUtils.copyString(photoObject
						.getString("thumbnail"));
			}
			if (photoObject.has("lthumbnail")) {
				actor.largeUrl = FlixUtils.copyString(photoObject
						.getString("lthumbnail"));
			}
		}
		
		if (actorObject.has("hero")) {
			final JSONObject heroObject = actorObject.getJSONObject("hero");
			if (heroObject.has("gallery")) {
				actor.heroUrl = FlixUtils.copyString(heroObject
						.getString("gallery"));
			}
		}
		
		if (actorObject.has("movieCount")) {
			actor.movieCount = actorObject.getInt("movieCount");
		}
		
		if (actorObject.has("movies")) {
			final ArrayList<Movie> movies = new ArrayList<Movie>();
			final JSONArray moviesArray = actorObject
					.getJSONArray("movies");
			for (int i = 0; i < moviesArray.length(); ++i) {
				final JSONObject movieObject = moviesArray
						.getJSONObject(i);
				// Each movie comes from MovieDao.getMovie by its id and is then filled from the
				// embedded object, so every entry needs an "id" key.
				final Movie movie = MovieDao.getMovie(movieObject.getLong("id"));
				movie.parseFromJSON(movieObject);
				
				movies.add(movie);
			}
			actor.movies = movies;
		}
		
		if (actorObject.has("photos")) {
			final ArrayList<Photo> photos = new ArrayList<Photo>();
			final JSONArray photosArray = actorObject
					.getJSONArray("photos");
			for (int i = 0; i < photosArray.length(); ++i) {
				final Photo photo = new Photo();
				final JSONObject photoObject = photosArray.getJSONObject(i);
				// Only "url" is read from each photo, and it is stored as the thumbnail URL; a
				// photo without it throws and fails the whole parse.
				photo.thumbnailUrl = photoObject.getString("url");
				photos.add(photo);
			}
			actor.photos = photos;
		}
		
		return actor;
	}
}
