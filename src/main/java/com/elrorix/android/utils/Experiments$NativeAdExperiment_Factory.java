/*
 * Dagger factory for Experiments.NativeAdExperiment; get creates the experiment, lets the
 * MembersInjector set its injected members, and returns it.
 */
package com.elrorix.android.utils;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class Experiments$NativeAdExperiment_Factory implements Factory<Experiments.NativeAdExperiment> {
  private final MembersInjector<Experiments.NativeAdExperiment> membersInjector;

  public Experiments$NativeAdExperiment_Factory(MembersInjector<Experiments.NativeAdExperiment> membersInjector) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public Experiments.NativeAdExperiment get() {  
    Experiments.NativeAdExperiment instance = new Experiments.NativeAdExperiment();
    // Injection must follow construction; returning the object before this line would hand out an
    // experiment whose injected members are unset.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<Experiments.NativeAdExperiment> create(MembersInjector<Experiments.NativeAdExperiment> membersInjector) {  
    return new Experiments$NativeAdExperiment_Factory(membersInjector);
  }
}
