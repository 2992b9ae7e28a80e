/*
 * Builds a new MovieDao on each get(), taking the ApiBuilder2 from the provider at that moment.
 * The constructor's null check runs only when Java assertions are enabled.
 */
package net.elrorix.android.data;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MovieDao_Factory implements Factory<MovieDao> {
    private final Provider<ApiBuilder2> apiBuilderProvider;

    public MovieDao_Factory(Provider<ApiBuilder2> apiBuilderProvider) {  
      assert apiBuilderProvider != null;
      this.apiBuilderProvider = apiBuilderProvider;
    }  
    
    @Override public MovieDao get() {    
      return new MovieDao(apiBuilderProvider.get());
    }
    
    public static Factory<MovieDao> create(Provider<ApiBuilder2> apiBuilderProvider) {    
      return new MovieDao_Factory(apiBuilderProvider);
    }
}
