/*
 * Gathers the app's screen launches into static methods. Each builds an Intent, or for the
 * location picker a dialog fragment, attaches the extras the target reads, and starts it from the
 * given Context, Activity or Fragment. Preroll trailer launches first call
 * AdsArbiter.launch().delay(), and every player launch marks the trailer as started from an ad or
 * not before the activity starts. Several launches of system or outside activities go through
 * tryLaunch or their own ActivityNotFoundException handlers, which log the failure; for maps and
 * the video app they then fall back to an in-app web page. getPhoneTopLevelIntent turns the last
 * tab number stored through ElrorixApplication.setLastTab back into a page.
 */
package net.elrorix.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.elrorix.android.activity.EpisodesPage;
import com.elrorix.android.activity.PhotoGalleryPage;
import com.elrorix.android.activity.WebViewNoNavPage;
import com.elrorix.android.activity.WebViewPage;
import com.elrorix.android.activity.common.LoadingActivity;
import com.elrorix.android.activity.common.LocationSettingsFragment;
import com.elrorix.android.activity.common.LoginPageFragmentActivity;
import com.elrorix.android.activity.common.UvMigratedActivity;
import com.elrorix.android.activity.gtv.VideoPlayer;
import com.elrorix.android.activity.phone.SearchFragmentActivity;
import com.elrorix.android.activity.phone.ShowtimesFragmentActivity;
import com.elrorix.android.activity.phone.TheaterFragmentActivity;
import com.elrorix.android.activity.phone.TheaterMapFragmentActivity;
import com.elrorix.android.ads.AdsArbiter;
import com.elrorix.android.ads.HtmlAdPage;
import com.elrorix.android.ads.PrerollTrailerActivity;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.msk.MskEntryActivity;
import com.elrorix.android.utils.EndcapHelper;
import com.elrorix.android.utils.F;
import com.elrorix.android.utils.LocationFacade;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.utils.StringHelper;
import com.elrorix.android.video.LegacyMovieTrailer;
import com.elrorix.android.video.MovieTrailer;
import com.google.android.gms.tagmanager.Container;

import java.util.Date;

import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.MovieVideoClip;

/**
 * Centralize all intent handling here.
 */
public class Starter {

    /**
     * Delays the launch ad through AdsArbiter, then marks the trailer as not started from an ad
     * before the preroll activity starts. The movie travels only as its id under EXTRA_MOVIE_ID,
     * with the endcap helper as a separate extra.
     */
    public static void launchTrailer(Movie m, Context context, EndcapHelper eh) {
        AdsArbiter.launch().delay();
        Intent i = new Intent(context, PrerollTrailerActivity.class);
        i.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", m.getId());
        i.putExtra("trailer_endcap_helper", eh);
        AdsArbiter.trailer().originatedFromNonAds();
        context.startActivity(i);
    }

    /**
     * Same preroll launch without an endcap helper; the result comes back to the activity's
     * onActivityResult with requestCode.
     */
    public static void launchTrailerForResult(Movie m, Activity activity, int requestCode) {
        AdsArbiter.launch().delay();
        Intent i = new Intent(activity, PrerollTrailerActivity.class);
        i.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", m.getId());
        AdsArbiter.trailer().originatedFromNonAds();
        activity.startActivityForResult(i, requestCode);
    }

    public static void launchTrailerForResult(Movie m, Activity activity, int requestCode,
                                              EndcapHelper eh) {
        AdsArbiter.launch().delay();
        Intent i = new Intent(activity, PrerollTrailerActivity.class);
        i.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", m.getId());
        i.putExtra("trailer_endcap_helper", eh);
        AdsArbiter.trailer().originatedFromNonAds();
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * The intent is built on fragment.getActivity(), but fragment.startActivityForResult routes
     * the result to the fragment's own onActivityResult rather than the activity's.
     */
    public static void launchTrailerForResult(Movie m, Fragment fragment, int requestCode,
                                              EndcapHelper eh) {
        AdsArbiter.launch().delay();
        Intent i = new Intent(fragment.getActivity(), PrerollTrailerActivity.class);
        i.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", m.getId());
        i.putExtra("trailer_endcap_helper", eh);
        AdsArbiter.trailer().originatedFromNonAds();
        fragment.startActivityForResult(i, requestCode);
    }

    /**
     * Takes only an id and goes to LoadingActivity rather than a player, setting no AdsArbiter
     * state, unlike the Movie overload below.
     */
    public static void launchAdFreeTrailer(long movieId, Context context) {
        Intent i = new Intent(context, LoadingActivity.class);
        i.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", movieId);
        context.startActivity(i);
    }

    private static Class getVideoPlayerClass() {
        // Amazon builds use the legacy player
        return F.IS_AMAZON_BUILD ? LegacyMovieTrailer.class : MovieTrailer.class;
    }

    /**
     * Opens the player class chosen by getVideoPlayerClass directly, skipping the preroll
     * activity, and marks the trailer as started from an ad.
     */
    public static void launchAdFreeTrailer(Movie m, Context context) {
        Intent i = new Intent(context, Starter.getVideoPlayerClass());
        i.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", m.getId());
        AdsArbiter.trailer().originatedFromAds();
        context.startActivity(i);
    }

    public static void launchAdFreeVideo(String url, Context context) {
        Intent i = new Intent(context, Starter.getVideoPlayerClass());
        // NEW_TASK lets this start from a Context that is not an Activity, which Android requires
        // for such launches.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("net.elrorix.android.EXTRA_VIDEO_URL", url);
        AdsArbiter.trailer().originatedFromAds();
        context.startActivity(i);
    }

    /**
     * For clip playback the player gets both the movie id and the clip URL, plus isclip true and
     * the clip title, and the trailer is marked as not started from an ad.
     */
    public static void launchVideoClip(MovieVideoClip clip, Context context) {
        Intent i = new Intent(context, Starter.getVideoPlayerClass());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", clip.movie.getId());
        i.putExtra("net.elrorix.android.EXTRA_VIDEO_URL", clip.videoUrl);
        i.putExtra("isclip", true);
        i.putExtra("cliptitle", clip.title);
        AdsArbiter.trailer().originatedFromNonAds();
        context.startActivity(i);
    }

    /**
     * Plays the video at url in the plain player of the Google TV UI, without ads.
     */
    public static void launchVideo(String url, Activity activity) {
        Intent i = new Intent(activity, VideoPlayer.class);
        // Uses the player's own KEY_URL constant as the extra key; no AdsArbiter state is set on
        // this path.
        i.putExtra(VideoPlayer.KEY_URL, url);
        activity.startActivity(i);
    }

    public static void launchBoxOffice(Context context, int initialTab) {
        // initialtab is always put here, whatever its value; compare launchDvd, which can leave it
        // out.
        Intent i = new Intent(context, BoxOfficePage.class);
        i.putExtra("initialtab", initialTab);
        context.startActivity(i);
    }

    public static void launchDvd(Context context, int initialTab) {
        Intent i = new Intent(context, DvdPage.class);
        // Negative tab numbers leave the extra out, so the page receives no initialtab at all.
        if (initialTab >= 0) {
            i.putExtra("initialtab", initialTab);
        }
        context.startActivity(i);
    }

    public static void launchMyWTS(Context context) {
        Intent i = new Intent(context, WtsPage.class);
        context.startActivity(i);
    }

    public static void launchMyRatings(Context context) {
        Intent i = new Intent(context, RatingsPage.class);
        context.startActivity(i);
    }

    public static void launchMovieDetail(long movieId, Context context) {
        Intent i = new Intent(context, MovieDetails.class);
        i.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", movieId);
        context.startActivity(i);
    }

    /**
     * Opens the movie page for a locker right; the right id goes along as KEY_RIGHT_ID, the key
     * the season page and the player read.
     */
    public static void launchMovieDetail(long movieId, long rightId, Context context) {
        Intent i = new Intent(context, MovieDetails.class);
        i.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", movieId);
        i.putExtra("KEY_RIGHT_ID", rightId);
        context.startActivity(i);
    }

    public static void launchMovieDetail(long movieId, Context context, EndcapHelper endcapHelper) {
        Intent i = new Intent(context, MovieDetails.class);
        i.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", movieId);
        i.putExtra("trailer_endcap_helper", endcapHelper);
        context.startActivity(i);
    }

    public static void launchMovieShowtimes(long movieId, Context context) {
        // The explicit component class picks the target; the SHOWTIMES action string travels in
        // the intent beside it.
        Intent i = new Intent("SHOWTIMES", null, context, ShowtimesFragmentActivity.class);
        i.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", movieId);
        context.startActivity(i);
    }

    public static void launchMovieShowtimesForDate(long movieId, Date showtimeDate, Context context) {
        Intent i = new Intent("SHOWTIMES", null, context, ShowtimesFragmentActivity.class);
        i.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", movieId);
        // The Date goes in as a Serializable extra; launchMovieShowtimes sends no date.
        i.putExtra("net.elrorix.android.EXTRA_SHOWTIME_DATE", showtimeDate);
        context.startActivity(i);
    }

    /**
     * PhotoGalleryPage is shared by three launchers that differ only in the extra they set:
     * EXTRA_MOVIE_ID here, ACTOR_ID in launchActorGallery and KEY_USERNAME in launchUserGallery.
     */
    public static void launchMovieGallery(long movieId, Context context) {
        Intent i = new Intent(context, PhotoGalleryPage.class);
        i.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", movieId);
        context.startActivity(i);
    }

    public static void launchActor(long actorId, Context context) {
        Intent i = new Intent(context, ActorPage.class);
        i.putExtra("ACTOR_ID", actorId);
        context.startActivity(i);
    }

    public static void launchActor(long actorId, String actorUrl, String actorName,
                                   Context context) {
        Intent i = new Intent(context, ActorPage.class);
        i.putExtra("ACTOR_ID", actorId);
        i.putExtra("ACTOR_URL", actorUrl);
        i.putExtra("ACTOR_NAME", actorName);
        context.startActivity(i);
    }

    public static void launchActorGallery(long actorId, Context context) {
        Intent i = new Intent(context, PhotoGalleryPage.class);
        i.putExtra("ACTOR_ID", actorId);
        context.startActivity(i);
    }

    public static void launchTheaterInfo(long theaterId, Context context) {
        // Uses the same extra key that TheaterListPage.showTheater puts for this activity.
        Intent i = new Intent(context, TheaterFragmentActivity.class);
        i.putExtra("net.elrorix.android.EXTRA_THEATER_ID", theaterId);
        context.startActivity(i);
    }

    public static void launchUserGallery(String username, Context context) {
        Intent i = new Intent(context, PhotoGalleryPage.class);
        i.putExtra("KEY_USERNAME", username);
        context.startActivity(i);
    }

    public static void launchSearch(String query, Context context) {
        Intent intent = new Intent(context, SearchFragmentActivity.class);
        intent.putExtra("net.elrorix.android.EXTRA_QUERY", query);
        context.startActivity(intent);
    }

    /**
     * Shows LocationSettingsFragment as a dialog on the activity's support fragment manager, under
     * the tag LocationSettings, with callback as its dismiss callback.
     */
    public static void launchLocationPicker(FragmentActivity activity, Handler callback) {
        LocationSettingsFragment locationSettingsFragment = new LocationSettingsFragment();
        locationSettingsFragment.setOnDismissCallback(callback);
        locationSettingsFragment.show(activity.getSupportFragmentManager(), "LocationSettings");
    }

    /**
     * Uses the fragment's child fragment manager instead, so the dialog lives under that fragment;
     * TheaterListPage looks it up there by the same LocationSettings tag.
     */
    public static void launchLocationPicker(Fragment fragment, Handler callback) {
        LocationSettingsFragment locationSettingsFragment = new LocationSettingsFragment();
        locationSettingsFragment.setOnDismissCallback(callback);
        locationSettingsFragment.show(fragment.getChildFragmentManager(), "LocationSettings");
    }

    public static void launchLocationSettings(Fragment fragment) {
        fragment.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static void launchTheatersMap(Movie m, Context context) {
        Intent intent = new Intent(context, TheaterMapFragmentActivity.class);
        // A null movie is allowed and only drops the movie id, opening the map with no movie set.
        if (m != null) {
            intent.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", m.getId());
        }
        context.startActivity(intent);
    }

    /**
     * The older map of the theaters showing one movie; it reads the movie from these extras.
     */
    public static void launchTheatersMapForMovie(Movie m, Context context) {
        Intent intent = new Intent(context, MovieMapPage.class);
        intent.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", m.getId());
        // Each string property is copied under its own name, e.g. the title extra holds
        // m.getProperty("title"); the two scores follow as int properties.
        for (String key : new String[] {"title", "runningTime", "MOVIE_ACTORS_SHORT", "mpaa", "thumbnail"}) {
            intent.putExtra(key, m.getProperty(key));
        }
        intent.putExtra("popcornScore", m.getIntProperty("popcornScore"));
        intent.putExtra("rottenTomatoes", m.getIntProperty("rottenTomatoes"));
        context.startActivity(intent);
    }

    public static void launchAdHtmlPage(String url, String title, Context context) {
        // flags goes into the KEY_FLAGS extra that the web page reads, which is separate from the
        // Intent flags set below.
        int flags = 32;
        Intent i = new Intent(context, WebViewNoNavPage.class);
        // setFlags replaces every Intent flag, so it has to run before addFlags; the reverse order
        // would drop NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("KEY_URL", url);
        i.putExtra("KEY_TITLE", title);
        i.putExtra("KEY_FLAGS", flags);
        context.startActivity(i);
    }

    /**
     * Launch a Elrorix webview.
     */
    public static void launchFlxHtmlPage(String url, String title, Context context) {
        // KEY_FLAGS differs per web-view launcher: 2 here and in the ForResult variant, other
        // values in the ticket, review and ad launchers.
        int flags = 2;
        Intent i = new Intent(context, WebViewPage.class);
        i.putExtra("KEY_URL", url);
        i.putExtra("KEY_TITLE", title);
        i.putExtra("KEY_FLAGS", flags);
        context.startActivity(i);
    }

    public static void launchFlxHtmlPageForResult(String url, String title, Activity activity,
                                                  int requestCode) {
        int flags = 2;
        Intent i = new Intent(activity, WebViewPage.class);
        i.putExtra("KEY_URL", url);
        i.putExtra("KEY_TITLE", title);
        i.putExtra("KEY_FLAGS", flags);
        // The result returns to the activity's onActivityResult with requestCode; otherwise this
        // matches launchFlxHtmlPage.
        activity.startActivityForResult(i, requestCode);
    }

    public static void launchMovieTicketsWebView(String url, Context context) {
        int flags = 1798;
        Intent i = new Intent(context, WebViewNoNavPage.class);
        i.putExtra("KEY_URL", url);
        i.putExtra("KEY_FLAGS", flags);
        context.startActivity(i);
    }

    public static void launchCriticReviewsWebView(String url, Context context) {
        // Tablet UI hands the URL to whatever app handles ACTION_VIEW; the phone UI keeps it in
        // the in-app page with KEY_FLAGS 10.
        if (Properties.instance().isTabletUi()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);

        } else {
            int flags = 10;
            Intent i = new Intent(context, WebViewNoNavPage.class);
            i.putExtra("KEY_URL", url);
            i.putExtra("KEY_FLAGS", flags);
            context.startActivity(i);
        }
    }

    public static void launchElrorixTicketsWebView(String url, Context context) {
        int flags = 1286;
        Intent i = new Intent(context, WebViewNoNavPage.class);
        i.putExtra("KEY_URL", url);
        // The title is fixed text here, while launchMovieTicketsWebView sends no title.
        i.putExtra("KEY_TITLE", "Buy Tickets");
        i.putExtra("KEY_FLAGS", flags);
        context.startActivity(i);
    }

    public static void launchLoginPage(Context context, String startType) {
        Intent intent = new Intent(context, LoginPageFragmentActivity.class);
        // starttype is put only when given; null leaves no extra at all.
        if (startType != null) {
            intent.putExtra("starttype", startType);
        }
        context.startActivity(intent);
    }

    public static void launchLoginPageForResult(Activity activity, String startType,
                                                int requestCode) {
        Intent intent = new Intent(activity, LoginPageFragmentActivity.class);
        if (startType != null) {
            intent.putExtra("starttype", startType);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchFeedbackForm(Context context) {
        // Reuses launchFlxHtmlPage, with the feedback URL from ApiBuilder and the feedback menu
        // label as the title.
        launchFlxHtmlPage(ApiBuilder.feedback(), context.getString(R.string.flx_menu_feedback),
                context);
    }

    public static void launchAdminPage(Context context) {
        Intent i = new Intent(context, AdminPage.class);
        context.startActivity(i);
    }

    public static void launchAdminExperiments(Context context) {
        Intent i = new Intent(context, ExperimentPage.class);
        context.startActivity(i);
    }

    public static void launchSettings(Context context) {
        Intent i = new Intent(context, SettingsPage.class);
        context.startActivity(i);
    }

    public static void launchUserProfile(long userId, Context context) {
        Intent i = new Intent(context, UserProfilePage.class);
        // The id is sent as text under PLATFORM_ID, e.g. 42 becomes "42".
        i.putExtra("PLATFORM_ID", String.valueOf(userId));
        context.startActivity(i);
    }

    public static void launchSeasonDetail(long seasonId, Context context) {
        Intent i = new Intent(context, EpisodesPage.class);
        i.putExtra(EpisodesPage.KEY_SEASON_ID, seasonId);
        context.startActivity(i);
    }

    public static void launchSeasonDetail(long seasonId, long rightId, Context context) {
        Intent i = new Intent(context, EpisodesPage.class);
        i.putExtra(EpisodesPage.KEY_SEASON_ID, seasonId);
        // The right id goes under EpisodesPage.KEY_RIGHT_ID next to the season id.
        i.putExtra(EpisodesPage.KEY_RIGHT_ID, rightId);
        context.startActivity(i);
    }

    /**
     * Starts the rewards (MSK) flow.
     */
    public static void launchMsk(Context context) {
        Intent i = new Intent(context, MskEntryActivity.class);
        context.startActivity(i);
    }

    /**
     * Opens a rewards (MSK) page; on the first launch it offers a skip.
     */
    public static void launchMskHtmlPageForResult(String url, boolean firstLaunch, Activity activity,
                                                  int requestCode) {
        // With firstLaunch false the flags are only FLAG_HTML_TITLE | FLAG_BACK_NAVIGATION; true
        // ORs in FLAG_SHOW_SKIP as well.
        int flags = HtmlAdPage.FLAG_HTML_TITLE | HtmlAdPage.FLAG_BACK_NAVIGATION
                | (firstLaunch ? HtmlAdPage.FLAG_SHOW_SKIP : 0);
        Intent i = new Intent(activity, HtmlAdPage.class);
        i.putExtra(HtmlAdPage.KEY_URL, url);
        i.putExtra(HtmlAdPage.KEY_FLAGS, flags);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Opens My Movies as the top-level page in a fresh task.
     */
    public static void deepLinkMyMoviesTab(Context context) {
        Intent i = new Intent(context, MyMoviesPage.class);
        i.putExtra("FlxTopLevel", true);
        // CLEAR_TASK takes effect only together with NEW_TASK, so both go in as one mask.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }

    public static Intent getPhoneTopLevelIntent(Context context) {
        // BoxOfficePage is the fallback for any tab number not listed, and for tab 8 outside US
        // and Canada locales. Tab numbers must match those passed to
        // ElrorixApplication.setLastTab, e.g. TheaterListPage sets 2.
        Class<?> c = BoxOfficePage.class;
        switch (ElrorixApplication.getLastTab()) {
            case 2:
                c = TheaterListPage.class;
                break;
            case 3:
                c = DvdPage.class;
                break;
            case 4:
                c = WtsPage.class;
                break;
            case 5:
                c = UvMigratedActivity.class;
                break;
            case 6:
                c = RatingsPage.class;
                break;
            case 8:
                if (LocationFacade.isUsLocale() || LocationFacade.isCanadaLocale()) {
                    c = NetflixQueuePage.class;
                }
                break;
        }
        Intent i = new Intent(context, c);
        // Every intent built here carries FlxTopLevel true, the same extra that
        // deepLinkMyMoviesTab sets.
        i.putExtra("FlxTopLevel", true);
        return i;
    }

    public static void launchBrowser(String url, Context context) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the browser start from a non-Activity Context; if no app handles the URL,
        // tryLaunch only logs it.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Starter.tryLaunch(context, i);
    }

    public static void launchMaps(String query, Context context) {
        // Both URIs share the same query text, made by StringHelper.replaceSpace with "+". The
        // geo: form with coordinates 0,0 goes to a maps app first.
        String s = StringHelper.replaceSpace(query, "+");
        String mobileUri = "https://maps.google.com/maps?q=" + s;
        String geoUri = "geo:0,0?q=" + s;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
        try {
            context.startActivity(i);

        } catch (ActivityNotFoundException e) {
            Logger.w("FlxMain", "Failed to start " + i, e);
            // When no app handles geo:, the web maps URL opens in the in-app ad page titled Maps
            // instead.
            Starter.launchAdHtmlPage(mobileUri, "Maps", context);
        }
    }

    public static void launchSystemSettings(Context context) {
        Intent i = new Intent(Settings.ACTION_SETTINGS);
        Starter.tryLaunch(context, i);
    }

    public static void launchSystemDateSettings(Context context) {
        Intent i = new Intent(Settings.ACTION_DATE_SETTINGS);
        Starter.tryLaunch(context, i);
    }

    public static void launchSystemSettingsForApp(Context context) {
        // Uri.fromParts builds package:net.elrorix.android, which names this app's own details
        // screen.
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", "net.elrorix.android", null));
        Starter.tryLaunch(context, i);
    }

    /**
     * Only ActivityNotFoundException is caught and logged; the caller gets nothing back that tells
     * it the launch did not happen.
     */
    public static void tryLaunch(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.w("FlxMain", "Failed to start " + intent, e);
        }
    }

    public static void forceClose() {
        // Kills this app's own process at once, so no further lifecycle callbacks run.
        Process.killProcess(Process.myPid());
    }

    public static void launchElrorixUvApp(Context context) {
        // First tries the installed video app; a null launch intent or a failed start falls
        // through to the store links below.
        Intent i = context.getPackageManager().getLaunchIntentForPackage("com.elrorix.video");
        if (i != null) {
            try {
                context.startActivity(i);
                // Returning here keeps a successful launch from also opening a store page.
                return;
            } catch (ActivityNotFoundException e) {
                /* Cannot do anything here if cannot start Intent */
            }
        }

        String link;
        // Amazon builds read amazon.uvBannerLink from the tag manager container. They fall back to
        // the Amazon store URL when the container is null or the value is null or empty. Other
        // builds use a market: link.
        if (F.IS_AMAZON_BUILD) {
            Container container = DiWrap.elrorixComponent(context).gaTagManager().getContainer();
            if (container != null) {
                link = container.getString("amazon.uvBannerLink");
                if (link == null || link.equals("")) {
                    link = "https://www.amazon.com/gp/mas/dl/android?p=com.elrorix.video";
                }

            } else {
                link = "https://www.amazon.com/gp/mas/dl/android?p=com.elrorix.video";
            }

        } else {
            link = "market://details?id=com.elrorix.video";
        }
        Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        try {
            // If nothing handles the store link, the same link opens in the in-app WebViewPage
            // instead.
            context.startActivity(i1);
        } catch (ActivityNotFoundException e) {
            Logger.w("FlxMain", "Failed to start " + i1, e);
            if (link.startsWith("market:")) {
                // The in-app web page cannot open a market link; it gets the store's web page.
                link = "https://play.google.com/store/apps/details?id=com.elrorix.video";
            }
            Intent i2 = new Intent(context, WebViewPage.class);
            i2.putExtra("KEY_URL", link);
            context.startActivity(i2);
        }
    }
}
