package com.elrorix.android.di;

import com.elrorix.android.data.MovieDaoNew;
import com.elrorix.android.data.MovieDaoNew_Factory;

import dagger.internal.ScopedProvider;

import javax.inject.Provider;

import net.elrorix.android.data.ApiBuilder2;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.data.MovieDao_Factory;

/**
 * Concrete ApiComponent. Both DAOs are built once per component around the module's ApiBuilder2,
 * and MovieDaoNew wraps that same MovieDao.
 */
public final class DaggerApiComponent implements ApiComponent {
  private Provider<ApiBuilder2> providesApiProvider;
  private Provider<MovieDao> movieDaoProvider;
  private Provider<MovieDaoNew> movieDaoNewProvider;

  private DaggerApiComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters: each factory receives the providers assigned above it.
   */
  private void initialize(final Builder builder) {  
    this.providesApiProvider = ScopedProvider.create(ApiModule_ProvidesApiFactory.create(builder.apiModule));
    this.movieDaoProvider = ScopedProvider.create(MovieDao_Factory.create(providesApiProvider));
    this.movieDaoNewProvider = ScopedProvider.create(MovieDaoNew_Factory.create(movieDaoProvider));
  }

  @Override
  public MovieDaoNew movieNew() {  
    return movieDaoNewProvider.get();
  }

  @Override
  public MovieDao movie() {  
    return movieDaoProvider.get();
  }

  /**
   * build() succeeds only after apiModule has been called with a non-null module.
   */
  public static final class Builder {
    private ApiModule apiModule;
  
    private Builder() {  
    }
  
    public ApiComponent build() {  
      if (apiModule == null) {
        throw new IllegalStateException("apiModule must be set");
      }
      return new DaggerApiComponent(this);
    }
  
    public Builder apiModule(ApiModule apiModule) {  
      if (apiModule == null) {
        throw new NullPointerException("apiModule");
      }
      this.apiModule = apiModule;
      return this;
    }
  }
}
