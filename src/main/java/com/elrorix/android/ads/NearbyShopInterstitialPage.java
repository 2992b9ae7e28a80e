/*
 * Full-screen portrait page that shows the nearby-shop interstitial image from the app Properties
 * and opens a maps search for the configured term when the image is tapped. onCreate finishes at
 * once when the feature is off or when its image URL or search term is missing. The close button
 * always finishes the page.
 */
package com.elrorix.android.ads;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.Properties;
import com.squareup.picasso.Callback;

import net.elrorix.android.R;
import net.elrorix.android.Starter;
import net.elrorix.android.model.Property;

public class NearbyShopInterstitialPage extends Activity implements
        OnClickListener {

    private ImageView interstitial;
    private ImageView closeButton;
    private String nearbyShopSearchTerm;
    private String theaterName;
    private String theaterCity;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        setContentView(R.layout.ebuddy_interstitial_page);

        // Get extras
        final Bundle extras = getIntent().getExtras();
        // Missing extras leave the theater name and city null, and the click tracking is then
        // skipped.
        if (extras != null) {
            theaterName = extras.getString("name");
            theaterCity = extras.getString("city");
        }

        interstitial = (ImageView) findViewById(R.id.ebuddy_interstitial);
        closeButton = (ImageView) findViewById(R.id.ebuddy_interstitial_close);
        // The close listener is set before the properties check, so the page can be closed while
        // the image is still loading.
        closeButton.setOnClickListener(this);
        Property p = Properties.instance().getProperties();
        if (p != null && p.isNearbyShopEnabled) {
            String intersUrl;
            if (p.nearbyShopInterstitial != null && p.nearbyShopSearchTerm != null) {
                nearbyShopSearchTerm = p.nearbyShopSearchTerm;
                intersUrl = p.nearbyShopInterstitial;
                DiWrap.elrorixComponent(this).imageWrapper().loadInto(intersUrl, interstitial, new Callback() {

                    @Override
                    public void onSuccess() {
                        // Clicks are enabled only after a successful load, so a failed image never
                        // opens maps.
                        interstitial.setOnClickListener(NearbyShopInterstitialPage.this);
                    }

                    @Override
                    public void onError() {
                        interstitial.setOnClickListener(null);
                    }

                });

            } else {
                finish();
            }
        } else {
            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // The back-key case does nothing, so back falls through to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keycode) {
            case KeyEvent.KEYCODE_BACK:

                break;

            }
        }
        return super.onKeyDown(keycode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ebuddy_interstitial_close) {
            finish();
        } else if (v.getId() == R.id.ebuddy_interstitial) {
            // Tracking needs both the theater name and the city; the maps launch happens either
            // way.
            if (theaterName != null && theaterCity != null) {
                DiWrap.elrorixComponent(this).theaterTracker().onBrandInterstitialClick(theaterName, theaterCity);
            }
            // nearbyShopSearchTerm is set in onCreate before the image can become clickable, so it
            // is non-null here.
            Starter.launchMaps(nearbyShopSearchTerm, this);
        }

    }
}
