/*
 * Dagger factory for Experiments.ClientHttpCacheEnabledExperiment that creates the experiment and
 * fills its injected members through the MembersInjector given at creation.
 */
package com.elrorix.android.utils;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class Experiments$ClientHttpCacheEnabledExperiment_Factory implements Factory<Experiments.ClientHttpCacheEnabledExperiment> {
  private final MembersInjector<Experiments.ClientHttpCacheEnabledExperiment> membersInjector;

  public Experiments$ClientHttpCacheEnabledExperiment_Factory(MembersInjector<Experiments.ClientHttpCacheEnabledExperiment> membersInjector) {  
    // A null injector gets past this line when assertions are off.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public Experiments.ClientHttpCacheEnabledExperiment get() {  
    Experiments.ClientHttpCacheEnabledExperiment instance = new Experiments.ClientHttpCacheEnabledExperiment();
    // Members are injected only after the constructor returns, so the experiment's constructor
    // cannot rely on injected fields.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<Experiments.ClientHttpCacheEnabledExperiment> create(MembersInjector<Experiments.ClientHttpCacheEnabledExperiment> membersInjector) {  
    return new Experiments$ClientHttpCacheEnabledExperiment_Factory(membersInjector);
  }
}
