/*
 * Dagger factory that builds an ImageWrapper from the Context supplied by contextProvider.
 */
package com.elrorix.android.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImageWrapper_Factory implements Factory<ImageWrapper> {
  private final Provider<Context> contextProvider;

  public ImageWrapper_Factory(Provider<Context> contextProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ImageWrapper get() {  
    // Each call makes a new ImageWrapper, and therefore a new Picasso instance, fetching the
    // Context from the provider each time.
    return new ImageWrapper(contextProvider.get());
  }

  public static Factory<ImageWrapper> create(Provider<Context> contextProvider) {  
    return new ImageWrapper_Factory(contextProvider);
  }
}
