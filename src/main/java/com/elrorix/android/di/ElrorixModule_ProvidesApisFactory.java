package com.elrorix.android.di;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.elrorix.android.data.ApiBuilder2;

/**
 * Provider for ApiComponent. It resolves ApiBuilder2 on each get() and refuses a null result.
 */
public final class ElrorixModule_ProvidesApisFactory implements Factory<ApiComponent> {
  private final ElrorixModule module;

  private final Provider<ApiBuilder2> apiBuilder2Provider;

  public ElrorixModule_ProvidesApisFactory(ElrorixModule module, Provider<ApiBuilder2> apiBuilder2Provider) {  
    assert module != null;
    this.module = module;
    assert apiBuilder2Provider != null;
    this.apiBuilder2Provider = apiBuilder2Provider;
  }

  @Override
  public ApiComponent get() {  
    // Each get() builds a new ApiComponent; the wrapping ScopedProvider keeps the first.
    ApiComponent provided = module.providesApis(apiBuilder2Provider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ApiComponent> create(ElrorixModule module, Provider<ApiBuilder2> apiBuilder2Provider) {  
    return new ElrorixModule_ProvidesApisFactory(module, apiBuilder2Provider);
  }
}
