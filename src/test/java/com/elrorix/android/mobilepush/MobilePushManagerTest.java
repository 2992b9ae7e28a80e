/*
 * Checks push registration end to end. A start through the launcher registers the device with the
 * content API server's push endpoint, and a later update sends an opt-out the user has set. The
 * server's stored record for the device is read back over HTTP and compared with the token and
 * package name held on the device.
 */
package com.elrorix.android.mobilepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.elrorix.android.bootstrap.StartupTaskManager;
import com.elrorix.android.di.DiWrap;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import net.elrorix.android.ContentApiServer;
import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.LauncherActivity;
import net.elrorix.android.Screens;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MobilePushManagerTest {

    @BeforeClass
    public static void startContentApi() throws Exception {
        ContentApiServer.start();
    }

    /** The values the push server (the content API stand-in) keeps for the device. */
    private static JSONObject pushServerDevice() throws Exception {
        // The device record is addressed by the app's device hash, on the host named by the
        // elrorix.api.host system property.
        URL url = new URL("http://" + System.getProperty("elrorix.api.host") + "/mobilepush/" + ElrorixApplication.getDeviceHash());
        try (InputStream in = url.openStream()) {
            // The \A delimiter makes the Scanner return the whole stream as a single token.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    @Test
    public void startRegistersTheDeviceAndTheNextUpdateSendsAChangedOptOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StartupTaskManager.instance().onAppStart();
        Screens.follow(Screens.start(new Intent(app, LauncherActivity.class)), 20000);
        PushPrefs prefs = new PushPrefs(app);
        // Registration finishes in the background, so the test waits up to 10 seconds for the
        // stored registered flag.
        assertTrue(Screens.await(prefs::getHasRegistered, 10000));

        JSONObject device = pushServerDevice();
        assertEquals(prefs.getCurrentToken(), device.getString("token"));
        assertEquals(app.getPackageName(), device.getString("package_name"));
        // A fresh registration carries no opt-outs.
        assertEquals(0, device.getJSONArray("opt_outs").length());

        // the settings switch stores the opt-out; the next start's update sends it
        MobilePushManager push = DiWrap.elrorixComponent(app).mobilePush();
        push.setOptStatus("promo", true);
        // The update is called directly instead of through another start, and the first opt-out it
        // sends must be promo.
        push.standardUpdateHandler(app);
        assertEquals("promo", pushServerDevice().getJSONArray("opt_outs").getString(0));
    }
}
