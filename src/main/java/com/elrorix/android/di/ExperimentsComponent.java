/*
 * Declares nine accessors, one per experiment, each returning a nested type of Experiments.
 * ElrorixModule builds it through DaggerExperimentsComponent, with an ExperimentsModule that wraps
 * the GaTagManager.
 */
package com.elrorix.android.di;

import com.elrorix.android.utils.Experiments;

/**
 * Obtained once per ElrorixComponent from ElrorixModule.providesExperimentsComponent, built
 * around that component's GaTagManager.
 */
public interface ExperimentsComponent {

    Experiments.NewsPageExperiment newsPageDisplay();

    Experiments.ClientHttpCacheEnabledExperiment clientHttpCacheEnabled();

    Experiments.ClientHttpCacheDurationExperiment clientHttpCacheDuration();

    Experiments.OptimizelyExperiment optimizely();

    Experiments.NativeAdExperiment nativeAdProvider();

    Experiments.PostTrailerExperiment postTrailer();

    Experiments.PostTrailerCountExperiment postTrailerCount();

    Experiments.ExposedShowtimesExperiment exposedShowtimes();

    Experiments.MDHeroTrailerExperiment mdHeroTrailer();
}
