/*
 * Dagger factory for GaTagManager that holds one provider per constructor argument. On each get it
 * takes a context, a location control, a Krux tracker and a push manager from those providers and
 * builds a new manager. Each new manager has its own wait gate, comScore tag and empty container,
 * and shares only the static location flag with earlier ones.
 */
package com.elrorix.android.analytics;

import android.content.Context;

import com.elrorix.android.mobilepush.MobilePushManager;
import com.elrorix.android.utils.location.LocationControl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GaTagManager_Factory implements Factory<GaTagManager> {
  private final Provider<Context> contextProvider;
  private final Provider<LocationControl> locationControlProvider;
  private final Provider<KruxCustomTracker> kruxProvider;
  private final Provider<MobilePushManager> pushManagerProvider;

  /**
   * The asserts run only when assertions are enabled; otherwise a null provider fails later, when
   * get dereferences it.
   */
  public GaTagManager_Factory(Provider<Context> contextProvider, Provider<LocationControl> locationControlProvider, Provider<KruxCustomTracker> kruxProvider, Provider<MobilePushManager> pushManagerProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert locationControlProvider != null;
    this.locationControlProvider = locationControlProvider;
    assert kruxProvider != null;
    this.kruxProvider = kruxProvider;
    assert pushManagerProvider != null;
    this.pushManagerProvider = pushManagerProvider;
  }

  /**
   * The returned manager has no container until loadContainer is called on that same instance.
   */
  @Override public GaTagManager get() {  
    return new GaTagManager(contextProvider.get(), locationControlProvider.get(), kruxProvider.get(), pushManagerProvider.get());
  }

  public static Factory<GaTagManager> create(Provider<Context> contextProvider, Provider<LocationControl> locationControlProvider, Provider<KruxCustomTracker> kruxProvider, Provider<MobilePushManager> pushManagerProvider) {  
    return new GaTagManager_Factory(contextProvider, locationControlProvider, kruxProvider, pushManagerProvider);
  }
}
