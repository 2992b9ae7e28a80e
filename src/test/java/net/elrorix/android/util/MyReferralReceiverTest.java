package net.elrorix.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import unnamed.UserPreferencesProvider;

@RunWith(RobolectricTestRunner.class)
public class MyReferralReceiverTest {

    @Test
    public void theReferrerIsProcessedOnlyOnce() {
        Context app = RuntimeEnvironment.getApplication();
        for (String referrer : new String[]{"utm_source=play", "utm_source=other"}) {
            app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                    .putExtra("referrer", referrer));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(UserPreferencesProvider.getInstance().getUserPreferencesDAO(app).isReferrerProcessed());
        assertEquals(1, ShadowLog.getLogsForTag("ConversionTracking").size());
        assertEquals("install referrer: utm_source=play", ShadowLog.getLogsForTag("ConversionTracking").get(0).msg);
    }
}
