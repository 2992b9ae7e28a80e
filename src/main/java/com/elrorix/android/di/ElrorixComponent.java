/*
 * Declares what the application-wide graph hands out: an inject method for ElrorixApplication,
 * core services such as context, location, storage, networking, caching, ads and experiments, and
 * a set of analytics trackers. Code outside injection reaches it through DiWrap, which asks the
 * ElrorixApplication for its component.
 */
package com.elrorix.android.di;

import android.content.Context;

import com.elrorix.android.ads.LaunchAd;
import com.elrorix.android.analytics.BannerAdTracker;
import com.elrorix.android.analytics.DeepLinkTracker;
import com.elrorix.android.analytics.DiagnosticsTracker;
import com.elrorix.android.analytics.GaTagManager;
import com.elrorix.android.analytics.KnownIssuesTracker;
import com.elrorix.android.analytics.KruxCustomTracker;
import com.elrorix.android.analytics.LoginStateTracker;
import com.elrorix.android.analytics.MiscTracker;
import com.elrorix.android.analytics.MovieTracker;
import com.elrorix.android.analytics.NetflixTracker;
import com.elrorix.android.analytics.QuickActionTracker;
import com.elrorix.android.analytics.SearchTracker;
import com.elrorix.android.analytics.ShowtimesTracker;
import com.elrorix.android.analytics.StateTracker;
import com.elrorix.android.analytics.TheaterTracker;
import com.elrorix.android.analytics.TicketTracker;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.analytics.TrailerTracker;
import com.elrorix.android.mobilepush.MobilePushManager;
import com.elrorix.android.net.RestClientInternal;
import com.elrorix.android.storage.SharedPrefs;
import com.elrorix.android.utils.ImageWrapper;
import com.elrorix.android.utils.ThreadHelper;
import com.elrorix.android.utils.location.LocationControl;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.ApiBuilder2;
import net.elrorix.android.data.MovieCache;

/**
 * Application-wide dependencies. In DaggerElrorixComponent each accessor returns a single cached
 * instance per component.
 */
public interface ElrorixComponent {

    /**
     * Fills the application's fields. In DaggerElrorixComponent, the values come from the same
     * providers that the accessors below read.
     */
    void inject(ElrorixApplication elrorixApp);

    /**
     * In DaggerElrorixComponent this is the same ElrorixApplication object that application()
     * returns.
     */
    Context context();

    ElrorixApplication application();

    LocationControl locationControl();

    ImageWrapper imageWrapper();

    MobilePushManager mobilePush();

    /**
     * A separate component, built around this component's GaTagManager. In DaggerElrorixComponent
     * it is built once and then reused.
     */
    ExperimentsComponent experiments();

    RestClientInternal restClientInternal();

    ApiBuilder2 apiBuilder2();

    /**
     * A separate component, built around this component's ApiBuilder2. apis() and apiBuilder2()
     * share that builder.
     */
    ApiComponent apis();

    MovieCache movieCache();

    SharedPrefs sharedPrefs();

    ThreadHelper threadHelper();

    LaunchAd launchAd();

    // Trackers
    GaTagManager gaTagManager();

    /**
     * Returns the Trackers wrapper, not the GaTagTracker or the main Tracker. In
     * DaggerElrorixComponent, the movie, showtimes, theater, ticket and trailer trackers are built
     * on it.
     */
    Trackers gaTracker();

    StateTracker stateTracker();

    LoginStateTracker loginStateTracker();

    BannerAdTracker bannerAdTracker();

    DeepLinkTracker deepLinkTracker();

    DiagnosticsTracker diagnosticsTracker();

    MovieTracker movieTracker();

    NetflixTracker netflixTracker();

    QuickActionTracker quickActionTracker();

    SearchTracker searchTracker();

    ShowtimesTracker showtimesTracker();

    TheaterTracker theaterTracker();

    TicketTracker ticketTracker();

    TrailerTracker trailerTracker();

    KnownIssuesTracker knownIssueTracker();

    MiscTracker miscTracker();

    KruxCustomTracker kruxTracker();
}
