/*
 * Dagger members injector that sets a BaseExperiment's mTagManager to a DoubleCheckLazy over the
 * given provider. The GaTagManager is therefore fetched on the first get() and that same instance
 * is reused afterwards.
 */
package com.elrorix.android.utils;

import com.elrorix.android.analytics.GaTagManager;

import dagger.MembersInjector;
import dagger.internal.DoubleCheckLazy;

import javax.inject.Provider;

public final class ExperimentBase$BaseExperiment_MembersInjector<T>
    implements MembersInjector<ExperimentBase.BaseExperiment<T>> {
  private final Provider<GaTagManager> mTagManagerProvider;

  public ExperimentBase$BaseExperiment_MembersInjector(Provider<GaTagManager> mTagManagerProvider) {
    // The assert only runs with assertions enabled; otherwise a null provider is stored as is.
    assert mTagManagerProvider != null;
    this.mTagManagerProvider = mTagManagerProvider;
  }

  @Override
  public void injectMembers(ExperimentBase.BaseExperiment<T> instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mTagManager = DoubleCheckLazy.create(mTagManagerProvider);
  }

  public static <T> MembersInjector<ExperimentBase.BaseExperiment<T>> create(
      Provider<GaTagManager> mTagManagerProvider) {
    return new ExperimentBase$BaseExperiment_MembersInjector<T>(mTagManagerProvider);
  }
}
