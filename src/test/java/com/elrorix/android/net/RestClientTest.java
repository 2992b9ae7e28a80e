/*
 * Runs a local HTTP server that accepts only one Basic Authorization header and answers every
 * other request with 401 and a Basic challenge. It then checks how the REST client retries. With
 * no server credentials set it does not retry, with wrong ones it retries once, and with the right
 * ones the retry succeeds. A 401 is turned into the user-account DAO error type.
 */
package com.elrorix.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Screens;
import net.elrorix.android.data.DaoException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    private HttpServer server;
    /**
     * Records each request's Authorization header in arrival order, or null when the header is
     * absent, so the test can count attempts.
     */
    private final List<String> authorizations = new ArrayList<>();
    private String url;

    /** A staging host behind HTTP Basic auth admin:secret (YWRtaW46c2VjcmV0). */
    @Before
    public void startServer() throws Exception {
        Screens.ready();
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            authorizations.add(auth);
            boolean ok = "Basic YWRtaW46c2VjcmV0".equals(auth);
            byte[] body = (ok ? "{\"ok\":true}" : "{\"error\":\"auth\"}").getBytes(StandardCharsets.UTF_8);
            if (!ok) {
                // The Basic challenge is added only to refusals.
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"staging\"");
            }
            // The body length is sent before the body, so the response has a fixed length.
            ex.sendResponseHeaders(ok ? 200 : 401, body.length);
            ex.getResponseBody().write(body);
            // Closing the exchange completes the response.
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/android/api/v1/properties.json";
    }

    @After
    public void stopServer() {
        // Stops at once, so each test gets a new server on a new port.
        server.stop(0);
    }

    @Test
    public void unauthorizedIsRetriedOnceWithTheServerCredentials() throws Exception {
        assertUnauthorized();
        assertEquals(1, authorizations.size()); // no credentials set: no retry

        ElrorixApplication.setServerAuthenticationCredential("admin");
        ElrorixApplication.setServerAuthenticationPassword("wrong");
        authorizations.clear();
        assertUnauthorized();
        assertEquals(2, authorizations.size()); // one retry, then it gives up

        ElrorixApplication.setServerAuthenticationPassword("secret");
        authorizations.clear();
        RestClient client = RestClient.getAt(url);
        assertEquals(200, client.getResponseCode());
        assertEquals("{\"ok\":true}", client.getResponse());
        // The first attempt still goes out without a header, and the credentials are sent only on
        // the retry after the 401.
        assertEquals(null, authorizations.get(0));
        assertEquals("Basic YWRtaW46c2VjcmV0", authorizations.get(1));
    }

    private void assertUnauthorized() throws Exception {
        try {
            // get(false) must throw HttpUnauthorizedException. Reaching fail() means the 401 was
            // not turned into that exception.
            new RestClient(url).get(false);
            fail();
        } catch (HttpUnauthorizedException e) {
            assertEquals(DaoException.Type.USER_ACCT, DaoException.create(e).getType());
        }
    }
}
