/*
 * Dagger factory for Experiments.ClientHttpCacheDurationExperiment: get creates the experiment
 * through its protected constructor, which is reachable because both classes share a package, then
 * runs the stored MembersInjector on it before returning it.
 */
package com.elrorix.android.utils;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class Experiments$ClientHttpCacheDurationExperiment_Factory implements Factory<Experiments.ClientHttpCacheDurationExperiment> {
  private final MembersInjector<Experiments.ClientHttpCacheDurationExperiment> membersInjector;

  public Experiments$ClientHttpCacheDurationExperiment_Factory(MembersInjector<Experiments.ClientHttpCacheDurationExperiment> membersInjector) {  
    // This check runs only with assertions enabled; without them a null injector is stored and get
    // fails when it calls injectMembers.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public Experiments.ClientHttpCacheDurationExperiment get() {  
    Experiments.ClientHttpCacheDurationExperiment instance = new Experiments.ClientHttpCacheDurationExperiment();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<Experiments.ClientHttpCacheDurationExperiment> create(MembersInjector<Experiments.ClientHttpCacheDurationExperiment> membersInjector) {  
    return new Experiments$ClientHttpCacheDurationExperiment_Factory(membersInjector);
  }
}
