/*
 * Dagger factory for Experiments.OptimizelyExperiment: the injector passed to create or to the
 * constructor is kept and applied to every new instance that get builds.
 */
package com.elrorix.android.utils;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class Experiments$OptimizelyExperiment_Factory implements Factory<Experiments.OptimizelyExperiment> {
  private final MembersInjector<Experiments.OptimizelyExperiment> membersInjector;

  public Experiments$OptimizelyExperiment_Factory(MembersInjector<Experiments.OptimizelyExperiment> membersInjector) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public Experiments.OptimizelyExperiment get() {  
    // The protected constructor is reachable because this factory sits in the same package as
    // Experiments.
    Experiments.OptimizelyExperiment instance = new Experiments.OptimizelyExperiment();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<Experiments.OptimizelyExperiment> create(MembersInjector<Experiments.OptimizelyExperiment> membersInjector) {  
    return new Experiments$OptimizelyExperiment_Factory(membersInjector);
  }
}
