package com.widevine.drmapi.android;

/**
 * Stand-in for the Widevine DRM library's WVEvent (the library is served nowhere): what a DRM
 * event reports.
 */
public enum WVEvent {
    NullEvent, Initialized, InitializeFailed, Terminated, SecureStore, LicenseReceived, LicenseRequestFailed,
    LicenseRemoved, Registered, Unregistered, QueryStatus, EndOfList, Playing, PlayFailed, Stopped
}
