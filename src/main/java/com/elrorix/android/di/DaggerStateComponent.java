/*
 * Builds the state graph: create() or builder().build() supplies a new StateModule when none is
 * set, and initialize links one scoped provider to that module's providesAccountManager.
 * accountManager() builds the AccountManager on its first call and returns that same object
 * afterwards. Two create() calls give two separate components, each with its own AccountManager.
 */
package com.elrorix.android.di;

import com.elrorix.android.data.AccountManager;

import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerStateComponent implements StateComponent {
  private Provider<AccountManager> providesAccountManagerProvider;

  private DaggerStateComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  public static StateComponent create() {  
    return builder().build();
  }

  private void initialize(final Builder builder) {  
    this.providesAccountManagerProvider = ScopedProvider.create(StateModule_ProvidesAccountManagerFactory.create(builder.stateModule));
  }

  @Override
  public AccountManager accountManager() {  
    return providesAccountManagerProvider.get();
  }

  public static final class Builder {
    private StateModule stateModule;

    private Builder() {  
    }

    public StateComponent build() {  
      if (stateModule == null) {
        this.stateModule = new StateModule();
      }
      return new DaggerStateComponent(this);
    }
  }
}
