package com.google.android.gms.ads.mediation;

/**
 * Stand-in for the Mobile Ads SDK's NetworkExtras: extra parameters for one ad network.
 */
public interface NetworkExtras {
}
