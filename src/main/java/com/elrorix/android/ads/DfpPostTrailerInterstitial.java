/*
 * Adds nothing to DfpInterstitialAd and only gives it a distinct class type.
 */
package com.elrorix.android.ads;

import net.elrorix.android.ads.model.DfpInterstitialAd;

public class DfpPostTrailerInterstitial extends DfpInterstitialAd {
}
