package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/**
 * Stand-in for the IMA SDK's AdDisplayContainer: the player and the view group ads would use.
 */
public class AdDisplayContainer {
    private VideoAdPlayer mPlayer;
    private ViewGroup mAdContainer;

    AdDisplayContainer() {
    }

    public void setPlayer(VideoAdPlayer player) {
        mPlayer = player;
    }

    public void setAdContainer(ViewGroup container) {
        mAdContainer = container;
    }
}
