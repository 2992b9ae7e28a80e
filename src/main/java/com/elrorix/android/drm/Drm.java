package com.elrorix.android.drm;

import android.drm.DrmManagerClient;

import com.elrorix.android.net.DownloadHelper;
import com.elrorix.android.utils.F;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.model.LockerRight;

/**
 * Entry point to the playback manager and the device playback checks. Where the platform's DRM
 * framework plays Widevine ("video/wvm") the streaming-only DrmManagerHc is used, otherwise
 * DrmManager with the Widevine library, which also licenses downloads. The manager is initialized
 * with the application context when it is created.
 */
public class Drm {

	private static final String WIDEVINE_MIME_TYPE = "video/wvm";

	private static PlaybackManager sManager;
	private static PlaybackLogic sLogic;

	public static synchronized PlaybackManager manager() {
		if (sManager == null) {
			sManager = logic().isNativeWv() ? new DrmManagerHc() : new DrmManager();
			sManager.initializeDRM(ElrorixApplication.getContext());
		}
		return sManager;
	}

	public static synchronized PlaybackLogic logic() {
		if (sLogic == null) {
			sLogic = new DeviceLogic(F.IS_NATIVE_HC_DRM_ENABLED && canFrameworkPlayWidevine());
		}
		return sLogic;
	}

	private static boolean canFrameworkPlayWidevine() {
		DrmManagerClient client = new DrmManagerClient(ElrorixApplication.getContext());
		try {
			return client.canHandle("", WIDEVINE_MIME_TYPE);
		} finally {
			client.release();
		}
	}

	/**
	 * Streaming needs the native DRM or the library, which refuses rooted devices; downloads need
	 * the library. An asset plays when its right streams on this device and connection, or when
	 * the library holds a finished download of it.
	 */
	private static class DeviceLogic implements PlaybackLogic {
		private final boolean mNativeWv;
		private boolean mStreamBlacklisted;
		private boolean mNonWifiBlacklisted;

		DeviceLogic(boolean nativeWv) {
			mNativeWv = nativeWv;
		}

		@Override
		public boolean isDeviceDownloadCompatible() {
			return !mNativeWv && !manager().isRooted();
		}

		@Override
		public boolean isDeviceStreamingCompatible() {
			return mNativeWv || !manager().isRooted();
		}

		@Override
		public boolean isDeviceStreamBlacklisted() {
			return mStreamBlacklisted;
		}

		@Override
		public void setDeviceStreamBlacklisted(boolean deviceStreamBlacklisted) {
			mStreamBlacklisted = deviceStreamBlacklisted;
		}

		@Override
		public boolean isDeviceNonWifiStreamBlacklisted() {
			return mNonWifiBlacklisted;
		}

		@Override
		public void setDeviceNonWifiStreamBlacklisted(boolean nonWifiBlacklisted) {
			mNonWifiBlacklisted = nonWifiBlacklisted;
		}

		@Override
		public boolean isAssetPlayable(LockerRight right) {
			boolean streams = right.isStreamingSupported && isDeviceStreamingCompatible() && !mStreamBlacklisted
					&& !(mNonWifiBlacklisted && !ElrorixApplication.isWifi());
			return streams || (isDeviceDownloadCompatible() && DownloadHelper.isDownloaded(right.rightId)
					&& !DownloadHelper.isMovieDownloadInProgress(right.rightId));
		}

		@Override
		public boolean isAssetDownloadable(LockerRight right) {
			return right.isDownloadSupported && isDeviceDownloadCompatible();
		}

		@Override
		public boolean isNativeWv() {
			return mNativeWv;
		}
	}
}
