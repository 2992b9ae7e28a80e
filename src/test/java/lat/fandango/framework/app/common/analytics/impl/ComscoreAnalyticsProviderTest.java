/*
 * Builds the analytics provider with the application context, then checks the publisher id it
 * reports and that construction alone logged a start message under the comScore tag.
 */
package lat.fandango.framework.app.common.analytics.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ComscoreAnalyticsProviderTest {

    @Test
    public void providerStartsComscoreWithThePublisherFromTheNativeLibrary() {
        ComscoreAnalyticsProvider provider = new ComscoreAnalyticsProvider(RuntimeEnvironment.getApplication());
        assertEquals("placeholder", provider.getPublisherId());
        // ShadowLog collects Log calls, so the start is checked through the log output rather than
        // through the provider's state.
        assertTrue(ShadowLog.getLogsForTag("comScore").stream().anyMatch(l -> l.msg.startsWith("started with")));
    }
}
