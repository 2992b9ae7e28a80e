/*
 * Checks that the auth DAO stores a session in local storage in an encrypted form and that
 * separate instances read it back. An empty store loads null. A saved access token differs in raw
 * storage from its plain value, and a fresh DAO on a fresh LocalStorage rebuilds a session equal
 * to the one saved.
 */
package lat.fandango.framework.user.login.data.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AuthSession;
import unnamed.LocalStorage;

@RunWith(RobolectricTestRunner.class)
public class AuthSharedPrefDaoImplTest {

    @Test
    public void sessionIsStoredEncryptedAndReadBackByTheNextStart() {
        Context app = RuntimeEnvironment.getApplication();
        assertNull(new AuthSharedPrefDaoImpl(new LocalStorage(app)).loadSession());

        new AuthSharedPrefDaoImpl(new LocalStorage(app)).saveSession(new AuthSession("access-1", "refresh-1", 3600, "2030-01-01"));
        // Reads the raw stored value under the DAO's access-token key, bypassing the DAO, to see
        // what actually lands in storage.
        String stored = new LocalStorage(app).getString("placeholder_access_token", null);
        // This only proves the stored text differs from the plain token; the load below proves it
        // decodes back.
        assertNotEquals("access-1", stored);

        // a new store reuses the master key kept by the first one
        AuthSession loaded = new AuthSharedPrefDaoImpl(new LocalStorage(app)).loadSession();
        // Compared with equals against a newly built session with the same four values, not with
        // the saved instance.
        assertEquals(new AuthSession("access-1", "refresh-1", 3600, "2030-01-01"), loaded);
    }
}
