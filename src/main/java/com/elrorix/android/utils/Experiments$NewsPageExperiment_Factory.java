/*
 * Dagger factory producing Experiments.NewsPageExperiment objects, each built with the protected
 * constructor and then injected by the stored MembersInjector.
 */
package com.elrorix.android.utils;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class Experiments$NewsPageExperiment_Factory implements Factory<Experiments.NewsPageExperiment> {
  private final MembersInjector<Experiments.NewsPageExperiment> membersInjector;

  public Experiments$NewsPageExperiment_Factory(MembersInjector<Experiments.NewsPageExperiment> membersInjector) {  
    // This is enforced only when the JVM runs with assertions enabled; otherwise null is accepted
    // here and breaks the first get.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public Experiments.NewsPageExperiment get() {  
    Experiments.NewsPageExperiment instance = new Experiments.NewsPageExperiment();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<Experiments.NewsPageExperiment> create(MembersInjector<Experiments.NewsPageExperiment> membersInjector) {  
    return new Experiments$NewsPageExperiment_Factory(membersInjector);
  }
}
