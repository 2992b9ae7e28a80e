/*
 * Sends the Play install-referrer broadcast to the app's own package and checks that the first
 * referrer is stored and a later one does not replace it.
 */
package com.elrorix.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {

    /**
     * The broadcast is aimed at the app's package so that a receiver declared there gets it.
     * Idling the main looper delivers it before the caller reads the stored referrer.
     */
    private static void referrer(String referrer) {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyTheFirstReferrerIsKept() throws Exception {
        // the referrer is kept in the preferences the start's background task opens
        Screens.awaitAppStart();
        referrer("utm_source=play&utm_medium=banner&utm_campaign=spring");
        assertEquals("utm_source=play&utm_medium=banner&utm_campaign=spring", ElrorixApplication.getReferrer());
        // If the first-only rule did not hold, this second value would overwrite the stored one.
        // The assertion below expects the first string again.
        referrer("utm_source=other");
        assertEquals("utm_source=play&utm_medium=banner&utm_campaign=spring", ElrorixApplication.getReferrer());
    }
}
