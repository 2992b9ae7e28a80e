package com.elrorix.android.di;

import dagger.internal.Factory;

import net.elrorix.android.data.ApiBuilder2;

/**
 * Provider for the ApiBuilder2 the module was built with. A null builder is refused at get() time.
 */
public final class ApiModule_ProvidesApiFactory implements Factory<ApiBuilder2> {
  private final ApiModule module;

  public ApiModule_ProvidesApiFactory(ApiModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public ApiBuilder2 get() {  
    ApiBuilder2 provided = module.providesApi();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ApiBuilder2> create(ApiModule module) {  
    return new ApiModule_ProvidesApiFactory(module);
  }
}
