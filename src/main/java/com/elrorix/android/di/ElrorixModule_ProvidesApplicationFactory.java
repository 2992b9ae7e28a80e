package com.elrorix.android.di;

import dagger.internal.Factory;

import net.elrorix.android.ElrorixApplication;

/**
 * Provider for the ElrorixApplication the module was built with. A null application is refused
 * at get() time.
 */
public final class ElrorixModule_ProvidesApplicationFactory implements Factory<ElrorixApplication> {
  private final ElrorixModule module;

  public ElrorixModule_ProvidesApplicationFactory(ElrorixModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public ElrorixApplication get() {  
    ElrorixApplication provided = module.providesApplication();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ElrorixApplication> create(ElrorixModule module) {  
    return new ElrorixModule_ProvidesApplicationFactory(module);
  }
}
