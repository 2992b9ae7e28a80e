/*
 * Loads photo galleries for an actor, a movie, a named filter or a user. All of them share one
 * request-and-parse routine and differ only in the query fragment appended to the photos URL. A
 * response is a JSON array of photo objects, each mapped to a Photo with optional caption,
 * description, image URLs and movie or actor links. Actor and movie galleries also put a
 * poster-style Photo at position 0, built from the actor or the cached movie.
 */
package net.elrorix.android.data;

import android.os.Handler;
import android.os.Message;

import com.elrorix.android.net.RestClient;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ThreadHelper;
import com.elrorix.android.utils.UrlHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.FlixUtils;
import net.elrorix.android.model.Actor;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Photo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoDao {

    public static ArrayList<Photo> getActorPhotos(long actorId) throws DaoException {
        final ArrayList<Photo> photos = new ArrayList<Photo>();
        // Each caller passes a fragment that begins with "&", such as "&actor=42" for actor 42.
        getPhotos("&actor=" + actorId, photos);
        
        final Photo actorPoster = new Photo();
        final Actor actor = ActorDao.getActor(actorId);
        if (actor != null) {
            actorPoster.thumbnailUrl = actor.thumbnailUrl;
            actorPoster.galleryUrl = actor.largeUrl;
        }
        // The lead Photo is inserted even when ActorDao returns null, in which case it carries no
        // URLs. The list therefore always holds the fetched photos plus one.
        photos.add(0, actorPoster);
        
        return photos;
    }
    
    public static ArrayList<Photo> getMoviePhotos(long movieId) throws DaoException {
        final ArrayList<Photo> photos = new ArrayList<Photo>();
        getPhotos("&movie=" + movieId, photos);
        
        final Photo posterPhoto = new Photo();
        final Movie movie = MovieDao.getMovie(movieId);
        if (movie != null) {
            // The gallery and thumbnail URLs come from two poster sizes of the cached movie,
            // 800x1200 and 120x180.
            posterPhoto.galleryUrl = movie.getPoster(Movie.PosterSize.p800x1200);
            posterPhoto.thumbnailUrl = movie.getPoster(Movie.PosterSize.p120x180);
        }
        photos.add(0, posterPhoto);
        
        return photos;
    }

    /**
     * Photos for a gallery filter ("random", "top-actors", "top-actresses", "top-movies"), sent
     * as the photos api filter.
     */
    public static ArrayList<Photo> getTopPhotos(String filter) throws DaoException {
        final ArrayList<Photo> photos = new ArrayList<Photo>();
        // The filter text is URL-encoded, while the numeric ids above are appended as they are.
        getPhotos("&filter=" + UrlHelper.urlEncode(filter, ""), photos);
        return photos;
    }

    public static void getUserPhotos(final String username,
            final List<Photo> photos, final Handler successHandler,
            final Handler errorHandler) {
        ThreadHelper.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // Photos are appended to the caller's list, which is not cleared first. The
                    // success message is empty with what 0, so the results exist only in the list
                    // passed in.
                    getPhotos("&username=" + UrlHelper.urlEncode(username, ""), photos);
                    successHandler.sendEmptyMessage(0);
                } catch (DaoException de) {
                    Logger.e("FlxMain", "PhotoDao.getUserPhotos DaoException", de);
                    errorHandler.sendMessage(Message.obtain(null, 0, de));
                }
            }
        });
    }
    
    private static void getPhotos(String photoArg, List<Photo> photos) throws DaoException {
        final RestClient client = new RestClient(ApiBuilder.photos(photoArg));
        final String response;
        try {
            response = client.get().getResponse();
        } catch (final IOException ie) {
            throw DaoException.create(ie);
        }
        
        if (!client.isResponseCodeSuccess()) {
            throw DaoException.create(DaoException.Type.SERVER_API, "Unsuccessful response");
        }
        
        try {
            final JSONArray photosArray = new JSONArray(response);
            // parsePhotos appends straight into the given list, so a bad element leaves the photos
            // before it in place when the DaoException is thrown.
            parsePhotos(photosArray, photos);
        } catch (final JSONException je) {
            throw DaoException.create(je);
        }
    }
    
    private static void parsePhotos(JSONArray photosArray, List<Photo> photos) throws JSONException {
        for (int i = 0; i < photosArray.length(); i++) {
            final Photo photo = new Photo();
            
            final JSONObject photoObject = photosArray.getJSONObject(i);
            // "id" is required, and a missing or non-numeric id stops the whole parse; the other
            // top-level keys are optional. Once "images", "movie" or "actor" is present, its
            // nested "url", "id", "title" or "name" must be present too.
            photo.id = photoObject.getLong("id");
            
            if (photoObject.has("caption")) {
                photo.caption = FlixUtils.copyString(photoObject.getString("caption"));
            }
            
            if (photoObject.has("description")) {
                photo.description = FlixUtils.copyString(photoObject.getString("description"));
            }
            
            if (photoObject.has("images")) {
                final JSONObject imagesObject = photoObject.getJSONObject("images");
                if (imagesObject.has("thumbnail")) {
                    photo.thumbnailUrl = FlixUtils.copyString(imagesObject.getJSONObject("thumbnail").getString("url"));
                }
                
                if (imagesObject.has("original")) {
                    photo.origionalUrl = FlixUtils.copyString(imagesObject.getJSONObject("original").getString("url"));
                }
                
                if (imagesObject.has("gallery")) {
                    photo.galleryUrl = FlixUtils.copyString(imagesObject.getJSONObject("gallery").getString("url"));
                }
            }
            
            if (photoObject.has("movie")) {
                final JSONObject movieObject = photoObject.getJSONObject("movie");
                photo.movieId = movieObject.getLong("id");
                photo.movieTitle = FlixUtils.copyString(movieObject.getString("title"));
            }
            
            if (photoObject.has("actor")) {
                final JSONObject actorObject = photoObject.getJSONObject("actor");
                photo.actorId = actorObject.getLong("id");
                photo.actorName = FlixUtils.copyString(actorObject.getString("name"));
            }
            
            photos.add(photo);
        }
    }
}
