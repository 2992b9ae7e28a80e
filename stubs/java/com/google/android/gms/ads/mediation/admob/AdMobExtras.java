package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.NetworkExtras;

/**
 * Stand-in for the Mobile Ads SDK's AdMobExtras: extra targeting key/values for AdMob requests.
 */
public final class AdMobExtras implements NetworkExtras {

    public AdMobExtras(Bundle extras) {
    }
}
