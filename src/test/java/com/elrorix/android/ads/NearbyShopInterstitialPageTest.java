/*
 * Sets server properties that enable the nearby-shop interstitial with a local image and a search
 * term, then opens the interstitial for one theater. Tapping the image must start a map search for
 * the shop. The image comes from a drawable resource URI, so loading it needs no network.
 */
package com.elrorix.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elrorix.android.utils.Properties;

import java.time.Duration;

import net.elrorix.android.R;
import net.elrorix.android.Screens;
import net.elrorix.android.model.Property;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NearbyShopInterstitialPageTest {

    @Test
    public void tappingTheShopAdSearchesTheMapsForTheShop() throws Exception {
        Screens.ready();
        Screens.atMapleFalls();
        String image = "android.resource://net.elrorix.android/" + R.drawable.play_icon;
        Properties.instance().setProperties(new Property(new JSONObject().put("isNearbyShopEnabled", true)
                .put("nearbyShopInterstitial", image).put("nearbyShopSearchTerm", "Corner Coffee")));
        Activity ad = Screens.start(new Intent(RuntimeEnvironment.getApplication(), NearbyShopInterstitialPage.class)
                .putExtra("name", "Riverside Twelve").putExtra("city", "Maple Falls"));
        // The page adds the click listener only after the image loads, so the listener's presence
        // is the loop's ready signal.
        View interstitial = ad.findViewById(R.id.ebuddy_interstitial);
        // Picasso batches its results on a delay: the clock has to move for the image to arrive
        for (int i = 0; i < 100 && !interstitial.hasOnClickListeners(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        interstitial.performClick();
        // The shadow records the started intent instead of opening a maps app.
        Intent maps = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // geo:0,0 with a q parameter is the map intent form for a place search, and the term is
        // form-encoded, so its space becomes a plus.
        assertTrue(maps.getDataString(), maps.getDataString().startsWith("geo:0,0?q=Corner+Coffee"));
    }
}
