package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/**
 * Stand-in for the IMA SDK's AdDisplayContainer: the player and the view group ads would use. No
 * ad ever plays (see AdsLoader), so they are not kept.
 */
public class AdDisplayContainer {

    AdDisplayContainer() {
    }

    public void setPlayer(VideoAdPlayer player) {
    }

    public void setAdContainer(ViewGroup container) {
    }
}
