/*
 * Wires up and hands out a fixed set of experiment objects from one ExperimentsModule. initialize
 * builds a single scoped GaTagManager provider. Then, for each value type of experiment (Boolean,
 * PostTrailerModes, Integer, Long, NativeAdProvider), it builds a base members injector fed by
 * that provider, stores it on the package proxy, and wraps each concrete experiment factory, given
 * its matching injector, in a scoped provider. The accessor methods just call get() on those
 * providers, so each experiment is built once per component and all of them share one tag manager.
 * Instances come only from Builder.build, which requires the module.
 */
package com.elrorix.android.di;

import com.elrorix.android.ads.NativeAdHelper;
import com.elrorix.android.analytics.GaTagManager;
import com.elrorix.android.utils.DaggerExperimentsComponent_PackageProxy;
import com.elrorix.android.utils.EndcapHelper;
import com.elrorix.android.utils.ExperimentBase;
import com.elrorix.android.utils.ExperimentBase$BaseExperiment_MembersInjector;
import com.elrorix.android.utils.Experiments;
import com.elrorix.android.utils.Experiments$ClientHttpCacheDurationExperiment_Factory;
import com.elrorix.android.utils.Experiments$ClientHttpCacheEnabledExperiment_Factory;
import com.elrorix.android.utils.Experiments$ExposedShowtimesExperiment_Factory;
import com.elrorix.android.utils.Experiments$MDHeroTrailerExperiment_Factory;
import com.elrorix.android.utils.Experiments$NativeAdExperiment_Factory;
import com.elrorix.android.utils.Experiments$NewsPageExperiment_Factory;
import com.elrorix.android.utils.Experiments$OptimizelyExperiment_Factory;
import com.elrorix.android.utils.Experiments$PostTrailerCountExperiment_Factory;
import com.elrorix.android.utils.Experiments$PostTrailerExperiment_Factory;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

/**
 * Every field is assigned once during construction and never reassigned, so the accessors below
 * only read state.
 */
public final class DaggerExperimentsComponent implements ExperimentsComponent {
  private Provider<GaTagManager> providesTagManagerProvider;
  private MembersInjector<ExperimentBase.BaseExperiment<Boolean>>
      baseExperimentMembersInjector;
  /**
   * Holds the shared base injectors in fields on an object from the utils package; the
   * per-experiment injectors read them back from here, so each field must be written before it is
   * read.
   */
  private final DaggerExperimentsComponent_PackageProxy packageProxy;
  private MembersInjector<Experiments.OptimizelyExperiment>
      optimizelyExperimentMembersInjector;
  private Provider<Experiments.OptimizelyExperiment> optimizelyExperimentProvider;
  private MembersInjector<ExperimentBase.BaseExperiment<EndcapHelper.PostTrailerModes>>
      baseExperimentMembersInjector1;
  private MembersInjector<Experiments.PostTrailerExperiment>
      postTrailerExperimentMembersInjector;
  private Provider<Experiments.PostTrailerExperiment> postTrailerExperimentProvider;
  private MembersInjector<ExperimentBase.BaseExperiment<Integer>>
      baseExperimentMembersInjector2;
  private MembersInjector<Experiments.PostTrailerCountExperiment>
      postTrailerCountExperimentMembersInjector;
  private Provider<Experiments.PostTrailerCountExperiment> postTrailerCountExperimentProvider;
  private MembersInjector<Experiments.ClientHttpCacheEnabledExperiment>
      clientHttpCacheEnabledExperimentMembersInjector;
  private Provider<Experiments.ClientHttpCacheEnabledExperiment>
      clientHttpCacheEnabledExperimentProvider;
  private MembersInjector<ExperimentBase.BaseExperiment<Long>>
      baseExperimentMembersInjector3;
  private MembersInjector<Experiments.ClientHttpCacheDurationExperiment>
      clientHttpCacheDurationExperimentMembersInjector;
  private Provider<Experiments.ClientHttpCacheDurationExperiment>
      clientHttpCacheDurationExperimentProvider;
  private MembersInjector<Experiments.MDHeroTrailerExperiment>
      mDHeroTrailerExperimentMembersInjector;
  private Provider<Experiments.MDHeroTrailerExperiment> mDHeroTrailerExperimentProvider;
  private MembersInjector<Experiments.ExposedShowtimesExperiment>
      exposedShowtimesExperimentMembersInjector;
  private Provider<Experiments.ExposedShowtimesExperiment> exposedShowtimesExperimentProvider;
  private MembersInjector<Experiments.NewsPageExperiment>
      newsPageExperimentMembersInjector;
  private Provider<Experiments.NewsPageExperiment> newsPageExperimentProvider;
  private MembersInjector<ExperimentBase.BaseExperiment<NativeAdHelper.NativeAdProvider>>
      baseExperimentMembersInjector4;
  private MembersInjector<Experiments.NativeAdExperiment>
      nativeAdExperimentMembersInjector;
  private Provider<Experiments.NativeAdExperiment> nativeAdExperimentProvider;

  /**
   * The proxy is created before initialize because initialize both writes and reads its injector
   * fields; swapping these two lines would throw a NullPointerException on the first proxy write.
   */
  private DaggerExperimentsComponent(Builder builder) {
    assert builder != null;
    this.packageProxy = new DaggerExperimentsComponent_PackageProxy();
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // ScopedProvider keeps the first GaTagManager the module factory returns, so every base
    // injector below receives the same instance; this must be assigned first because all five base
    // injectors capture it.
    this.providesTagManagerProvider =
        ScopedProvider.create(
            ExperimentsModule_ProvidesTagManagerFactory.create(builder.experimentsModule));

    this.baseExperimentMembersInjector =
        ExperimentBase$BaseExperiment_MembersInjector.create(providesTagManagerProvider);

    // delegatingTo hands back the same injector typed for a subclass, so this one Boolean base
    // injector serves five experiments: Optimizely, ClientHttpCacheEnabled, MDHeroTrailer,
    // ExposedShowtimes and NewsPage.
    this.packageProxy.booleanExperimentMembersInjector =
        MembersInjectors.delegatingTo(baseExperimentMembersInjector);

    // Reads the proxy field written just above, so it must stay after that assignment or it would
    // capture an unset value.
    this.optimizelyExperimentMembersInjector =
        MembersInjectors.delegatingTo(packageProxy.booleanExperimentMembersInjector);

    // Scoping makes optimizely() return one shared instance per component; the same pattern
    // repeats for every experiment provider below.
    this.optimizelyExperimentProvider =
        ScopedProvider.create(
            Experiments$OptimizelyExperiment_Factory.create(optimizelyExperimentMembersInjector));

    // Each value type gets its own base injector, though all are built from the same tag manager
    // provider; this one is typed for PostTrailerModes and is used only by PostTrailerExperiment.
    this.baseExperimentMembersInjector1 =
        ExperimentBase$BaseExperiment_MembersInjector.create(providesTagManagerProvider);

    this.packageProxy.enumExperimentMembersInjector =
        MembersInjectors.delegatingTo(baseExperimentMembersInjector1);

    this.postTrailerExperimentMembersInjector =
        MembersInjectors.delegatingTo(packageProxy.enumExperimentMembersInjector);

    this.postTrailerExperimentProvider =
        ScopedProvider.create(
            Experiments$PostTrailerExperiment_Factory.create(postTrailerExperimentMembersInjector));

    // The Integer-typed base injector is used only by PostTrailerCountExperiment.
    this.baseExperimentMembersInjector2 =
        ExperimentBase$BaseExperiment_MembersInjector.create(providesTagManagerProvider);

    this.packageProxy.integerExperimentMembersInjector =
        MembersInjectors.delegatingTo(baseExperimentMembersInjector2);

    this.postTrailerCountExperimentMembersInjector =
        MembersInjectors.delegatingTo(packageProxy.integerExperimentMembersInjector);

    this.postTrailerCountExperimentProvider =
        ScopedProvider.create(
            Experiments$PostTrailerCountExperiment_Factory.create(
                postTrailerCountExperimentMembersInjector));

    // ClientHttpCacheEnabled reuses the Boolean injector already on the proxy instead of creating
    // another base injector.
    this.clientHttpCacheEnabledExperimentMembersInjector =
        MembersInjectors.delegatingTo(packageProxy.booleanExperimentMembersInjector);

    this.clientHttpCacheEnabledExperimentProvider =
        ScopedProvider.create(
            Experiments$ClientHttpCacheEnabledExperiment_Factory.create(
                clientHttpCacheEnabledExperimentMembersInjector));

    // The Long-typed base injector is stored as staticExperimentMembersInjector and is used only
    // by ClientHttpCacheDurationExperiment.
    this.baseExperimentMembersInjector3 =
        ExperimentBase$BaseExperiment_MembersInjector.create(providesTagManagerProvider);

    this.packageProxy.staticExperimentMembersInjector =
        MembersInjectors.delegatingTo(baseExperimentMembersInjector3);

    this.clientHttpCacheDurationExperimentMembersInjector =
        MembersInjectors.delegatingTo(packageProxy.staticExperimentMembersInjector);

    this.clientHttpCacheDurationExperimentProvider =
        ScopedProvider.create(
            Experiments$ClientHttpCacheDurationExperiment_Factory.create(
                clientHttpCacheDurationExperimentMembersInjector));

    this.mDHeroTrailerExperimentMembersInjector =
        MembersInjectors.delegatingTo(packageProxy.booleanExperimentMembersInjector);

    this.mDHeroTrailerExperimentProvider =
        ScopedProvider.create(
            Experiments$MDHeroTrailerExperiment_Factory.create(
                mDHeroTrailerExperimentMembersInjector));

    this.exposedShowtimesExperimentMembersInjector =
        MembersInjectors.delegatingTo(packageProxy.booleanExperimentMembersInjector);

    this.exposedShowtimesExperimentProvider =
        ScopedProvider.create(
            Experiments$ExposedShowtimesExperiment_Factory.create(
                exposedShowtimesExperimentMembersInjector));

    this.newsPageExperimentMembersInjector =
        MembersInjectors.delegatingTo(packageProxy.booleanExperimentMembersInjector);

    this.newsPageExperimentProvider =
        ScopedProvider.create(
            Experiments$NewsPageExperiment_Factory.create(newsPageExperimentMembersInjector));

    // A second enum-typed injector, for NativeAdProvider values, goes in a separate proxy field so
    // it does not overwrite the PostTrailerModes injector stored earlier.
    this.baseExperimentMembersInjector4 =
        ExperimentBase$BaseExperiment_MembersInjector.create(providesTagManagerProvider);

    this.packageProxy.enumExperimentMembersInjector1 =
        MembersInjectors.delegatingTo(baseExperimentMembersInjector4);

    this.nativeAdExperimentMembersInjector =
        MembersInjectors.delegatingTo(packageProxy.enumExperimentMembersInjector1);

    this.nativeAdExperimentProvider =
        ScopedProvider.create(
            Experiments$NativeAdExperiment_Factory.create(nativeAdExperimentMembersInjector));
  }

  /**
   * Each accessor only delegates to its scoped provider: the first call builds that experiment and
   * later calls return the same object.
   */
  @Override
  public Experiments.OptimizelyExperiment optimizely() {
    return optimizelyExperimentProvider.get();
  }

  @Override
  public Experiments.PostTrailerExperiment postTrailer() {
    return postTrailerExperimentProvider.get();
  }

  @Override
  public Experiments.PostTrailerCountExperiment postTrailerCount() {
    return postTrailerCountExperimentProvider.get();
  }

  @Override
  public Experiments.ClientHttpCacheEnabledExperiment clientHttpCacheEnabled() {
    return clientHttpCacheEnabledExperimentProvider.get();
  }

  @Override
  public Experiments.ClientHttpCacheDurationExperiment clientHttpCacheDuration() {
    return clientHttpCacheDurationExperimentProvider.get();
  }

  @Override
  public Experiments.MDHeroTrailerExperiment mdHeroTrailer() {
    return mDHeroTrailerExperimentProvider.get();
  }

  @Override
  public Experiments.ExposedShowtimesExperiment exposedShowtimes() {
    return exposedShowtimesExperimentProvider.get();
  }

  @Override
  public Experiments.NewsPageExperiment newsPageDisplay() {
    return newsPageExperimentProvider.get();
  }

  @Override
  public Experiments.NativeAdExperiment nativeAdProvider() {
    return nativeAdExperimentProvider.get();
  }

  /**
   * Collects the one required module; no default is created, so experimentsModule must be called
   * before build.
   */
  public static final class Builder {
    private ExperimentsModule experimentsModule;

    private Builder() {
    }

    /**
     * The missing-module check runs here, so an unset module fails with IllegalStateException
     * before any provider is created.
     */
    public ExperimentsComponent build() {
      if (experimentsModule == null) {
        throw new IllegalStateException("experimentsModule must be set");
      }
      return new DaggerExperimentsComponent(this);
    }

    /**
     * Rejects null at once with NullPointerException; calling it again replaces the module set
     * before.
     */
    public Builder experimentsModule(ExperimentsModule experimentsModule) {
      if (experimentsModule == null) {
        throw new NullPointerException("experimentsModule");
      }
      this.experimentsModule = experimentsModule;
      return this;
    }
  }
}
