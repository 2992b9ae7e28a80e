/*
 * Dagger factory for Experiments.PostTrailerExperiment, pairing its protected no-argument
 * constructor with the stored MembersInjector.
 */
package com.elrorix.android.utils;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class Experiments$PostTrailerExperiment_Factory implements Factory<Experiments.PostTrailerExperiment> {
  private final MembersInjector<Experiments.PostTrailerExperiment> membersInjector;

  public Experiments$PostTrailerExperiment_Factory(MembersInjector<Experiments.PostTrailerExperiment> membersInjector) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public Experiments.PostTrailerExperiment get() {  
    // Each call constructs a new object, so two injections of this experiment receive separate
    // instances unless something outside caches them.
    Experiments.PostTrailerExperiment instance = new Experiments.PostTrailerExperiment();
    membersInjector.injectMembers(instance);
    return instance;
  }

  /**
   * create is a thin static wrapper around the constructor, and the assertion there is its only
   * null check.
   */
  public static Factory<Experiments.PostTrailerExperiment> create(MembersInjector<Experiments.PostTrailerExperiment> membersInjector) {  
    return new Experiments$PostTrailerExperiment_Factory(membersInjector);
  }
}
