/*
 * Contract an ad rule follows: decide whether to show, record a showing, reset.
 */
package com.elrorix.android.ads.rule;

public interface AdRule {

    boolean shouldShowAd();

    void adShown();

    void reset();
}
