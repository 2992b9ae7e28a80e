package com.widevine.drmapi.android;

/**
 * Stand-in for the Widevine DRM library's WVStatus (the library is served nowhere): the outcome of
 * a DRM call or event.
 */
public enum WVStatus {
    OK, NotInitialized, AlreadyInitialized, CantConnectToMediaServer, BadMedia, CantConnectToDrmServer,
    NotLicensed, LicenseDenied, LostConnection, LicenseExpired, AssetExpired, NotLicensedByRegion,
    LicenseRequestLimitReached, BadURL, FileNotPresent, NotRegistered, AlreadyRegistered, NotPlaying,
    AlreadyPlaying, FileSystemError, AssetDBWasCorrupted, ClockTamperDetected, MandatorySettingAbsent,
    SystemCallError, OutOfMemoryError, TamperDetected, PendingServerNotification, HardwareIDAbsent,
    OutOfRange, HeartbeatError
}
