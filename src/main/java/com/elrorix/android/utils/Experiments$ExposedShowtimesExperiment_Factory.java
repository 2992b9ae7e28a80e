/*
 * Dagger factory for Experiments.ExposedShowtimesExperiment: each get call creates the experiment
 * and passes it through the stored MembersInjector.
 */
package com.elrorix.android.utils;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class Experiments$ExposedShowtimesExperiment_Factory implements Factory<Experiments.ExposedShowtimesExperiment> {
  private final MembersInjector<Experiments.ExposedShowtimesExperiment> membersInjector;

  public Experiments$ExposedShowtimesExperiment_Factory(MembersInjector<Experiments.ExposedShowtimesExperiment> membersInjector) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public Experiments.ExposedShowtimesExperiment get() {  
    Experiments.ExposedShowtimesExperiment instance = new Experiments.ExposedShowtimesExperiment();
    membersInjector.injectMembers(instance);
    return instance;
  }

  /**
   * create only wraps the injector in a new factory; no experiment exists until get is called, and
   * each call yields a separate one.
   */
  public static Factory<Experiments.ExposedShowtimesExperiment> create(MembersInjector<Experiments.ExposedShowtimesExperiment> membersInjector) {  
    return new Experiments$ExposedShowtimesExperiment_Factory(membersInjector);
  }
}
