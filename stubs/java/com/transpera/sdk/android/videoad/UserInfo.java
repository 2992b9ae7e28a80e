package com.transpera.sdk.android.videoad;

/**
 * Stand-in for the Transpera video ad SDK's UserInfo (the SDK is served nowhere): the targeting
 * values the app fills in.
 */
public class UserInfo {
    public String countryISO;
    public int zip;
}
