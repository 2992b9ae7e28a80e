package com.elrorix.android.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() builds a new ThreadHelper with its own pool; the component scopes it to one.
 */
public final class ThreadHelper_Factory implements Factory<ThreadHelper> {
  private final Provider<Context> contextProvider;

  public ThreadHelper_Factory(Provider<Context> contextProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ThreadHelper get() {  
    return new ThreadHelper(contextProvider.get());
  }

  public static Factory<ThreadHelper> create(Provider<Context> contextProvider) {  
    return new ThreadHelper_Factory(contextProvider);
  }
}
