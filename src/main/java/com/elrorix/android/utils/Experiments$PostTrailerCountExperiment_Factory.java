/*
 * Dagger factory for Experiments.PostTrailerCountExperiment that supplies a newly constructed,
 * member-injected experiment on each get call.
 */
package com.elrorix.android.utils;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class Experiments$PostTrailerCountExperiment_Factory implements Factory<Experiments.PostTrailerCountExperiment> {
  private final MembersInjector<Experiments.PostTrailerCountExperiment> membersInjector;

  public Experiments$PostTrailerCountExperiment_Factory(MembersInjector<Experiments.PostTrailerCountExperiment> membersInjector) {  
    // The check applies only with assertions enabled.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public Experiments.PostTrailerCountExperiment get() {  
    // The experiment's no-argument constructor runs first; its injected members are filled only in
    // the next step.
    Experiments.PostTrailerCountExperiment instance = new Experiments.PostTrailerCountExperiment();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<Experiments.PostTrailerCountExperiment> create(MembersInjector<Experiments.PostTrailerCountExperiment> membersInjector) {  
    return new Experiments$PostTrailerCountExperiment_Factory(membersInjector);
  }
}
