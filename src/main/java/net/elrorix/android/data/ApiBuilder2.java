package net.elrorix.android.data;

import android.location.Location;

import com.damnhandy.uri.template.UriTemplate;
import com.elrorix.android.net.RestClient;
import com.elrorix.android.utils.location.LocationControl;

import java.util.HashMap;
import java.util.Map;

import net.elrorix.android.ElrorixApplication;

/**
 * ApiBuilder builds {@link RestClient} instances based on the application state.
 *
 */
public class ApiBuilder2 {
    /**
     * Maps a service name to an RFC 6570 URI template. Builder looks templates up here by name, so
     * the keys "movies" and "movie" are what the request methods below rely on.
     */
    private Map<String, String> discoveredUrls;
    private LocationControl mLocationControl;

    /**
     * Initializes the known service URL templates.
     *
     * @param locationControl
     */
    public ApiBuilder2(LocationControl locationControl) {
        discoveredUrls = new HashMap<>();
        mLocationControl = locationControl;
        // The base already ends in "?cbr=1", so the variables use the "{&...}" form. That appends
        // "&name=value" for each variable that has a value and leaves out the rest.
        discoveredUrls.put("movies", ApiBuilder.getSecureV2BaseUrl() + "movies.json?cbr=1" + "{&filter,genre,genres,view,sort,offset,limit,locale,country,deviceType,device,print," + "tomatoMeterMin,tomatoMeterMax,dvdReleaseDateMin,dvdReleaseDateMax,services,order,onlyPopular,"
                + "version,androidAppVersion,year}");
        // "{movieId}" is a path variable. The query list uses "{?...}" because this URL has no
        // query string yet.
        discoveredUrls.put("movie", ApiBuilder.getSecureV2BaseUrl() + "movies/{movieId}.json" + "{?country,deviceType,latitude,locale,longitude,postal,thumbnailSize,version}");
    }

    /**
     * An unknown name throws IllegalArgumentException. Builder calls this from its constructor, so
     * a bad name fails before anything is set.
     */
    protected String getServiceUrl(String service) {
        if (!discoveredUrls.containsKey(service))
            throw new IllegalArgumentException("Invalid service specified.");

        return discoveredUrls.get(service);
    }

    /**
     * Entries in urlMap replace built-in templates with the same name. Other entries are kept.
     */
    protected void setDiscoveredUrls(Map<String, String> urlMap) {
        this.discoveredUrls.putAll(urlMap);
    }

    //////////////////
    // Movie lists
    //////////////////

    protected RestClient boxOfficeExpanded() {
        Builder b = new Builder("movies");
        b.authenticate().addCountry();
        b.set("filter", "popular").set("view", "long");
        return b.buildRc();
    }

    protected RestClient openingThisWeek() {
        Builder b = new Builder("movies");
        b.authenticate().addCountry();
        b.set("filter", "opening").set("view", "long");
        return b.buildRc();
    }

    protected RestClient upcoming() {
        Builder b = new Builder("movies");
        b.authenticate().addCountry();
        b.set("filter", "theater-upcoming").set("view", "long");
        return b.buildRc();
    }

    protected RestClient dvdNewRelease() {
        Builder b = new Builder("movies");
        // The DVD lists pass true through to ApiBuilder.getCountry; the theatrical lists above
        // pass false.
        b.authenticate().addCountry(true);
        b.set("filter", "new-release-dvds").set("view", "long");
        return b.buildRc();
    }

    protected RestClient dvdComingSoon() {
        Builder b = new Builder("movies");
        b.authenticate().addCountry(true);
        b.set("filter", "coming-soon-dvds").set("view", "long");
        return b.buildRc();
    }

    protected RestClient dvdCategory(String category) {
        Builder b = new Builder("movies");
        b.authenticate().addCountry(true);
        b.set("view", "long");
        b.set("genre", category);
        return b.buildRc();
    }





    //////////////////
    // Discover
    //////////////////

    protected RestClient discovery(Map<String, Object> params) {
        Builder b = new Builder("movies");
        b.authenticate().addCountry();
        b.set("filter", "discover").set("view", "long");
        // Applied after filter and view, so a params entry with the same name replaces the value
        // set above.
        b.set(params);
        return b.buildRc();
    }


    //////////////
    // Search
    //////////////

    protected RestClient searchMovies(String query, boolean minimal) {
        Builder b = new Builder("movies");
        b.addCountry(true);
        // The search text travels in the "filter" variable.
        b.set("filter", query).set("view", "long");
        if (minimal) {
            // Only the full search is marked authenticated. The minimal one caps results at 5
            // instead of 25.
            b.set("limit", 5);
        } else {
            b.set("limit", 25).authenticate();
        }
        return b.buildRc();
    }




    //////////////
    // Detail
    //////////////

    protected RestClient movie(long movieId) {
        Builder b = new Builder("movie");
        b.authenticate().addCountry();
        b.set("movieId", movieId).set("thumbnailSize", "large");
        return b.buildRc();
    }

    protected RestClient movie(long movieId, Location location) {
        Builder b = new Builder("movie");
        // usePrecise is false, so the coordinates are truncated to three decimals before they are
        // sent.
        b.authenticate().addCountry().addLocation(location, false);
        b.set("movieId", movieId).set("thumbnailSize", "large");
        return b.buildRc();
    }






    /**
     * Helper class for building RestClient instances.
     */
    private class Builder {
        /**
         * Each Builder owns one template. The common parameters are set in the constructor, so
         * later set calls can overwrite them.
         */
        UriTemplate template;
        private boolean isAuthenticated = false;

        /**
         * Creates a new builder for creating API url's.
         *
         * @param service
         */
        Builder(String service) {
            this.template = UriTemplate.fromTemplate(getServiceUrl(service));
            commonParams();
        }

        /**
         * Applies common information to the url.
         */
        private void commonParams() {
            Map<String, Object> params = new HashMap<>();
            params.put("deviceType", ApiBuilder.getDeviceType());
            params.put("version", ElrorixApplication.getVersionCode());
            params.put("androidAppVersion", ApiBuilder.getVersionNameForApi());
            template.set(params);
        }

        /**
         * Marks this request as authenticated.
         *
         * @return this builder
         */
        Builder authenticate() {
            this.isAuthenticated = true;
            return this;
        }

        /**
         * Applies the current country to the URL.
         *
         * @return this builder
         */
        Builder addCountry() {
            return this.addCountry(false);
        }

        /**
         * Applies the current country to the URL.
         *
         * @param overrideFrForUs
         *            Passed on to {@link ApiBuilder#getCountry(boolean)}.
         * @return this builder
         */
        Builder addCountry(boolean overrideFrForUs) {
            this.template.set("country", ApiBuilder.getCountry(overrideFrForUs));
            return this;
        }

        /**
         *
         * @param location
         *            Device location
         * @param usePrecise
         * @return this builder
         */
        Builder addLocation(Location location, boolean usePrecise) {
            // Either "postal" or latitude/longitude is set, never both.
            String postal = mLocationControl.getUserPostalCode();
            // order of precedence:
            // 1. device location, if given and location services are enabled
            // 2. user home postal code
            // 3. device location (or an empty one)
            if ((location == null || !ElrorixApplication.getUseLocationServiceFlag())
                    && postal != null && !postal.isEmpty()) {
                this.template.set("postal", postal);
            } else {
                if (location == null) {
                    // A new Location reports 0.0 for latitude and longitude, so those are the
                    // values sent.
                    location = new Location("empty");
                }

                // Chop off bits of the lat/long so they are less specific.
                double lat = location.getLatitude();
                if (!usePrecise)
                    lat = Math.floor(lat * 1000) / 1000;
                double lon = location.getLongitude();
                if (!usePrecise)
                    lon = Math.floor(lon * 1000) / 1000;

                this.template.set("latitude", lat).set("longitude", lon);
            }
            return this;
        }

        /**
         * Sets the URL parameter to a specific value
         *
         * @param key
         *            The URL data placeholder key
         * @param value
         *            The value to replace the placeholder with.
         * @return this builder
         */
        Builder set(String key, Object value) {
            this.template.set(key, value);
            return this;
        }

        /**
         * Sets the URL parameter to a specific value
         *
         * @param params An arbitrary map of String, Object pairs
         * @return this builder
         */
        Builder set(Map<String, Object> params) {
            this.template.set(params);
            return this;
        }

        /**
         * Builds the URL with the current parameters.
         *
         * @return the expanded URL
         */
        String buildUrl() {
            // Variables with no value are left out of the expanded URL.
            return template.expand();
        }

        /**
         * Creates a client for making requests to the built url.
         *
         * @return the client
         */
        RestClient buildRc() {
            RestClient rc = new RestClient(buildUrl());

            if (isAuthenticated) {
            }

            return rc;
        }

    }

}
