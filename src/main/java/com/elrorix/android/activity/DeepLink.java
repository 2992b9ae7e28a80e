package com.elrorix.android.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;

import com.elrorix.android.activity.common.DaoHandler;
import com.elrorix.android.analytics.DeepLinkTracker;
import com.elrorix.android.bootstrap.BootstrapActivity;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.msk.MskController;
import com.elrorix.android.model.gson.VanityResponse;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ObjectHolder;
import com.elrorix.android.utils.Properties;

import net.elrorix.android.Starter;
import net.elrorix.android.data.MiscDao;

/**
 * Opens the screen a link names. Deep links use the app's scheme, with the destination as host
 * and an id where one is needed, e.g. elrorix://movie?id=N, elrorix://showtimes?id=N,
 * elrorix://trailer?id=N, elrorix://actor?id=N, elrorix://theater?id=N, elrorix://wts,
 * elrorix://ratings, elrorix://news, elrorix://intheaters, elrorix://upcoming, elrorix://dvd,
 * elrorix://dvdnewreleases, elrorix://dvdupcoming. App links are the site's own web addresses; the
 * server's vanity-url mapper turns them into a movie or actor id.
 */
public class DeepLink {

    public static final String SCHEME = "elrorix";
    private static final String SITE_DOMAIN = "elrorix.com";

    /**
     * Accepts a link to the site's web pages and opens the movie or actor it maps to once the
     * lookup returns; an address that maps to neither, or a failed lookup, opens the main screen.
     *
     * @return true if the link was taken, so the caller must not launch anything else
     */
    public static boolean handleDirectAppLinks(Uri uri, Context context, String origin) {
        if (uri == null || uri.getHost() == null
                || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            return false;
        }
        String host = uri.getHost().toLowerCase();
        if (!host.equals(SITE_DOMAIN) && !host.endsWith("." + SITE_DOMAIN)) {
            return false;
        }
        Logger.d("FlxMain", "DeepLink.handleDirectAppLinks " + uri);
        setOrigin(context, origin);
        final Context launcher = newTaskContext(context);
        final DeepLinkTracker tracker = DiWrap.elrorixComponent(context).deepLinkTracker();
        MiscDao.getVanityId(uri.toString(), new DaoHandler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                VanityResponse vr = isMsgSuccess() ? (VanityResponse) getMsgObj() : null;
                if (vr != null && vr.movieId > 0) {
                    tracker.onMovieDeepLink();
                    Starter.launchMovieDetail(vr.movieId, launcher);
                } else if (vr != null && vr.actorId > 0) {
                    tracker.onActorDeepLink();
                    Starter.launchActor(vr.actorId, launcher);
                } else {
                    launcher.startActivity(BootstrapActivity.getMainIntent(launcher));
                }
            }
        });
        return true;
    }

    /**
     * Opens the destination of a deep link of the app's scheme.
     *
     * @return true if the link named a known destination and it was opened
     */
    public static boolean handleDirectPhoneDeepLinks(Uri uri, Context context, String origin) {
        if (!isElrorixDeepLink(uri)) {
            return false;
        }
        Logger.d("FlxMain", "DeepLink.handleDirectPhoneDeepLinks " + uri);
        setOrigin(context, origin);
        DeepLinkTracker tracker = DiWrap.elrorixComponent(context).deepLinkTracker();
        long id = parseId(uri.getQueryParameter("id"));
        switch (uri.getHost().toLowerCase()) {
            case "movie":
                if (id <= 0) return false;
                tracker.onMovieDeepLink();
                Starter.launchMovieDetail(id, context);
                break;
            case "trailer":
                if (id <= 0) return false;
                tracker.onTrailerDeepLink();
                Starter.launchAdFreeTrailer(id, context);
                break;
            case "showtimes":
                if (id <= 0) return false;
                tracker.onShowtimesDeepLink();
                Starter.launchMovieShowtimes(id, context);
                break;
            case "actor":
                if (id <= 0) return false;
                tracker.onActorDeepLink();
                Starter.launchActor(id, context);
                break;
            case "theater":
                if (id <= 0) return false;
                tracker.onTheaterInfoDeepLink();
                Starter.launchTheaterInfo(id, context);
                break;
            case "wts":
                tracker.onWantToSeeDeepLink();
                Starter.launchMyWTS(context);
                break;
            case "ratings":
                tracker.onRatingsDeepLink();
                Starter.launchMyRatings(context);
                break;
            case "intheaters":
                tracker.onInTheatersDeepLink();
                Starter.launchBoxOffice(context, 0);
                break;
            case "upcoming":
                tracker.onUpcomingDeepLink();
                Starter.launchBoxOffice(context, 1);
                break;
            case "news":
                tracker.onNewsDeepLink();
                Starter.launchBoxOffice(context, 2);
                break;
            case "dvd":
                tracker.onDvdDeepLink();
                Starter.launchDvd(context, -1);
                break;
            case "dvdnewreleases":
                tracker.onDvdNewReleasesDeepLink();
                Starter.launchDvd(context, 0);
                break;
            case "dvdupcoming":
                tracker.onDvdUpcomingDeepLink();
                Starter.launchDvd(context, 1);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * @return true for a deep link of the app's scheme that names a destination
     */
    public static boolean isElrorixDeepLink(Uri uri) {
        return uri != null && SCHEME.equals(uri.getScheme()) && uri.getHost() != null;
    }

    public static boolean isValid(String url) {
        return url != null && isElrorixDeepLink(Uri.parse(url));
    }

    /**
     * Opens a deep link found in a promo or ad page.
     *
     * @return true if it was opened
     */
    public static boolean launch(String url, Context context) {
        return url != null && handleDirectPhoneDeepLinks(Uri.parse(url), context, "deeplink");
    }

    public static void launchElrorixDeepLink(Uri uri, Context context) {
        handleDirectPhoneDeepLinks(uri, context, "deeplink");
    }

    /*
     * Rewards (MSK) flow. Its steps are pages of the site and deep links elrorix://msk/<step>. A
     * step that needs a signed-in user carries loginRequired=facebook or loginRequired=elrorix; a
     * friend request step carries requestType=pick when the user picks the friends; the exit
     * address of a web step may name the chosen movie (movieId), further movies to offer
     * (extraMovies) and the server property holding the next step (property).
     */

    public static boolean isFacebookLoginRequired(String url) {
        return "facebook".equals(getParameter(url, "loginRequired"));
    }

    public static boolean isElrorixLoginRequired(String url) {
        return "elrorix".equals(getParameter(url, "loginRequired"));
    }

    /**
     * @return the address without its loginRequired parameter
     */
    public static String removeLoginRequired(String url) {
        Uri uri = Uri.parse(url);
        if (uri.isOpaque() || uri.getQueryParameter("loginRequired") == null) {
            return url;
        }
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!"loginRequired".equals(name)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build().toString();
    }

    /**
     * @return the native step an elrorix://msk/<step> link names (fblogin, flxlogin, fbrequest,
     *         textrequest, lasp), or MOBILE_WEB for any other address
     */
    public static MskController.Step convertToMskNativeStep(String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        if (isElrorixDeepLink(uri) && "msk".equalsIgnoreCase(uri.getHost()) && uri.getLastPathSegment() != null) {
            switch (uri.getLastPathSegment().toLowerCase()) {
                case "fblogin":
                    return MskController.Step.NATIVE_FB_LOGIN;
                case "flxlogin":
                    return MskController.Step.NATIVE_FLX_LOGIN;
                case "fbrequest":
                    return MskController.Step.NATIVE_FB_REQUEST;
                case "textrequest":
                    return MskController.Step.NATIVE_TEXT_REQUEST;
                case "lasp":
                    return MskController.Step.NATIVE_LASP;
                default:
                    break;
            }
        }
        return MskController.Step.MOBILE_WEB;
    }

    public static boolean isMskRequestTypePick(String url) {
        return "pick".equals(getParameter(url, "requestType"));
    }

    /**
     * @return the movieId parameter of a step's exit address, or 0
     */
    public static long getMovieId(String url) {
        return parseId(getParameter(url, "movieId"));
    }

    /**
     * @return "extraMovies=<value>", to be appended to the next step's address, or null
     */
    public static String getExtraMovies(String url) {
        String extra = getParameter(url, "extraMovies");
        return extra == null ? null : "extraMovies=" + Uri.encode(extra);
    }

    /**
     * @return the name of the server property that holds the next step, or null
     */
    public static String convertToPropertyName(String url) {
        return getParameter(url, "property");
    }

    /**
     * A finished rewards flow comes back as elrorix://msk/finished; the start screen then skips
     * its prompts.
     */
    public static void checkMskFinished(Uri uri) {
        if (isElrorixDeepLink(uri) && "msk".equalsIgnoreCase(uri.getHost())
                && "finished".equals(uri.getLastPathSegment())) {
            Properties.instance().setMskFinishedDeepLinkInitiated();
        }
    }

    /**
     * Drops the step addresses the rewards flow keeps while a sign-in runs.
     */
    public static void clearDeepLinkParams() {
        ObjectHolder.instance().remove("NATIVE_FB_REQUEST");
        ObjectHolder.instance().remove("NATIVE_IMPLICIT_FB_LOGIN");
        ObjectHolder.instance().remove("NATIVE_IMPLICIT_FLX_LOGIN");
    }

    private static String getParameter(String url, String name) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        return uri.isOpaque() ? null : uri.getQueryParameter(name);
    }

    /**
     * @return the id, or 0 when it is missing or not a number
     */
    private static long parseId(String id) {
        try {
            return id == null ? 0 : Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void setOrigin(Context context, String origin) {
        DiWrap.elrorixComponent(context).gaTracker().setOrigin(origin);
    }

    /**
     * The screen that took an app link finishes before the lookup returns, so the result is
     * opened from the application as a new task.
     */
    private static Context newTaskContext(Context context) {
        return new ContextWrapper(context.getApplicationContext()) {
            @Override
            public void startActivity(Intent intent) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                super.startActivity(intent);
            }
        };
    }
}
