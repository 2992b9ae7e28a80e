package com.elrorix.android.di;

import com.elrorix.android.analytics.GaTagManager;

import dagger.internal.Factory;

/**
 * Provider for the GaTagManager the module was built with. A null manager is refused at get()
 * time.
 */
public final class ExperimentsModule_ProvidesTagManagerFactory implements Factory<GaTagManager> {
  private final ExperimentsModule module;

  public ExperimentsModule_ProvidesTagManagerFactory(ExperimentsModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public GaTagManager get() {
    GaTagManager provided = module.providesTagManager();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<GaTagManager> create(ExperimentsModule module) {
    return new ExperimentsModule_ProvidesTagManagerFactory(module);
  }
}
