package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the IMA SDK's AdError: why ads could not be loaded or played.
 */
public class AdError extends Exception {
    public AdError(String message) {
        super(message);
    }
}
