/*
 * Adapts ElrorixModule.providesExperimentsComponent to the Provider interface. Each get() fetches
 * a GaTagManager from the given provider and passes it to the module, so on its own every get()
 * builds a new ExperimentsComponent. DaggerElrorixComponent wraps it in ScopedProvider, so there
 * it runs once.
 */
package com.elrorix.android.di;

import com.elrorix.android.analytics.GaTagManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ElrorixModule_ProvidesExperimentsComponentFactory implements Factory<ExperimentsComponent> {
  private final ElrorixModule module;

  private final Provider<GaTagManager> tagManagerProvider;

  public ElrorixModule_ProvidesExperimentsComponentFactory(ElrorixModule module, Provider<GaTagManager> tagManagerProvider) {  
    assert module != null;
    this.module = module;
    assert tagManagerProvider != null;
    this.tagManagerProvider = tagManagerProvider;
  }

  @Override
  public ExperimentsComponent get() {  
    ExperimentsComponent result =  module.providesExperimentsComponent(tagManagerProvider.get());
    // A null from the module becomes an immediate NullPointerException, so a null is never
    // returned to callers.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<ExperimentsComponent> create(ElrorixModule module, Provider<GaTagManager> tagManagerProvider) {  
    return new ElrorixModule_ProvidesExperimentsComponentFactory(module, tagManagerProvider);
  }
}
