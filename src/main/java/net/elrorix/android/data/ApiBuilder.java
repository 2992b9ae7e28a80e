/*
 * Builds the request urls the app sends to its own api, locker and editorial hosts and to a few
 * outside services, as static methods that each start from a base url and append a path and query
 * parameters. Base urls come from host(), which sends everything to the host named by the
 * elrorix.api.host system property when it is set, and otherwise picks an entry of the endpoint
 * arrays by ElrorixApplication.getAdminApiSource(). Many builders then add user parameters through
 * ElrorixApplication.addCurrentUserParameters, the version pair through appendAppVersion and a
 * country through appendCountryParam. The last two choose "?" or "&" by whether the url already
 * has a query. The device type and the Gson instance are cached in static fields on first use.
 */
package net.elrorix.android.data;

import android.location.Location;
import android.os.Build;

import com.elrorix.android.data.AccountManager;
import com.elrorix.android.utils.F;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.utils.UrlHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.elrorix.android.BuildConfig;
import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.model.Listing;
import net.elrorix.android.model.LockerRight;
import net.elrorix.android.model.Movie;

/**
 * Builds static urls for elrorix web service apis. Handles url url formatting
 * to avoid duplication of intricate logic in unrelated controllers
 *
 *
 */
public class ApiBuilder {

    /**
     * Indexed by ElrorixApplication.getAdminApiSource(), so that value must lie within the array;
     * index 0 is the production api host.
     */
    private static final String[] FLX_API_ENDPOINTS = new String[]{"api.elrorix.com", "staging.elrorix.com",
            "commstaging1.elrorix.com", "commstaging2.elrorix.com", "commstaging3.elrorix.com",
            "commstaging4.elrorix.com", "commstaging5.elrorix.com",
            "commstaging6.elrorix.com", "commstaging7.elrorix.com",
            "commstaging8.elrorix.com", "commstaging9.elrorix.com",
            "commstaging10.elrorix.com", "commstaging11.elrorix.com",
            "apistaging.elrorix.com"};
    /**
     * Indexed by the same admin api source as FLX_API_ENDPOINTS, so both arrays keep 14 entries
     * and one index picks a paired api and locker host.
     */
    private static final String[] LOCKER_ENDPOINTS = new String[]{"www.elrorix.com", "lockerstaging.elrorix.com",
            "lockerstaging2.elrorix.com", "lockerstaging2.elrorix.com",
            "lockerstaging3.elrorix.com", "lockerstaging4.elrorix.com",
            "lockerstaging5.elrorix.com", "lockerstaging6.elrorix.com",
            "lockerstaging7.elrorix.com", "lockerstaging8.elrorix.com",
            "lockerstaging9.elrorix.com", "lockerstaging10.elrorix.com",
            "lockerstaging11.elrorix.com", "lockerstaging3.elrorix.com"};
    /**
     * Only two entries: getEditorialBaseUrl uses the first when the admin api source is 0 and the
     * second for any other source.
     */
    private static final String[] RT_EDITORIAL_ENDPOINTS = new String[]{"editorial.rottentomatoes.com",
            "editorialstaging.rottentomatoes.com",};

    /**
     * Lazily filled by getDeviceType() on its first call and kept for the life of the process.
     */
    private static String deviceType;

    /**
     * host[:port] from the system property elrorix.api.host (e.g. 127.0.0.1:8080, the content api
     * stand-in): when set, every api, locker and editorial url goes to that host over http.
     */
    private static final String API_HOST = System.getProperty("elrorix.api.host");

    private static String host(String scheme, String host) {
        return API_HOST == null ? scheme + host : "http://" + API_HOST;
    }

    static String getSecureBaseUrl() {
        return host("https://", FLX_API_ENDPOINTS[ElrorixApplication.getAdminApiSource()]) + "/android/api/v1/";
    }

    /**
     * Same host choice as getSecureBaseUrl but the v2 path; the ticketing theater builders and
     * apiUrls use it.
     */
    static String getSecureV2BaseUrl() {
        return host("https://", FLX_API_ENDPOINTS[ElrorixApplication.getAdminApiSource()]) + "/android/api/v2/";
    }

    /**
     * Ends in a bare "/", so callers append paths such as "widevine/license" or "msk/..."
     * directly.
     */
    static String getSecureLockerBaseUrl() {
        return host("https://", LOCKER_ENDPOINTS[ElrorixApplication.getAdminApiSource()]) + "/";
    }

    static String getEditorialBaseUrl() {
        return (ElrorixApplication.getAdminApiSource() == 0)
                ? host("http://", RT_EDITORIAL_ENDPOINTS[0]) + "/"
                : host("http://", RT_EDITORIAL_ENDPOINTS[1]) + "/";

    }

    /**
     * The push server's url: the /mobilepush path of the elrorix.api.host host when that is set,
     * otherwise BuildConfig.MOBILEPUSH_API_URL (null when the build names no push server).
     */
    public static String getMobilePushUrl() {
        // The override path is appended to the raw host:port, so with the override set the result
        // has no trailing slash.
        return API_HOST == null ? BuildConfig.MOBILEPUSH_API_URL : "http://" + API_HOST + "/mobilepush";
    }

    /**
     * A prefix test against the current v1 base: a v2 url from getSecureV2BaseUrl or a url on
     * another admin source's host does not match.
     */
    public static boolean isSecureFlxUrl(String url) {
        return url.startsWith(getSecureBaseUrl());
    }



    /**
     * Create theater api url
     */
    protected static String theaters(Location location, String userPostalCode) {
        // Query order matters here: location params open the query after "theaters.json?", so
        // every later parameter, including those from appendAppVersion and appendCountryParam, is
        // joined with "&".
        final StringBuilder url = new StringBuilder(ApiBuilder.getSecureV2BaseUrl());
        url.append("ticketing/theaters.json?").append(getLocationParams(location, userPostalCode, false));
        // Distance type 1 selects kilometres; any other value sends miles.
        url.append("&distanceUnit=").append(ElrorixApplication.getDistanceType() == 1 ? "km" : "miles");
        // The radius comes from getTheaterDistance(), and the result list is capped at 100
        // theaters.
        url.append("&radius=").append(getTheaterDistance()).append("&limit=100");
        url.append("&deviceType=").append(getDeviceType());

        ElrorixApplication.addCurrentUserParameters(url);
        appendAppVersion(url);
        appendCountryParam(url);
        return url.toString();
    }

    /**
     * Formats show dates as eight digits, year then month then day with no separators, for the
     * date parameter of the theater builders.
     */
    private static final SimpleDateFormat URI_DATE_FORMATTER = new SimpleDateFormat("yyyyMMdd");

    /**
     * Like theaters() but filtered to one movie and asking for showtimes on the given day; no
     * result limit is sent.
     */
    protected static String theatersByMovie(Location location, String userPostalCode, long movieId, Date showTimeDate) {
        final StringBuilder url = new StringBuilder(getSecureV2BaseUrl());
        url.append("ticketing/theaters.json?").append(getLocationParams(location, userPostalCode, false));
        url.append("&movie=").append(movieId);
        url.append("&showtimes=true&date=").append(URI_DATE_FORMATTER.format(showTimeDate));
        url.append("&distanceUnit=").append(ElrorixApplication.getDistanceType() == 1 ? "km" : "miles");
        url.append("&radius=").append(getTheaterDistance());
        url.append("&deviceType=").append(getDeviceType());

        ElrorixApplication.addCurrentUserParameters(url);
        appendAppVersion(url);
        appendCountryParam(url);

        return url.toString();
    }

    /**
     * Fetches one theater by id for the given day; isListMovieTime decides whether showtimes are
     * included, and full movie info is always requested.
     */
    protected static String theater(long theaterId, Date showTimeDate, boolean isListMovieTime) {
        final StringBuilder url = new StringBuilder(ApiBuilder.getSecureV2BaseUrl());
        url.append("ticketing/theaters/").append(theaterId).append(".json");
        url.append("?date=").append(URI_DATE_FORMATTER.format(showTimeDate));
        url.append("&showtimes=").append(isListMovieTime ? "true" : "false");
        url.append("&fullMovieInfo=true");
        url.append("&deviceType=").append(getDeviceType());

        ElrorixApplication.addCurrentUserParameters(url);
        appendAppVersion(url);
        appendCountryParam(url);
        return url.toString();
    }

    /**
     * Device and install hashes are always sent; user parameters are added only when a platform
     * credential exists.
     */
    public static String ticketUpcoming() {
        StringBuilder urlBuilder = new StringBuilder(getSecureBaseUrl());
        urlBuilder.append("ticketing/upcoming");
        urlBuilder.append("?deviceType=").append(getDeviceType());
        urlBuilder.append("&deviceHash=").append(ElrorixApplication.getDeviceHash());
        urlBuilder.append("&installHash=").append(ElrorixApplication.getInstallHash());
        // Add user parameters if the user is logged in
        if (AccountManager.hasPlatformCredential()) {
            // The builder is copied and the returned builder replaces urlBuilder, so the later
            // version parameters go onto whatever addCurrentUserParameters returns.
            urlBuilder = ElrorixApplication.addCurrentUserParameters(new StringBuilder(urlBuilder));
        }
        appendAppVersion(urlBuilder);
        return urlBuilder.toString();
    }

    /**
     * The retail user id is appended as given, without encoding.
     */
    public static String ticketLinkRetailUser(String vudu_linkState) {
        StringBuilder urlBuilder = new StringBuilder(getSecureBaseUrl());
        urlBuilder.append("ticketing/link-retail-user");
        urlBuilder.append("?retailUserId=" + vudu_linkState);
        ElrorixApplication.addCurrentUserParameters(urlBuilder);
        appendAppVersion(urlBuilder);
        return urlBuilder.toString();
    }

    /**
     * Always adds the current user parameters, unlike ticketUpcoming which adds them only for a
     * signed-in user.
     */
    public static String ticketRetailUser() {
        StringBuilder urlBuilder = new StringBuilder(getSecureBaseUrl());
        urlBuilder.append("ticketing/retail-user");
        urlBuilder.append("?deviceHash=").append(ElrorixApplication.getDeviceHash());
        urlBuilder.append("&installHash=").append(ElrorixApplication.getInstallHash());
        ElrorixApplication.addCurrentUserParameters(urlBuilder);
        appendAppVersion(urlBuilder);
        return urlBuilder.toString();
    }

    /**
     * Starts from the listing's own ticket url, which may already carry a query.
     */
    public static String ticketPurchaseUrl(Listing listing) {
        final StringBuilder url = new StringBuilder();
        url.append(listing.ticketUrl);
        // Picks the separator from the listing url: "…/buy" gets "?deviceType=…" while
        // "…/buy?show=7" gets "&deviceType=…".
        url.append(url.indexOf("?") < 0 ? "?" : "&");
        url.append("deviceType=").append(getDeviceType());
        url.append("&deviceHash=").append(ElrorixApplication.getDeviceHash());
        url.append("&installHash=").append(ElrorixApplication.getInstallHash());
        if (AccountManager.hasPlatformCredential()) {
            ElrorixApplication.addCurrentUserParameters(url);
        }
        appendAppVersion(url);
        return url.toString();

    }

    /**
     * Same device, install and user fields as ticketPurchaseUrl, applied to any url the caller
     * passes.
     */
    public static String appendTicketUserFields(final String url) {
        final StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append(urlBuilder.indexOf("?") < 0 ? "?" : "&");
        urlBuilder.append("deviceType=").append(getDeviceType());
        urlBuilder.append("&deviceHash=").append(ElrorixApplication.getDeviceHash());
        urlBuilder.append("&installHash=").append(ElrorixApplication.getInstallHash());
        if (AccountManager.hasPlatformCredential()) {
            ElrorixApplication.addCurrentUserParameters(urlBuilder);
        }
        appendAppVersion(urlBuilder);
        return urlBuilder.toString();
    }

    /**
     * Create photos api url
     */
    protected static String photos(String privSrc) {
        // A fixed page size of 50 photos.
        final int limit = 50;
        final StringBuilder url = new StringBuilder(getSecureBaseUrl());
        url.append("photos.json");
        url.append("?limit=").append(limit);
        // privSrc is appended as is right after the limit value, so it has to bring its own
        // leading "&" (or be empty) to form a separate parameter.
        url.append(privSrc);

        appendAppVersion(url);
        appendCountryParam(url);
        return url.toString();
    }

    /**
     * Create actor api url
     */
    protected static String actor(long actorId, int movieLimit) {
        final StringBuilder url = new StringBuilder(getSecureBaseUrl());
        url.append("actors/").append(actorId).append(".json");
        // A negative movieLimit leaves the query unopened, so the later appenders start it; 0 is
        // still sent as movieLimit=0.
        if (movieLimit >= 0) {
            url.append("?movieLimit=" + movieLimit);
        }
        ElrorixApplication.addCurrentUserParameters(url);
        appendAppVersion(url);
        appendCountryParam(url);
        return url.toString();
    }

    /**
     * Create actor api url
     */
    protected static String topActors(String privSrc, int limit) {
        // privSrc here is the value of the filter parameter, unlike in photos() where it is raw
        // query text.
        StringBuilder url = new StringBuilder(getSecureBaseUrl());
        url.append("actors.json");
        url.append("?limit=").append(limit);
        url.append("&filter=").append(privSrc);

        appendAppVersion(url);
        appendCountryParam(url);
        return url.toString();
    }

    /**
     * Create city api url
     */
    protected static String location(String zipcode) {
        final StringBuilder url = new StringBuilder(getSecureBaseUrl());
        url.append("cities.json");
        // The query text is url encoded, with "" as the fallback passed to UrlHelper.urlEncode.
        url.append("?q=").append(UrlHelper.urlEncode(zipcode, ""));

        appendAppVersion(url);
        appendCountryParam(url);
        return url.toString();
    }

    /**
     * Create city api url
     */
    protected static String location(double lat, double lng) {
        final StringBuilder url = new StringBuilder(getSecureBaseUrl());
        url.append("cities.json");
        // Coordinates are sent at full double precision, unlike getLocationParams which floors
        // them to three decimals.
        url.append("?latitude=").append(lat);
        url.append("&longitude=").append(lng);

        appendAppVersion(url);
        appendCountryParam(url);
        return url.toString();
    }

    /**
     * Create users reviews url
     */
    protected static String userReviews(String userId, int pageSize) {
        final StringBuilder url = new StringBuilder(getSecureBaseUrl());
        url.append("users/");
        url.append(userId).append("/ratings.json");
        // A page size of zero or less falls back to 50 ratings.
        if (pageSize <= 0)
            url.append("?limit=50");
        else
            url.append("?limit=").append(pageSize);

        appendAppVersion(url);
        return url.toString();
    }

    /**
     * Create users reviews url
     */
    protected static String userWtsReviews(String userId, int offset, int limit, String releaseWindow,
                                           String sort) {
        final StringBuilder url = new StringBuilder(getSecureBaseUrl());
        url.append("users/");
        url.append(userId).append("/ratings.json");
        if (limit <= 0)
            url.append("?limit=50");
        else
            url.append("?limit=").append(limit);

        // Offsets of 0 and up are sent; -1 or lower leaves the offset out.
        if (offset > -1)
            url.append("&offset=").append(offset);

        // Always restricted to want-to-see ratings; releaseWindow and sort are appended only when
        // non-null, without encoding.
        url.append("&filter=wts");

        if (releaseWindow != null)
            url.append("&releaseWindow=").append(releaseWindow);

        if (sort != null)
            url.append("&sort=").append(sort);
        appendAppVersion(url);
        return url.toString();
    }

    /**
     * Create user friends api url. A limit of zero or less leaves the parameter out.
     */
    protected static String userFriends(String userId, int limit) {
        final StringBuilder url = new StringBuilder(getSecureBaseUrl());
        // With a non-positive limit the path has no query yet, so the following appenders must
        // open it.
        url.append("users/").append(userId).append("/friends.json");
        if (limit > 0)
            url.append("?limit=").append(limit);
        ElrorixApplication.addCurrentUserParameters(url);
        appendAppVersion(url);
        return url.toString();
    }

    /**
     * Create the friends' recent ratings api url
     */
    protected static String userFriendsActivity(String userId) {
        final StringBuilder url = new StringBuilder(getSecureBaseUrl());
        // Recent ratings of the user's friends, with no paging parameters.
        url.append("users/").append(userId).append("/friends/ratings.json");
        ElrorixApplication.addCurrentUserParameters(url);
        appendAppVersion(url);
        return url.toString();
    }

    /**
     * Create the user's locker (collected movies and rentals) api url
     */
    protected static String userLockerRights(String userId) {
        final StringBuilder url = new StringBuilder(getSecureBaseUrl());
        // Lists the whole locker for the user, with only user and version parameters.
        url.append("users/").append(userId).append("/locker-rights.json");
        ElrorixApplication.addCurrentUserParameters(url);
        appendAppVersion(url);
        return url.toString();
    }

    /**
     * Create the api url of one of the user's locker rights or of a part under it, e.g.
     * "streams.json" (stream start) or "downloads/{queue}/end.json"
     */
    protected static String userLockerRight(String userId, long rightId, String part) {
        final StringBuilder url = new StringBuilder(getSecureBaseUrl());
        // part follows a "/" after the right id, so "streams.json" for right 42 gives
        // ".../locker-rights/42/streams.json".
        url.append("users/").append(userId).append("/locker-rights/").append(rightId).append('/').append(part);
        ElrorixApplication.addCurrentUserParameters(url);
        appendAppVersion(url);
        return url.toString();
    }

    /**
     * Create the user's UltraViolet streams api url, with the part after "uv-streams" (".json" to
     * create one, "/{stream}/delete.json")
     */
    protected static String userUvStreams(String userId, String part) {
        final StringBuilder url = new StringBuilder(getSecureBaseUrl());
        // part is appended straight after "uv-streams" with no slash, so it must begin with "." or
        // "/".
        url.append("users/").append(userId).append("/uv-streams").append(part);
        ElrorixApplication.addCurrentUserParameters(url);
        appendAppVersion(url);
        return url.toString();
    }

    /**
     * Create the license acknowledgement api url of the license proxy
     */
    protected static String licenseAck() {
        final StringBuilder url = new StringBuilder(getSecureBaseUrl());
        // Goes to the v1 api host, not the locker host.
        url.append("licenses/ack.json");
        ElrorixApplication.addCurrentUserParameters(url);
        appendAppVersion(url);
        return url.toString();
    }

    /**
     * Create the Widevine license server url for a right and its stream (none for downloads)
     */
    public static String widevineLicense(LockerRight right, String streamId) {
        // Uses the locker host, and unlike most builders adds no app version or country
        // parameters.
        final StringBuilder url = new StringBuilder(getSecureLockerBaseUrl());
        url.append("widevine/license?rightId=").append(right.rightId).append("&assetId=").append(right.assetId);
        // A null streamId leaves the parameter out, as for downloads.
        if (streamId != null)
            url.append("&streamId=").append(streamId);
        ElrorixApplication.addCurrentUserParameters(url);
        return url.toString();
    }

    /**
     * Create the movies-to-rate api url: movies the user has not rated, for want to see or for
     * rating.
     */
    protected static String quickRateMovies(String userId, boolean isWts) {
        final StringBuilder url = new StringBuilder(getSecureBaseUrl());
        url.append("users/").append(userId).append("/quick-rate.json");
        // isWts true asks for "wts" movies, false for "rate" movies.
        url.append("?filter=").append(isWts ? "wts" : "rate");
        ElrorixApplication.addCurrentUserParameters(url);
        appendAppVersion(url);
        appendCountryParam(url);
        return url.toString();
    }

    /**
     * Create the rewards Facebook request tracking api url
     */
    protected static String mskFbRequest(String requestId) {
        final StringBuilder url = new StringBuilder(getSecureBaseUrl());
        // The request id is url encoded since it comes from outside the app.
        url.append("msk/fb-requests.json?request=").append(UrlHelper.urlEncode(requestId, ""));
        ElrorixApplication.addCurrentUserParameters(url);
        appendAppVersion(url);
        return url.toString();
    }

    /**
     * Create an account
     */
    public static String registerAccount() {
        // Uses the locker host with fixed standalone and native flags; no user or version
        // parameters are added.
        StringBuilder urlBuilder = new StringBuilder(getSecureLockerBaseUrl());
        urlBuilder.append("msk/mobile0/elrorixReg/?standalone=true&native=true");
        urlBuilder.append("&deviceType=").append(getDeviceType());
        return urlBuilder.toString();
    }


    /**
     * Create users movie review api url
     */
    protected static String userMovieReviewBase(String userId, long movieId, RatingSourceCode source) {
        // Only the rating source is sent; no user, version or country parameters are added, so
        // callers add any others they need.
        final StringBuilder url = new StringBuilder(getSecureBaseUrl());
        url.append("users/");
        url.append(userId).append("/ratings/").append(movieId).append(".json");
        // The enum constant name goes into the url verbatim, e.g. RatingSourceCode.ATR gives
        // "ratingSource=ATR".
        url.append("?ratingSource=").append(source.name());
        return url.toString();
    }

    /**
     * Create movie's reviews api url
     */
    protected static String moreMovieReviews(String type, long movieId, int offset, int limit) {

        // Builds the version parameter inline instead of through appendAppVersion, so no
        // androidAppVersion is sent.
        final StringBuilder url = new StringBuilder(getSecureBaseUrl());
        url.append("movies/").append(movieId);
        url.append("/reviews.json?&limit=");
        url.append(limit).append("&type=");
        url.append(type).append("&offset=");
        url.append(offset).append("&version=");
        url.append(ElrorixApplication.getVersionCode());
        url.append("&deviceType=");
        url.append(getDeviceType());

        appendCountryParam(url);
        return url.toString();
    }

    /**
     * Create viewer api url
     */
    public static String viewer(String origin) {
        // Opens the query with the version, so origin and the later parameters are joined with
        // "&"; origin is sent only when non-null.
        final StringBuilder url = new StringBuilder(getSecureBaseUrl());
        url.append("users/viewer.json");
        url.append("?version=").append(ElrorixApplication.getVersionCode());
        if (origin != null)
            url.append("&origin=").append(origin);
        url.append("&deviceType=").append(getDeviceType());
        url.append("&deviceHash=").append(ElrorixApplication.getDeviceHash());
        url.append("&installHash=").append(ElrorixApplication.getInstallHash());
        ElrorixApplication.addCurrentUserParameters(url);
        appendCountryParam(url);

        return url.toString();
    }

    /**
     * Create tokens api url
     */
    protected static String tokens() {
        // A bare url with no query parameters at all.
        final StringBuilder url = new StringBuilder(getSecureBaseUrl());
        url.append("tokens.json");
        return url.toString();
    }

    /**
     * Keeps only the text before the first space of the version name, e.g. "5.2.1 beta" becomes
     * "5.2.1"; a name without spaces is returned whole.
     */
    static String getVersionNameForApi() {
        return ElrorixApplication.getVersionName().split(" ")[0];
    }

    /**
     * Create token swap api url
     */
    protected static String tokenSwap() {
        // The host is fixed and does not follow getAdminApiSource(), unlike the other elrorix
        // urls.
        final StringBuilder url = new StringBuilder(host("https://", "api.elrorix.com") + "/desk/api/v1/tokenswap/");
        // Only the current user parameters are added; the host override from host() still applies
        // here.
        ElrorixApplication.addCurrentUserParameters(url);
        return url.toString();
    }

    /**
     * Create editorial news articles api url
     */
    public static String newsArticles(int page, int count) {
        // Uses the editorial host rather than the api host; paging is by page number and count per
        // page.
        final StringBuilder stringBuilder = new StringBuilder(getEditorialBaseUrl());
        stringBuilder.append("wp-json/articles/");
        // The filter parameter name carries literal square brackets, sent unencoded.
        stringBuilder
                .append("?filter[posts_per_page]=")
                .append(count);
        stringBuilder.append("&page=").append(page);

        appendCountryParam(stringBuilder);
        return stringBuilder.toString();
    }


    /**
     * Builds location query text without a leading separator; highRes false floors each coordinate
     * to three decimals.
     */
    private static String getLocationParams(Location location, String userPostalCode, boolean highRes) {
        StringBuilder url = new StringBuilder();
        // Grouped as (location present and location services on) or (no postal code): coordinates
        // win in either case, so the postal branch runs only with a non-empty postal code and no
        // usable location.
        if (location != null && ElrorixApplication.getUseLocationServiceFlag() || (userPostalCode == null || userPostalCode.isEmpty())) {
            // With no postal code and no location a fresh Location is used, whose latitude and
            // longitude are 0.
            if (location == null)
                location = new Location("empty");
            // truncate doubles to requisite resolutions
            double lat = highRes ? location.getLatitude() : Math.floor(location.getLatitude() * 1000) / 1000.0;
            // Flooring moves negatives away from zero: 37.77493 becomes 37.774 and -122.41942
            // becomes -122.42.
            double lng = highRes ? location.getLongitude() : Math.floor(location.getLongitude() * 1000) / 1000.0;
            url.append("latitude=").append(lat).append("&longitude=").append(lng);
        } else { // postal code
            // Encoded with URLEncoder's one-argument form, so a space in the postal code becomes
            // "+".
            url.append("postal=").append(URLEncoder.encode(userPostalCode));
        }
        return url.toString();
    }

    /**
     * Ad tracking sends only the user tracking value, ad id, event and placement, with no version
     * or country parameters.
     */
    public static String adTrack(int adId, String event, String placement) {
        StringBuilder url = new StringBuilder(getSecureBaseUrl());
        url.append("analytics/ads.json");
        url.append("?udt=").append(ElrorixApplication.getUdt());
        url.append("&pid=").append(adId);
        url.append("&event=").append(event);
        url.append("&placement=").append(placement);
        return url.toString();
    }

    /**
     * Sends the fullest device description of any builder here: OS API level, type, model,
     * manufacturer and both hashes.
     */
    public static String properties() {
        StringBuilder url = new StringBuilder(getSecureBaseUrl());
        url.append("properties.json");
        url.append("?udt=").append(ElrorixApplication.getUdt());
        url.append("&osVersion=").append(String.valueOf(F.API_LEVEL));
        url.append("&deviceType=").append(getDeviceType());
        url.append("&deviceModel=").append(getDeviceModel());
        // The lower-cased manufacturer is url encoded, with "undefined" as the fallback given to
        // UrlHelper.urlEncode.
        url.append("&deviceManufacturer=").append(UrlHelper.urlEncode(F.MANUFACTURER_LCASE, "undefined"));
        url.append("&deviceHash=").append(ElrorixApplication.getDeviceHash());
        url.append("&installHash=").append(ElrorixApplication.getInstallHash());
        ElrorixApplication.addCurrentUserParameters(url);
        appendAppVersion(url);
        appendCountryParam(url);
        return url.toString();
    }

    /**
     * Create promos (featured carousel and hot today) api url
     */
    public static String promos() {
        // Promos are not tied to a user: only device type, version and country are sent.
        StringBuilder url = new StringBuilder(getSecureBaseUrl());
        url.append("promos.json");
        url.append("?deviceType=").append(getDeviceType());
        appendAppVersion(url);
        appendCountryParam(url);
        return url.toString();
    }

    /**
     * Path on the v2 base with no query parameters.
     */
    public static String apiUrls() {
        return getSecureV2BaseUrl() + "api-urls";
    }

    /**
     * A fixed support page on the help desk host; no parameters are added.
     */
    public static String faq() {
        return "https://elrorix.desk.com/customer/portal/topics/28130-movies-on-android";
    }

    /**
     * Prefills the help desk form with device manufacturer and model, OS release and app version
     * name taken from Build and the application.
     */
    public static String feedback() {
        return "https://elrorix.desk.com/customer/widget/emails/new" +
                "?ticket[custom_mobile_product]=Android" +
                "&ticket[custom_device]=" + Build.MANUFACTURER + " " + Build.MODEL +
                "&ticket[custom_mobile_os_version]=" + Build.VERSION.RELEASE +
                "&ticket[custom_mobile_app_version]=" + ElrorixApplication.getVersionName();
    }

    /**
     * A fixed address returned as is.
     */
    public static String supportEmail() {
        return "android@elrorix-inc.com";
    }

    /** The movie's page on GetGlue, the check-in site, found by its title. */
    public static String getGlue(Movie movie) {
        // The title is url encoded with "" as the fallback.
        return "http://getglue.com/search?q=" + UrlHelper.urlEncode(movie.getTitle(), "");
    }

    /**
     * A fixed short link returned as is.
     */
    public static String mobileUpsell() {
        return "http://tmto.es/go2flix";
    }

    /**
     * Appends the version code and the trimmed version name; the separator test lets it run
     * whether or not a query exists, e.g. ".../cities.json" gets "?version=…" and
     * ".../cities.json?q=x" gets "&version=…".
     */
    private static StringBuilder appendAppVersion(final StringBuilder url) {
        url.append(url.indexOf("?") == -1 ? "?" : "&");
        url.append("version=").append(ElrorixApplication.getVersionCode());
        url.append("&androidAppVersion=").append(getVersionNameForApi());
        return url;
    }

    /**
     * Shorthand that never forces the US country.
     */
    private static StringBuilder appendCountryParam(final StringBuilder url) {
        return appendCountryParam(url, false);
    }

    /**
     * A null country adds nothing, so the url is returned unchanged.
     */
    private static StringBuilder appendCountryParam(final StringBuilder url, boolean forceUs) {
        String country = getCountry(forceUs);
        if (country != null) {
            url.append(url.indexOf("?") < 0 ? "?" : "&");
            url.append("country=").append(country);
        }
        return url;
    }

    /**
     * With forceUs set, the country "fr" is replaced by "us"; any other code, including when
     * forceUs is false, is returned as the application reports it.
     */
    static String getCountry(boolean forceUs) {
        String country = ElrorixApplication.getCountryCode();
        // override france with US
        if (forceUs && country.equals("fr"))
            country = "us";
        return country;
    }

    /**
     * Always adds user parameters, since the list depends on the signed-in user.
     */
    protected static String netflixMovies() {
        StringBuilder url = new StringBuilder(getSecureBaseUrl());
        url.append("netflix/movies.json");
        url.append("?deviceType=").append(getDeviceType());
        ElrorixApplication.addCurrentUserParameters(url);

        appendAppVersion(url);
        appendCountryParam(url);
        return url.toString();
    }

    protected static String netflixTitleState(String title_refs) {
        // Goes to an outside host over http, keyed by the stored external user id, so none of this
        // app's version or device parameters are added.
        StringBuilder url = new StringBuilder("http://api-public.netflix.com/users/");
        url.append(ElrorixApplication.getNetflixUserId());
        url.append("/title_states?title_refs=").append(title_refs);
        url.append("&output=json");
        return url.toString();
    }

    /**
     * The disc "available" queue is read from the plain disc queue path.
     */
    protected static String netflixGetQueue(String queue, int startIndex, int maxResults) {
        if ("/queues/disc/available".equals(queue))
            queue = "/queues/disc";
        StringBuilder url = new StringBuilder("http://api-public.netflix.com/users/");
        url.append(ElrorixApplication.getNetflixUserId());
        url.append(queue);
        url.append("?max_results=").append(maxResults);
        url.append("&start_index=").append(startIndex);
        url.append("&output=json");
        return url.toString();
    }

    /**
     * Removes everything from "/available" on, or else from "/saved" on, e.g.
     * "/queues/instant/available" becomes "/queues/instant" and "/queues/disc/saved" becomes
     * "/queues/disc".
     */
    protected static String netflixPostQueue(String queue, String title_ref, int nPosition) {
        int i = queue.indexOf("/available");
        if (i > -1)
            queue = queue.substring(0, i);
        else {
            i = queue.indexOf("/saved");
            if (i > -1)
                queue = queue.substring(0, i);

        }
        // queue shed undesired ending
        StringBuilder url = new StringBuilder("http://api-public.netflix.com/users/");
        url.append(ElrorixApplication.getNetflixUserId());
        url.append(queue);
        url.append("?title_ref=").append(title_ref);
        // Position 0 leaves the parameter out, so the service picks the place in the queue.
        if (0 != nPosition)
            url.append("&position=").append(nPosition);
        url.append("&output=json");
        // The POST method is requested through a query parameter rather than by the request
        // itself.
        url.append("&method=POST");


        return url.toString();
    }

    /**
     * Builds the item url from the queue path and title ref as given, with no query and no
     * stripping of queue suffixes.
     */
    protected static String netflixDeleteQueue(String queue, String title_ref) {
        StringBuilder url = new StringBuilder("http://api-public.netflix.com/users/");
        url.append(ElrorixApplication.getNetflixUserId());
        url.append(queue);
        url.append("/").append(title_ref);

        return url.toString();
    }

    /**
     * Used to determine if a URL points to a trailer rather than a movie
     * section.
     */
    public static final boolean isTrailerUrl(String url) {
        // A substring test, so the marker may appear anywhere in the url, including its query.
        return url.contains("videodetective.net/player.aspx");
    }

    public static boolean isVideoLink(String url) {
        // Substring tests, so "clip.mp4?x=1" matches, and so does a url with ".3gp" only in its
        // query.
        return url.contains(".mp4") || url.contains(".m4a") || url.contains(".3gp");
    }

    public static String getDeviceType() {
        // The choice is made on the first call from Properties' tablet UI flag and never rechecked
        // afterwards.
        if (deviceType == null) {
            if (Properties.instance().isTabletUi()) {
                deviceType = "Android_Tablet";
            } else {
                deviceType = "Android_Phone";
            }
        }
        return deviceType;
    }

    private static String getDeviceModel() {
        // The model name is url encoded, with "" as the fallback.
        final String model = UrlHelper.urlEncode(Build.MODEL, "");
        return model;
    }

    /**
     * Reads the stored theater distance; when distance type 1 is selected the value is divided by
     * 1.609, e.g. 16.09 becomes 10.0.
     */
    private static float getTheaterDistance() {
        float distance = ElrorixApplication.getTheaterDistance();
        if (ElrorixApplication.getDistanceType() == 1)
            distance = distance / 1.609F;
        return distance;
    }

    public static String vanityLookup(String vanityUrl) {
        final StringBuilder url = new StringBuilder(getSecureBaseUrl());
        url.append("vanity-url/mapper?vanityUrl=");
        // Encoded with URLEncoder's one-argument form before being sent as the vanityUrl
        // parameter.
        url.append(URLEncoder.encode(vanityUrl));
        return url.toString();
    }

    // consolidated gson instance creation
    private static Gson gson;
    /**
     * Built once on first call and then shared by every caller.
     */
    public static Gson gson() {
        if (gson == null) {
            final GsonBuilder gsonBuilder = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ"); // dates carry a zone offset without a colon, e.g. -0700
            gson = gsonBuilder.create();
        }
        return gson;
    }

    /**
     * Rating sources used in userMovieReviewBase().
     */
    public enum RatingSourceCode {
        /**
         * The constant names are sent verbatim as the ratingSource parameter by
         * userMovieReviewBase, so renaming one changes the url.
         */
        ANM,
        APR,
        APW,
        ATM,
        ATR;
    }

}
