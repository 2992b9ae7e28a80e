/*
 * Declares checks of device download and streaming support, setters for stream blacklist flags,
 * per-right playable and downloadable checks, and a native Widevine query.
 */
package com.elrorix.android.drm;

import net.elrorix.android.model.LockerRight;

public interface PlaybackLogic {
	boolean isDeviceDownloadCompatible();
	boolean isDeviceStreamingCompatible();
	
	boolean isDeviceStreamBlacklisted();
	void setDeviceStreamBlacklisted(boolean deviceStreamBlacklisted);
	
	boolean isDeviceNonWifiStreamBlacklisted();
	void setDeviceNonWifiStreamBlacklisted(boolean nonWifiBlacklisted);
	
	boolean isAssetPlayable(LockerRight right);
	
	boolean isAssetDownloadable(LockerRight right);

	boolean isNativeWv();
}
