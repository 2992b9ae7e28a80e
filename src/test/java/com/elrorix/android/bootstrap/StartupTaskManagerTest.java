/*
 * Drives a start through the launcher to the box office page and checks the startup work this
 * triggers. Server properties are fetched, kept in memory and written to the object cache, and the
 * app rater's launch counter reaches 1. The content API server is started once for the class.
 * Properties are cleared first, so the wait can detect the fetch by a non-null value.
 */
package com.elrorix.android.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elrorix.android.storage.ObjectCache;
import com.elrorix.android.utils.Properties;

import net.elrorix.android.BoxOfficePage;
import net.elrorix.android.ContentApiServer;
import net.elrorix.android.LauncherActivity;
import net.elrorix.android.Screens;
import net.elrorix.android.model.Property;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The startup tasks the first screen of a launch runs (through its top-level decorator). */
@RunWith(RobolectricTestRunner.class)
public class StartupTaskManagerTest {

    @BeforeClass
    public static void startContentApi() throws Exception {
        ContentApiServer.start();
    }

    @Test
    public void firstScreenFetchesAndCachesTheServerPropertiesAndCountsTheSession() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the in-memory properties makes null the signal that the fetch has not arrived
        // yet.
        Properties.instance().setProperties(null);
        // screens of earlier tests stay alive in this process, so the launcher would not see a new launch
        StartupTaskManager.instance().onAppStart();
        // The launcher forwards to another screen. follow waits up to 20 seconds for that screen,
        // which must be the box office page.
        Activity screen = Screens.follow(Screens.start(new Intent(app, LauncherActivity.class)), 20000);
        assertEquals(BoxOfficePage.class, screen.getClass());

        // Polls every 50 ms for up to 10 seconds, idling the main looper each time so that posted
        // work gets delivered.
        long end = System.currentTimeMillis() + 10000;
        while (Properties.instance().getProperties() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Property served = Properties.instance().getProperties();
        assertNotNull(served);
        assertFalse(served.isClientCapped);
        // An uncapped client and 5 quick rewards are the values the content API server returns for
        // these fields.
        assertEquals(5, served.rewardsQuickWts);
        assertTrue(new ObjectCache(app).getPropertiesJson().contains("rewardsQuickWts"));
        // launch_count in the apprater preferences is 1, so this start was counted exactly once.
        assertEquals(1, app.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
    }
}
