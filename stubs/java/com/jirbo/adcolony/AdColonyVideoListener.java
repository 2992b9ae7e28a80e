package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony SDK's AdColonyVideoListener (the SDK is served nowhere): told when a
 * video ad starts and when the ad is over (also when there was none).
 */
public interface AdColonyVideoListener {
    void onAdColonyVideoStarted();

    void onAdColonyVideoFinished();
}
