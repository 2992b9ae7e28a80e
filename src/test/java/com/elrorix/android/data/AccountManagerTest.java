package com.elrorix.android.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Screens;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    private final AccountManager accounts = AccountManager.instance();

    @Before
    public void ready() throws Exception {
        Screens.ready();
    }

    @Test
    public void restoreThenRefreshSkipsOnceThenFetchesAgain() throws Exception {
        ProfileDao.loginUser("jwren", "lantern42", "FLX");
        accounts.onFlxLogin();
        ProfileDao.resetUser(); // a new process: credentials stored, no user loaded

        accounts.restoreUserSession("NA");
        assertTrue(Screens.await(() -> ProfileDao.getUser() != null, 10000));
        User restored = ProfileDao.getUser();
        assertTrue(accounts.hasElrorixUserSession());

        accounts.refreshUserSession("KB"); // just restored: nothing to do
        assertSame(restored, ProfileDao.getUser());

        accounts.refreshUserSession("KB");
        assertTrue(Screens.await(() -> ProfileDao.getUser() != null && ProfileDao.getUser() != restored, 10000));
        assertTrue(accounts.hasUserCredential());
    }

    @Test
    public void restoreWithATokenTheServerRejectsExpiresAndClearsTheCredential() throws Exception {
        AccountManager.createNewUserWithFlxCredential("1001", "stale-token");
        assertTrue(accounts.hasUserCredential());

        accounts.restoreUserSession("NA");
        assertTrue(Screens.await(accounts::hasExpiredUserCredential, 10000));
        assertFalse(accounts.hasUserCredential());
        // the background restore marks the credential expired, then clears it
        assertTrue(Screens.await(() -> ElrorixApplication.getElrorixSessionKey() == null, 10000));
        assertFalse(AccountManager.hasPersistedUserCredential());

        ProfileDao.loginUser("jwren", "lantern42", "FLX");
        accounts.onFlxLogin();
        assertTrue(accounts.hasUserCredential());
    }
}
