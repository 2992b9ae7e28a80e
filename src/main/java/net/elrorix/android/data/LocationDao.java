/*
 * Looks up places, either by a text query or by a latitude/longitude pair, and turns the server's
 * JSON array into Location objects. Both public entry points only build a URL and hand it to one
 * shared fetch-and-parse routine, so errors are handled the same way for both. Transport failures,
 * non-success status codes and malformed JSON all surface as DaoException. Each array element is
 * mapped field by field, and any key the server omits leaves that Location field at its default.
 */
package net.elrorix.android.data;

import com.elrorix.android.net.RestClient;

import java.io.IOException;
import java.util.ArrayList;

import net.elrorix.android.FlixUtils;
import net.elrorix.android.model.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationDao {

    public static ArrayList<Location> getLocations(String query) throws DaoException {
        return getLocationsByUrl(ApiBuilder.location(query));
    }
    
    public static ArrayList<Location> getLocations(double latitude, double longitude) throws DaoException {
        return getLocationsByUrl(ApiBuilder.location(latitude, longitude));
    }
    
    /**
     * The status code is checked only after the body has been read, because get() is what performs
     * the request. Any failure, including a bad element partway through the array, throws before
     * the locally built list is returned, so a caller never sees a partial result.
     */
    private static ArrayList<Location> getLocationsByUrl(String url) throws DaoException {
        final RestClient client = new RestClient(url);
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
            final JSONArray locationsArray = new JSONArray(response);
            final ArrayList<Location> locations = new ArrayList<Location>();
            for (int i = 0; i < locationsArray.length(); i++) {
                final JSONObject locationObject = locationsArray.getJSONObject(i);
                final Location location = parseLocation(locationObject);
                locations.add(location);
            }
            
            return locations;
        } catch (final JSONException je) {
            throw DaoException.create(je);
        }
    }
    
    /**
     * Every key is optional, but a present key with the wrong type makes the getter throw
     * JSONException, which the caller turns into a DaoException. Examples are a non-numeric
     * "weight" or a "center" that is not an object.
     */
    private static Location parseLocation(JSONObject locationObject) throws JSONException {
        final Location location = new Location();
        
        if (locationObject.has("city")) {
            location.city = FlixUtils.copyString(locationObject.getString("city"));
        }
        
        if (locationObject.has("state")) {
            location.state = FlixUtils.copyString(locationObject.getString("state"));
        }
        
        // Server key names differ from the field names here and below: "stateAbbrev" fills
        // stateCode and "zipcode" fills zip.
        if (locationObject.has("stateAbbrev")) {
            location.stateCode = FlixUtils.copyString(locationObject.getString("stateAbbrev"));
        }
        
        if (locationObject.has("country")) {
            location.country = FlixUtils.copyString(locationObject.getString("country"));
        }
        
        if (locationObject.has("zipcode")) {
            location.zip = FlixUtils.copyString(locationObject.getString("zipcode"));
        }
        
        if (locationObject.has("weight")) {
            location.weight = locationObject.getInt("weight");
        }
        
        // Coordinates are nested under "center", and either one may be missing on its own.
        if (locationObject.has("center")) {
            final JSONObject centerObject = locationObject.getJSONObject("center");
            if (centerObject.has("latitude")) {
                location.latitude = centerObject.getDouble("latitude");
            }
            if (centerObject.has("longitude")) {
                location.longitude = centerObject.getDouble("longitude");
            }
        }
        
        return location;
    }
}
