/*
 * Checks that each URL builder puts the host from the elrorix.api.host system property in front of
 * its fixed path, so API, account and article requests all go to the configured server.
 */
package net.elrorix.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.elrorix.android.ContentApiServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiBuilderTest {

    @BeforeClass
    public static void startContentApi() throws Exception {
        ContentApiServer.start();
    }

    @Test
    public void theHostSettingSendsApiLockerAndEditorialUrlsToThatHost() {
        String host = "http://" + System.getProperty("elrorix.api.host");
        String properties = ApiBuilder.properties();
        // Only the prefix is compared here and below where the URL ends in a varying part, such as
        // the udt value or the device type.
        assertTrue(properties, properties.startsWith(host + "/android/api/v1/properties.json?udt="));
        assertEquals(host + "/android/api/v2/api-urls", ApiBuilder.apiUrls());
        assertTrue(ApiBuilder.registerAccount().startsWith(host + "/msk/mobile0/elrorixReg/?standalone=true&native=true&deviceType="));
        // For page 2 with 10 per page, posts_per_page comes first in the query and page comes
        // second.
        assertTrue(ApiBuilder.newsArticles(2, 10).startsWith(host + "/wp-json/articles/?filter[posts_per_page]=10&page=2"));
    }
}
