/*
 * Covers the Netflix error paths: the queue page reporting a failed load, and the sign-in page
 * opened from Settings. Each test starts from Screens.ready with the JVM-wide HTTP proxy
 * properties pointing at the local host, and the after-method clears them. The queue test opens
 * the phone top-level page, waits for the failure toast and checks the pager. The settings test
 * clicks the Netflix login row, starts the page it opened, and checks that no Netflix user id was
 * stored.
 */
package net.elrorix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elrorix.android.data.AccountFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Netflix service can't be reached (no consumer keys, no outside network): the error paths. */
@RunWith(RobolectricTestRunner.class)
public class NetflixTest {

    @Before
    public void ready() throws Exception {
        Screens.ready();
        // outside hosts go through a proxy that refuses, so the Netflix calls fail at once
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
    }

    @After
    public void noProxy() {
        // System properties outlive this test class, so leaving them set would send later tests'
        // HTTP calls into the same proxy.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void queueReportsTheFailureAndKeepsOneTab() throws Exception {
        // The top-level intent opens the page this stored tab names; with this value the next
        // assertion expects the Netflix queue page.
        ElrorixApplication.setLastTab(8);
        Activity queue = Screens.start(Starter.getPhoneTopLevelIntent(RuntimeEnvironment.getApplication()));
        assertEquals(NetflixQueuePage.class, queue.getClass());
        // await idles the main looper and moves its clock 100 ms per round until the latest toast
        // holds this text, giving up after 10 s of wall time.
        assertTrue(Screens.await(() -> "Unable to load your queues.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(1, ((android.support.v4.view.ViewPager) queue.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void connectFromSettingsOpensTheSignInPageAndStoresNothing() throws Exception {
        // launched captures the intent Starter.launchSettings would start, without starting it,
        // and start then builds that activity.
        Activity settings = Screens.start(Screens.launched(Starter::launchSettings));
        settings.findViewById(R.id.netflix_settings_row).findViewById(R.id.setting_login_item).performClick();
        Activity auth = Screens.next(settings);
        assertEquals(NetflixAuth.class, auth.getClass());
        assertFalse(auth.isFinishing());
        assertNull(AccountFacade.getNetflixUserId());
    }
}
