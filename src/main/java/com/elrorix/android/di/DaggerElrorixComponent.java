/*
 * Wires the application-wide object graph. Builder takes an ElrorixModule and fills in a default
 * AnalyticsModule, and the constructor runs initialize, which links one provider per dependency
 * without creating any of them. Each public accessor calls get() on its provider, so an object is
 * built on first request, and that first call may also build a chain of dependencies behind it.
 * inject(ElrorixApplication) draws on the same scoped providers, so the application and later
 * accessor callers see identical SharedPrefs, LocationControl, GaTagManager and other instances.
 */
package com.elrorix.android.di;

import android.content.Context;

import com.elrorix.android.ads.LaunchAd;
import com.elrorix.android.ads.LaunchAd_Factory;
import com.elrorix.android.analytics.BannerAdTracker;
import com.elrorix.android.analytics.BannerAdTracker_Factory;
import com.elrorix.android.analytics.DeepLinkTracker;
import com.elrorix.android.analytics.DeepLinkTracker_Factory;
import com.elrorix.android.analytics.DiagnosticsTracker;
import com.elrorix.android.analytics.DiagnosticsTracker_Factory;
import com.elrorix.android.analytics.GaTagManager;
import com.elrorix.android.analytics.GaTagManager_Factory;
import com.elrorix.android.analytics.GaTagTracker;
import com.elrorix.android.analytics.GaTagTracker_Factory;
import com.elrorix.android.analytics.KnownIssuesTracker;
import com.elrorix.android.analytics.KnownIssuesTracker_Factory;
import com.elrorix.android.analytics.KruxCustomTracker;
import com.elrorix.android.analytics.KruxCustomTracker_Factory;
import com.elrorix.android.analytics.LoginStateTracker;
import com.elrorix.android.analytics.LoginStateTracker_Factory;
import com.elrorix.android.analytics.MiscTracker;
import com.elrorix.android.analytics.MiscTracker_Factory;
import com.elrorix.android.analytics.MovieTracker;
import com.elrorix.android.analytics.MovieTracker_Factory;
import com.elrorix.android.analytics.NetflixTracker;
import com.elrorix.android.analytics.NetflixTracker_Factory;
import com.elrorix.android.analytics.QuickActionTracker;
import com.elrorix.android.analytics.QuickActionTracker_Factory;
import com.elrorix.android.analytics.SearchTracker;
import com.elrorix.android.analytics.SearchTracker_Factory;
import com.elrorix.android.analytics.ShowtimesTracker;
import com.elrorix.android.analytics.ShowtimesTracker_Factory;
import com.elrorix.android.analytics.StateTracker;
import com.elrorix.android.analytics.StateTracker_Factory;
import com.elrorix.android.analytics.TheaterTracker;
import com.elrorix.android.analytics.TheaterTracker_Factory;
import com.elrorix.android.analytics.TicketTracker;
import com.elrorix.android.analytics.TicketTracker_Factory;
import com.elrorix.android.analytics.Tracker;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.analytics.Trackers_Factory;
import com.elrorix.android.analytics.TrailerTracker;
import com.elrorix.android.analytics.TrailerTracker_Factory;
import com.elrorix.android.mobilepush.MobilePushManager;
import com.elrorix.android.mobilepush.MobilePushManager_Factory;
import com.elrorix.android.net.RestClientInternal;
import com.elrorix.android.net.RestClientInternal_Factory;
import com.elrorix.android.storage.SharedPrefs;
import com.elrorix.android.storage.SharedPrefs_Factory;
import com.elrorix.android.utils.ImageWrapper;
import com.elrorix.android.utils.ImageWrapper_Factory;
import com.elrorix.android.utils.ThreadHelper;
import com.elrorix.android.utils.ThreadHelper_Factory;
import com.elrorix.android.utils.location.LocationControl;
import com.elrorix.android.utils.location.LocationControl_Factory;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.ElrorixApplication_MembersInjector;
import net.elrorix.android.data.ApiBuilder2;
import net.elrorix.android.data.ApiBuilder2_Factory;
import net.elrorix.android.data.MovieCache;
import net.elrorix.android.data.MovieCache_Factory;

/**
 * Concrete ElrorixComponent. Every provider except the application members injector is wrapped in
 * ScopedProvider, so each dependency is created on its first get() and that same instance is
 * reused for the life of this component. A second component would hold separate instances.
 */
public final class DaggerElrorixComponent implements ElrorixComponent {
  /**
   * Each provider field is assigned once, inside initialize. Each accessor below reads one of
   * them. gaTagTrackerProvider and provideMainTrackerProvider have no accessor and only feed other
   * providers.
   */
  private Provider<Context> providesContextProvider;
  private Provider<SharedPrefs> sharedPrefsProvider;
  private Provider<ThreadHelper> threadHelperProvider;
  private Provider<LocationControl> locationControlProvider;
  private Provider<ImageWrapper> imageWrapperProvider;
  private Provider<KruxCustomTracker> kruxCustomTrackerProvider;
  private Provider<RestClientInternal> restClientInternalProvider;
  private Provider<MobilePushManager> mobilePushManagerProvider;
  private Provider<GaTagManager> gaTagManagerProvider;
  private Provider<ExperimentsComponent> providesExperimentsComponentProvider;
  /**
   * Not itself scoped, so every inject call writes the application's fields again, but the values
   * come from scoped providers, so repeated calls hand over the same instances.
   */
  private MembersInjector<ElrorixApplication> elrorixApplicationMembersInjector;
  private Provider<ElrorixApplication> providesApplicationProvider;
  private Provider<ApiBuilder2> apiBuilder2Provider;
  private Provider<ApiComponent> providesApisProvider;
  private Provider<MovieCache> movieCacheProvider;
  private Provider<LaunchAd> launchAdProvider;
  /**
   * One GaTagTracker feeds both tracker families: trackersProvider wraps it in Trackers, and
   * provideMainTrackerProvider passes it through AnalyticsModule. Both paths therefore start from
   * the same GaTagTracker instance.
   */
  private Provider<GaTagTracker> gaTagTrackerProvider;
  /**
   * Input for MovieTracker, ShowtimesTracker, TheaterTracker, TicketTracker and TrailerTracker,
   * and the value gaTracker() returns.
   */
  private Provider<Trackers> trackersProvider;
  /**
   * Input for the other ten trackers: state, login state, banner ad, deep link, diagnostics,
   * Netflix, quick action, search, known issues and misc.
   */
  private Provider<Tracker> provideMainTrackerProvider;
  private Provider<StateTracker> stateTrackerProvider;
  private Provider<LoginStateTracker> loginStateTrackerProvider;
  private Provider<BannerAdTracker> bannerAdTrackerProvider;
  private Provider<DeepLinkTracker> deepLinkTrackerProvider;
  private Provider<DiagnosticsTracker> diagnosticsTrackerProvider;
  private Provider<MovieTracker> movieTrackerProvider;
  private Provider<NetflixTracker> netflixTrackerProvider;
  private Provider<QuickActionTracker> quickActionTrackerProvider;
  private Provider<SearchTracker> searchTrackerProvider;
  private Provider<ShowtimesTracker> showtimesTrackerProvider;
  private Provider<TheaterTracker> theaterTrackerProvider;
  private Provider<TicketTracker> ticketTrackerProvider;
  private Provider<TrailerTracker> trailerTrackerProvider;
  private Provider<KnownIssuesTracker> knownIssuesTrackerProvider;
  private Provider<MiscTracker> miscTrackerProvider;

  /**
   * Only reachable through Builder.build(), which has already ensured elrorixModule is set and
   * analyticsModule is non-null. The assert is checked only when Java assertions are enabled.
   */
  private DaggerElrorixComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  /**
   * Start here, set elrorixModule, then call build().
   */
  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Assignments follow dependency order, because each factory captures the provider fields passed
   * to it at that moment. A provider must be assigned before any line that passes it on. For
   * example, assigning locationControlProvider before threadHelperProvider would hand
   * LocationControl_Factory a null field. Nothing is constructed here; objects appear only when
   * get() is first called on a provider.
   */
  private void initialize(final Builder builder) {  
    // Context comes from the module's ElrorixApplication, so it is the same object that
    // application() returns.
    this.providesContextProvider = ScopedProvider.create(ElrorixModule_ProvidesContextFactory.create(builder.elrorixModule));
    this.sharedPrefsProvider = ScopedProvider.create(SharedPrefs_Factory.create(providesContextProvider));
    this.threadHelperProvider = ScopedProvider.create(ThreadHelper_Factory.create(providesContextProvider));
    // LocationControl needs both Context and ThreadHelper. Its first get() builds whichever of
    // those two is not built yet.
    this.locationControlProvider = ScopedProvider.create(LocationControl_Factory.create(providesContextProvider, threadHelperProvider));
    this.imageWrapperProvider = ScopedProvider.create(ImageWrapper_Factory.create(providesContextProvider));
    // The one KruxCustomTracker here is shared by MobilePushManager, GaTagManager, the application
    // injector and kruxTracker().
    this.kruxCustomTrackerProvider = ScopedProvider.create(KruxCustomTracker_Factory.create(providesContextProvider, locationControlProvider, sharedPrefsProvider));
    this.restClientInternalProvider = ScopedProvider.create(RestClientInternal_Factory.create(providesContextProvider));
    // MobilePushManager takes the shared RestClientInternal and KruxCustomTracker, so
    // restClientInternal() and mobilePush() callers touch the same client object.
    this.mobilePushManagerProvider = ScopedProvider.create(MobilePushManager_Factory.create(providesContextProvider, restClientInternalProvider, kruxCustomTrackerProvider));
    // GaTagManager sits deep in the graph. Its first get() builds, where not already built,
    // Context, ThreadHelper, LocationControl, SharedPrefs, KruxCustomTracker, RestClientInternal
    // and MobilePushManager.
    this.gaTagManagerProvider = ScopedProvider.create(GaTagManager_Factory.create(providesContextProvider, locationControlProvider, kruxCustomTrackerProvider, mobilePushManagerProvider));
    // The ExperimentsComponent is built once, around the GaTagManager above. experiments() returns
    // that first object, with its GaTagManager, for the life of this component.
    this.providesExperimentsComponentProvider = ScopedProvider.create(ElrorixModule_ProvidesExperimentsComponentFactory.create(builder.elrorixModule, gaTagManagerProvider));
    // These six providers supply the values that inject() writes into the application. The first
    // inject() therefore builds SharedPrefs, LocationControl, ImageWrapper, GaTagManager with its
    // chain, and the ExperimentsComponent.
    this.elrorixApplicationMembersInjector = ElrorixApplication_MembersInjector.create(MembersInjectors.noOp(), sharedPrefsProvider, locationControlProvider, imageWrapperProvider, providesExperimentsComponentProvider, gaTagManagerProvider, kruxCustomTrackerProvider);
    this.providesApplicationProvider = ScopedProvider.create(ElrorixModule_ProvidesApplicationFactory.create(builder.elrorixModule));
    this.apiBuilder2Provider = ScopedProvider.create(ApiBuilder2_Factory.create(locationControlProvider));
    // The ApiComponent is built once, around the ApiBuilder2, which depends only on
    // LocationControl. apis() and apiBuilder2() therefore share that one ApiBuilder2.
    this.providesApisProvider = ScopedProvider.create(ElrorixModule_ProvidesApisFactory.create(builder.elrorixModule, apiBuilder2Provider));
    // MovieCache has no dependencies, so its factory takes no providers. The one cache lives as
    // long as this component.
    this.movieCacheProvider = ScopedProvider.create(MovieCache_Factory.create());
    this.launchAdProvider = ScopedProvider.create(LaunchAd_Factory.create(providesContextProvider));
    this.gaTagTrackerProvider = ScopedProvider.create(GaTagTracker_Factory.create(gaTagManagerProvider, sharedPrefsProvider));
    this.trackersProvider = ScopedProvider.create(Trackers_Factory.create(gaTagTrackerProvider));
    // builder.analyticsModule cannot be null here, because build() puts in a new AnalyticsModule
    // when none was set.
    this.provideMainTrackerProvider = ScopedProvider.create(AnalyticsModule_ProvideMainTrackerFactory.create(builder.analyticsModule, gaTagTrackerProvider));
    this.stateTrackerProvider = ScopedProvider.create(StateTracker_Factory.create(provideMainTrackerProvider));
    this.loginStateTrackerProvider = ScopedProvider.create(LoginStateTracker_Factory.create(provideMainTrackerProvider));
    this.bannerAdTrackerProvider = ScopedProvider.create(BannerAdTracker_Factory.create(provideMainTrackerProvider));
    this.deepLinkTrackerProvider = ScopedProvider.create(DeepLinkTracker_Factory.create(provideMainTrackerProvider));
    this.diagnosticsTrackerProvider = ScopedProvider.create(DiagnosticsTracker_Factory.create(provideMainTrackerProvider));
    // Each tracker below takes either Trackers or the main Tracker. Swapping the two providers
    // would change which wrapper around the shared GaTagTracker a tracker receives.
    this.movieTrackerProvider = ScopedProvider.create(MovieTracker_Factory.create(trackersProvider));
    this.netflixTrackerProvider = ScopedProvider.create(NetflixTracker_Factory.create(provideMainTrackerProvider));
    this.quickActionTrackerProvider = ScopedProvider.create(QuickActionTracker_Factory.create(provideMainTrackerProvider));
    this.searchTrackerProvider = ScopedProvider.create(SearchTracker_Factory.create(provideMainTrackerProvider));
    this.showtimesTrackerProvider = ScopedProvider.create(ShowtimesTracker_Factory.create(trackersProvider));
    this.theaterTrackerProvider = ScopedProvider.create(TheaterTracker_Factory.create(trackersProvider));
    this.ticketTrackerProvider = ScopedProvider.create(TicketTracker_Factory.create(trackersProvider));
    this.trailerTrackerProvider = ScopedProvider.create(TrailerTracker_Factory.create(trackersProvider));
    this.knownIssuesTrackerProvider = ScopedProvider.create(KnownIssuesTracker_Factory.create(provideMainTrackerProvider));
    this
        .miscTrackerProvider =
            ScopedProvider.create(MiscTracker_Factory.create(provideMainTrackerProvider));
  }

  /**
   * Writes the component's shared instances into elrorixApp's fields. Calling it again writes the
   * same instances.
   */
  @Override
  public void inject(ElrorixApplication elrorixApp) {  
    elrorixApplicationMembersInjector.injectMembers(elrorixApp);
  }

  /**
   * The same object on every call: the ElrorixApplication given to ElrorixModule, returned through
   * its own scoped provider.
   */
  @Override
  public Context context() {  
    return providesContextProvider.get();
  }

  @Override
  public ElrorixApplication application() {  
    return providesApplicationProvider.get();
  }

  @Override
  public LocationControl locationControl() {  
    return locationControlProvider.get();
  }

  @Override
  public ImageWrapper imageWrapper() {  
    return imageWrapperProvider.get();
  }

  @Override
  public MobilePushManager mobilePush() {  
    return mobilePushManagerProvider.get();
  }

  /**
   * The first call builds the GaTagManager chain if nothing has yet. Later calls return the cached
   * ExperimentsComponent.
   */
  @Override
  public ExperimentsComponent experiments() {  
    return providesExperimentsComponentProvider.get();
  }

  @Override
  public RestClientInternal restClientInternal() {  
    return restClientInternalProvider.get();
  }

  @Override
  public ApiBuilder2 apiBuilder2() {  
    return apiBuilder2Provider.get();
  }

  /**
   * The first call builds ApiBuilder2 and LocationControl if needed, then asks ElrorixModule for a
   * new ApiComponent, which is cached from then on.
   */
  @Override
  public ApiComponent apis() {  
    return providesApisProvider.get();
  }

  @Override
  public MovieCache movieCache() {  
    return movieCacheProvider.get();
  }

  @Override
  public SharedPrefs sharedPrefs() {  
    return sharedPrefsProvider.get();
  }

  @Override
  public ThreadHelper threadHelper() {  
    return threadHelperProvider.get();
  }

  @Override
  public LaunchAd launchAd() {  
    return launchAdProvider.get();
  }

  @Override
  public GaTagManager gaTagManager() {  
    return gaTagManagerProvider.get();
  }

  /**
   * Returns the Trackers wrapper, not a GaTagTracker. The GaTagTracker inside it is the one the
   * main Tracker also uses.
   */
  @Override
  public Trackers gaTracker() {  
    return trackersProvider.get();
  }

  /**
   * Built on the main Tracker from AnalyticsModule. So are the login state, banner ad, deep link,
   * diagnostics, Netflix, quick action, search, known issues and misc trackers.
   */
  @Override
  public StateTracker stateTracker() {  
    return stateTrackerProvider.get();
  }

  @Override
  public LoginStateTracker loginStateTracker() {  
    return loginStateTrackerProvider.get();
  }

  @Override
  public BannerAdTracker bannerAdTracker() {  
    return bannerAdTrackerProvider.get();
  }

  @Override
  public DeepLinkTracker deepLinkTracker() {  
    return deepLinkTrackerProvider.get();
  }

  @Override
  public DiagnosticsTracker diagnosticsTracker() {  
    return diagnosticsTrackerProvider.get();
  }

  /**
   * Built on Trackers, as are the showtimes, theater, ticket and trailer trackers.
   */
  @Override
  public MovieTracker movieTracker() {  
    return movieTrackerProvider.get();
  }

  @Override
  public NetflixTracker netflixTracker() {  
    return netflixTrackerProvider.get();
  }

  @Override
  public QuickActionTracker quickActionTracker() {  
    return quickActionTrackerProvider.get();
  }

  @Override
  public SearchTracker searchTracker() {  
    return searchTrackerProvider.get();
  }

  @Override
  public ShowtimesTracker showtimesTracker() {  
    return showtimesTrackerProvider.get();
  }

  @Override
  public TheaterTracker theaterTracker() {  
    return theaterTrackerProvider.get();
  }

  @Override
  public TicketTracker ticketTracker() {  
    return ticketTrackerProvider.get();
  }

  @Override
  public TrailerTracker trailerTracker() {  
    return trailerTrackerProvider.get();
  }

  @Override
  public KnownIssuesTracker knownIssueTracker() {  
    return knownIssuesTrackerProvider.get();
  }

  @Override
  public MiscTracker miscTracker() {  
    return miscTrackerProvider.get();
  }

  /**
   * The same KruxCustomTracker that MobilePushManager, GaTagManager and the injected application
   * hold.
   */
  @Override
  public KruxCustomTracker kruxTracker() {  
    return kruxCustomTrackerProvider.get();
  }

  /**
   * Collects the modules for a DaggerElrorixComponent. elrorixModule is required;
   * analyticsModule is optional.
   */
  public static final class Builder {
    /**
     * Null until elrorixModule(...) is called. build() refuses to continue while it is null.
     */
    private ElrorixModule elrorixModule;
    /**
     * When this is null, build() fills it in. The component keeps whichever module build() leaves
     * here.
     */
    private AnalyticsModule analyticsModule;
  
    /**
     * Private, so builder() is the only way to get one.
     */
    private Builder() {  
    }
  
    /**
     * Throws if elrorixModule was never set, because context, application, experiments and APIs
     * all come from it. Leaving analyticsModule unset gives a fresh default AnalyticsModule.
     */
    public ElrorixComponent build() {  
      if (elrorixModule == null) {
        throw new IllegalStateException("elrorixModule must be set");
      }
      if (analyticsModule == null) {
        this.analyticsModule = new AnalyticsModule();
      }
      return new DaggerElrorixComponent(this);
    }
  
    /**
     * Sets the value for the {@link ElrorixComponent} module field,
     * overrides any previous call for the same field, and returns the same
     * builder object to allow chaining of calls.
     * @throws NullPointerException if {@code elrorixModule} is null
     */
  
    public Builder elrorixModule(ElrorixModule elrorixModule) {  
      if (elrorixModule == null) {
        throw new NullPointerException("elrorixModule");
      }
      this.elrorixModule = elrorixModule;
      return this;
    }
  }
}
