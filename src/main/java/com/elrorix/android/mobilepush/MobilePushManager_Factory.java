/*
 * A Dagger factory that feeds MobilePushManager's constructor from three providers; create() does
 * the same as calling the constructor. No instance is kept here, so any caching must come from a
 * wrapper such as ScopedProvider.
 */
package com.elrorix.android.mobilepush;

import android.content.Context;

import com.elrorix.android.analytics.KruxCustomTracker;
import com.elrorix.android.net.RestClientInternal;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() builds a new MobilePushManager from the three providers at that moment.
 */
public final class MobilePushManager_Factory implements Factory<MobilePushManager> {
  private final Provider<Context> contextProvider;
  private final Provider<RestClientInternal> restClientProvider;
  private final Provider<KruxCustomTracker> kruxProvider;

  public MobilePushManager_Factory(Provider<Context> contextProvider, Provider<RestClientInternal> restClientProvider, Provider<KruxCustomTracker> kruxProvider) {  
    // Asserts run only when assertions are enabled, so a null provider usually shows up as a
    // NullPointerException at the first get().
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert restClientProvider != null;
    this.restClientProvider = restClientProvider;
    assert kruxProvider != null;
    this.kruxProvider = kruxProvider;
  }

  @Override
  public MobilePushManager get() {  
    // Arguments follow the constructor's order: context, REST client, Krux tracker. The manager
    // reads no preferences until init() or its first use.
    return new MobilePushManager(contextProvider.get(), restClientProvider.get(), kruxProvider.get());
  }

  public static Factory<MobilePushManager> create(Provider<Context> contextProvider, Provider<RestClientInternal> restClientProvider, Provider<KruxCustomTracker> kruxProvider) {  
    return new MobilePushManager_Factory(contextProvider, restClientProvider, kruxProvider);
  }
}
