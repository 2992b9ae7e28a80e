/*
 * Checks the sunset screen's two exits: the store button opens a details URL pinned to the store
 * app's package, and the underlined web link opens an intent with no package.
 */
package net.elrorix.android.app.sunset.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.widget.TextView;

import net.elrorix.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SunsetFinalMessagingActivityTest {

    @Test
    public void sendsTheUserToTheStoreListingOrTheWebsite() {
        SunsetFinalMessagingActivity activity = Robolectric.buildActivity(SunsetFinalMessagingActivity.class).setup().get();
        TextView web = activity.findViewById(R.id.elrorixWebButton);
        // The underline comes from the paint flags; masking with UNDERLINE_TEXT_FLAG ignores any
        // other flags that are set.
        assertTrue((web.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);

        activity.findViewById(R.id.playStoreButton).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        // Only the URL prefix is checked, so the package id that follows it is not fixed by this
        // test.
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));

        web.performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.elrorix.com", site.getDataString());
        // With no package set, the system chooses which app handles the link.
        assertNull(site.getPackage());
    }
}
