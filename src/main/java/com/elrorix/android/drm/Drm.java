package com.elrorix.android.drm;

import android.content.Context;
import android.net.Uri;

import com.elrorix.android.utils.Logger;

import java.util.List;

import net.elrorix.android.model.LockerRight;

/**
 * Entry point to the playback manager and the device playback checks. No DRM library is part of
 * this build, so the device reports no streaming or download support and playback requests are
 * only logged.
 */
public class Drm {

	private static PlaybackManager sManager;
	private static PlaybackLogic sLogic;

	public static synchronized PlaybackManager manager() {
		if (sManager == null) {
			sManager = new NoDrmManager();
		}
		return sManager;
	}

	public static synchronized PlaybackLogic logic() {
		if (sLogic == null) {
			sLogic = new NoDrmLogic();
		}
		return sLogic;
	}

	private static class NoDrmLogic implements PlaybackLogic {
		private boolean mStreamBlacklisted;
		private boolean mNonWifiBlacklisted;

		@Override
		public boolean isDeviceDownloadCompatible() {
			return false;
		}

		@Override
		public boolean isDeviceStreamingCompatible() {
			return false;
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
			return false;
		}

		@Override
		public boolean isAssetDownloadable(LockerRight right) {
			return false;
		}

		@Override
		public boolean isNativeWv() {
			return false;
		}
	}

	private static class NoDrmManager implements PlaybackManager {
		private WidevinePlayer mPlayer;

		@Override
		public boolean isRooted() {
			return false;
		}

		@Override
		public boolean isInitialized() {
			return false;
		}

		@Override
		public boolean isStreamingMode() {
			return false;
		}

		@Override
		public void initializeDRM(Context context) {
			Logger.d("FlxDrm", "Drm.initializeDRM no DRM in this build");
		}

		@Override
		public void terminateDRM() {
		}

		@Override
		public void registerAssetOnDownloadComplete(LockerRight right) {
		}

		@Override
		public void unregisterLocalAsset(LockerRight right) {
		}

		@Override
		public void registerAllLocalAssets(List<LockerRight> lockerRights) {
		}

		@Override
		public void playMovie(LockerRight right) {
			Logger.w("FlxDrm", "Drm.playMovie no DRM in this build");
		}

		@Override
		public void streamStop(int playPosition) {
		}

		@Override
		public void streamResume() {
		}

		@Override
		public void updatePlaybackPosition(int playPosition) {
		}

		@Override
		public Uri wvResume() {
			return null;
		}

		@Override
		public void wvStop() {
		}

		@Override
		public String getPlaybackTag() {
			return null;
		}

		@Override
		public String getPlaybackTitle() {
			return null;
		}

		@Override
		public void setPlayer(WidevinePlayer player) {
			mPlayer = player;
		}

		@Override
		public WidevinePlayer getPlayer() {
			return mPlayer;
		}
	}
}
