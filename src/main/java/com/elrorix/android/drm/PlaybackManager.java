/*
 * Contract for a playback backend: DRM setup and teardown, registering downloaded assets,
 * starting, stopping and resuming streams, saving position, tracking labels and the attached
 * player; DrmManagerHc implements it for streaming and rejects the download calls.
 */
package com.elrorix.android.drm;

import android.content.Context;
import android.net.Uri;

import java.util.List;

import net.elrorix.android.model.LockerRight;

public interface PlaybackManager {
	boolean isRooted();
	boolean isInitialized();
	boolean isStreamingMode();
	void initializeDRM(Context context);
	void terminateDRM();
	void registerAssetOnDownloadComplete(LockerRight right);
	void unregisterLocalAsset(LockerRight right);
	void registerAllLocalAssets(List<LockerRight> lockerRights);
	void playMovie(LockerRight right);
	void streamStop(int playPosition);
	void streamResume();
	void updatePlaybackPosition(int playPosition);
	Uri wvResume();
	void wvStop();
	String getPlaybackTag();
	String getPlaybackTitle();
	void setPlayer(WidevinePlayer player);
	WidevinePlayer getPlayer();
}
