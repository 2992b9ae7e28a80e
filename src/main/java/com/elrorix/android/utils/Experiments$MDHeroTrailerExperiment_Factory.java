/*
 * Dagger factory for Experiments.MDHeroTrailerExperiment, turning a MembersInjector into a
 * supplier of fully injected instances.
 */
package com.elrorix.android.utils;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class Experiments$MDHeroTrailerExperiment_Factory implements Factory<Experiments.MDHeroTrailerExperiment> {
  private final MembersInjector<Experiments.MDHeroTrailerExperiment> membersInjector;

  public Experiments$MDHeroTrailerExperiment_Factory(MembersInjector<Experiments.MDHeroTrailerExperiment> membersInjector) {  
    // With assertions off, a null injector is kept and fails only later, in get.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public Experiments.MDHeroTrailerExperiment get() {  
    // Nothing is cached: every get returns a distinct object, so any single-instance behaviour has
    // to come from outside this class.
    Experiments.MDHeroTrailerExperiment instance = new Experiments.MDHeroTrailerExperiment();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<Experiments.MDHeroTrailerExperiment> create(MembersInjector<Experiments.MDHeroTrailerExperiment> membersInjector) {  
    return new Experiments$MDHeroTrailerExperiment_Factory(membersInjector);
  }
}
