package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mobile Ads SDK's PublisherAdRequest: the targeting of one request (location,
 * content URL, network extras). Stand-in ads answer every request with no fill.
 */
public final class PublisherAdRequest {
    private final Location mLocation;
    private final String mContentUrl;
    private final List<NetworkExtras> mNetworkExtras;

    private PublisherAdRequest(Builder builder) {
        mLocation = builder.mLocation;
        mContentUrl = builder.mContentUrl;
        mNetworkExtras = new ArrayList<NetworkExtras>(builder.mNetworkExtras);
    }

    public static final class Builder {
        private Location mLocation;
        private String mContentUrl;
        private final List<NetworkExtras> mNetworkExtras = new ArrayList<NetworkExtras>();

        public Builder setLocation(Location location) {
            mLocation = location;
            return this;
        }

        /**
         * The SDK rejects a null, empty or over-512-character URL; this stub accepts any value,
         * null included.
         */
        public Builder setContentUrl(String contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public Builder addNetworkExtras(NetworkExtras networkExtras) {
            mNetworkExtras.add(networkExtras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
