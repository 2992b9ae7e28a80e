/*
 * Checks how sign-in failures are reported. A rejected login raises a DaoException of type
 * USER_ACCT carrying the message shown to the user. DaoException.create maps each kind of network,
 * TLS and JSON exception to a failure type.
 */
package net.elrorix.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.elrorix.android.net.HttpUnauthorizedException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Screens;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileDaoTest {

    @Test
    public void loginFailuresMapToDaoExceptionTypes() throws Exception {
        Screens.ready();
        try {
            // These credentials are expected to be rejected, so reaching fail() means no exception
            // was thrown.
            ProfileDao.loginUser("jwren", "lantern41", "FLX");
            fail();
        } catch (DaoException de) {
            assertEquals(DaoException.Type.USER_ACCT, de.getType());
            assertEquals("Incorrect username/password combination. Please try again.", de.getMessage());
        }
        // A failed login leaves no session key stored.
        assertNull(ElrorixApplication.getElrorixSessionKey());
        // With a different password and provider code, the call returns null instead of throwing.
        assertNull(ProfileDao.loginUser("jwren", "lantern42", "GGL"));

        assertEquals(DaoException.Type.USER_ACCT, DaoException.create(new HttpUnauthorizedException("Unauthorized", null)).getType());
        // A refused connection and an unknown host both count as having no network.
        assertEquals(DaoException.Type.NETWORK, DaoException.create(new ConnectException()).getType());
        assertEquals(DaoException.Type.NETWORK, DaoException.create(new UnknownHostException()).getType());
        // A timeout counts as an unstable network, and so does JSON that ends at character 0,
        // meaning an empty response.
        assertEquals(DaoException.Type.NETWORK_UNSTABLE, DaoException.create(new SocketTimeoutException()).getType());
        // The same exception class is split by its message: one about an expired certificate maps
        // to SYSTEM_TIME, while the other maps to SSL_HANDSHAKE.
        assertEquals(DaoException.Type.SYSTEM_TIME, DaoException.create(new SSLHandshakeException("Certificate expired at 2015")).getType());
        assertEquals(DaoException.Type.SSL_HANDSHAKE, DaoException.create(new SSLHandshakeException("bad peer")).getType());
        assertEquals(DaoException.Type.NETWORK_UNSTABLE, DaoException.create(new JSONException("End of input at character 0 of ")).getType());
        // A body that begins as HTML instead of JSON maps to SERVER_DATA.
        assertEquals(DaoException.Type.SERVER_DATA, DaoException.create(new JSONException("Value <html> cannot be converted")).getType());
    }
}
