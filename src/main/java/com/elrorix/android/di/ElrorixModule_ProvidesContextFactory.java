package com.elrorix.android.di;

import android.content.Context;

import dagger.internal.Factory;

/**
 * Provider for the application Context. Each get() asks the module again; caching comes only from
 * the ScopedProvider that wraps this factory.
 */
public final class ElrorixModule_ProvidesContextFactory implements Factory<Context> {
  private final ElrorixModule module;

  public ElrorixModule_ProvidesContextFactory(ElrorixModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {  
    Context provided = module.providesContext();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Context> create(ElrorixModule module) {  
    return new ElrorixModule_ProvidesContextFactory(module);
  }
}
