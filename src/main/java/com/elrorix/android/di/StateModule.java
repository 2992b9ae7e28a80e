/*
 * Each providesAccountManager call returns a new AccountManager. DaggerStateComponent's scoped
 * provider keeps the first one.
 */
package com.elrorix.android.di;

import com.elrorix.android.data.AccountManager;

public class StateModule {

    AccountManager providesAccountManager() {
        return new AccountManager();
    }
}
