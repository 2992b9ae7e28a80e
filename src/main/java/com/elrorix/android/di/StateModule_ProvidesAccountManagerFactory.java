package com.elrorix.android.di;

import com.elrorix.android.data.AccountManager;

import dagger.internal.Factory;

/**
 * Provider for AccountManager. The module makes a new one on each get(); DaggerStateComponent's
 * ScopedProvider keeps the first.
 */
public final class StateModule_ProvidesAccountManagerFactory implements Factory<AccountManager> {
  private final StateModule module;

  public StateModule_ProvidesAccountManagerFactory(StateModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public AccountManager get() {  
    AccountManager provided = module.providesAccountManager();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AccountManager> create(StateModule module) {  
    return new StateModule_ProvidesAccountManagerFactory(module);
  }
}
