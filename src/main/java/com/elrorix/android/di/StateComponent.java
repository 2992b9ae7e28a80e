package com.elrorix.android.di;

import com.elrorix.android.data.AccountManager;

/**
 * Components that keep track of state, e.g. {@link AccountManager}
 *
 */
public interface StateComponent {

    /**
     * In DaggerStateComponent this returns one AccountManager per component.
     */
    AccountManager accountManager();
}
