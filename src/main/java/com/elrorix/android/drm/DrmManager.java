/*
 * Plays locker rights through the Widevine WVPlayback API, either from a finished download or as a
 * server-created stream. playMovie picks the path. Local assets are registered with WVPlayback,
 * and its asynchronous events in DrmEventListener continue the flow (Registered, then a status
 * query, then a license request or playback). Streams start with ProfileDao.streamStart, whose
 * response handler sets credentials and calls wvPlay, which launches WidevinePlayer. The handlers
 * and events share mutable fields such as r, streamId, playbackAssetUri and dialog, so only one
 * asset is in flight at a time. initializeDRM must run before any other WVPlayback call, and
 * registerAllLocalAssets feeds a queue that registerLocalAssetLooper drains one right per
 * completed event.
 */
package com.elrorix.android.drm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.data.AccountFacade;
import com.elrorix.android.net.DownloadHelper;
import com.elrorix.android.utils.ActivityHolder;
import com.elrorix.android.utils.ErrorDialog;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.UrlHelper;
import com.elrorix.android.view.DialogBuilder;
import com.widevine.drmapi.android.WVEvent;
import com.widevine.drmapi.android.WVEventListener;
import com.widevine.drmapi.android.WVPlayback;
import com.widevine.drmapi.android.WVStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.LockerRight;

public class DrmManager implements PlaybackManager {

	/**
	 * getSettings uses index 0 for default credentials, and the proxy form of updateDrmCredentials
	 * uses index 1.
	 */
	private static final String[] PORTAL_KEYS = {
		"warnerbros",
		"CN",
		"IDM",
	};

	/**
	 * Set by initializeDRM and used for resources and for starting the player; playMovie returns
	 * early on the streaming path while it is null.
	 */
	private Context context;

	/**
	 * Boxed so that null means not yet asked; isRooted caches its first answer here.
	 */
	private Boolean isRooted;
	/**
	 * Becomes true only on the Initialized event and is reset by terminateDRM.
	 */
	private boolean isInitialized;
	/**
	 * Set when registerAssetOnDownloadComplete has to initialize first; once set, every later
	 * Initialized event registers r.
	 */
	private boolean isInitializedOnDemand;
	/**
	 * True when playMovie found no finished download; it selects the tracking tag and title, and
	 * whether a playback failure stops the server stream.
	 */
	private boolean isStreamingMode;
	/**
	 * Comes from the stream-start response in proxy mode and is echoed back to ackLicense when
	 * playback starts.
	 */
	private String customData;
	private String captionsUri;
	/**
	 * The current right. playMovie, registerAssetOnDownloadComplete and registerLocalAsset
	 * overwrite it, and responses or events arriving later act on whatever it holds then.
	 */
	private LockerRight r;
	/**
	 * For local playback this equals the registered path, which is how the license and query
	 * events tell a user-requested asset (play it) from a batch registration (do not play it).
	 */
	private String playbackAssetUri;
	private String streamId;
	private int playbackPosition;
	/**
	 * The path last passed to registerAsset; the Registered event queries it, and it is compared
	 * with playbackAssetUri.
	 */
	private String downloadAssetUri;
	
	private WVPlayback wvPlayback;
	/**
	 * The progress dialog from playMovie; every failure path and the success path dismiss it.
	 */
	private ProgressDialog dialog;
	
	/**
	 * Queue of downloaded rights still to register; null means no batch is running.
	 */
	private List<LockerRight> downloadedAssetRights;
	/**
	 * The attached player, which receives mapped failure notices from DrmEventListener.
	 */
	private WidevinePlayer player;

	/**
	 * msg.obj is expected to be the queue id String; the response is only logged.
	 */
	private final Handler endDownloadSuccessHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			String sonicQueueId = (String) msg.obj;
			Logger.d("FlxDrm", "DrmManager.endDownloadSuccessHandler sonicQueueId " + sonicQueueId);
		}
	};

	/**
	 * Handles the map returned by streamStart. In proxy mode the response already holds the DRM
	 * server URL, device id and stream id, so credentials are set and playback starts at once.
	 * Otherwise a second call, uvStreamCreate, must first supply a stream id.
	 */
	private final Handler streamStartSuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
			playbackAssetUri = (String) params.get("fileLocation");
			// The value is unboxed from Integer, so the response must contain playPosition or this
			// line throws.
			playbackPosition = (Integer) params.get("playPosition");
			captionsUri = (String) params.get("closedCaptionFileLocation");

			if (r.isSonicProxyMode()) {
				streamId = (String) params.get("streamId");
				customData = (String) params.get("customData");
				String drmServerUrl = (String) params.get("drmServerUrl");
				String deviceId = (String) params.get("deviceId");
				updateDrmCredentials(drmServerUrl, deviceId, streamId);
				wvPlay(playbackPosition);
			} else {
				ProfileDao.uvStreamCreate(uvStreamCreateSuccessHandler,
						errorHandler, r);
			}
		}
	};
	
	/**
	 * The stream id has to be stored before updateDrmCredentials, because getSettings builds the
	 * license URL from r and streamId.
	 */
	private final Handler uvStreamCreateSuccessHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			streamId = (String) msg.obj;
			updateDrmCredentials();
			wvPlay(playbackPosition);
		}
	};

	private final Handler streamStopSuccessHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			Logger.d("FlxDrm", "DrmManager.streamStopSuccessHandler " + r + " streamId " + streamId);
		}
	};

	/**
	 * Refreshes the asset URI and proxy credentials for a resumed proxy stream. Unlike the start
	 * handler, it neither reads a position nor calls wvPlay.
	 */
	private final Handler streamResumeSuccessHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
			playbackAssetUri = (String) params.get("fileLocation");
			streamId = (String) params.get("streamId");
			customData = (String) params.get("customData");
			String drmServerUrl = (String) params.get("drmServerUrl");
			String deviceId = (String) params.get("deviceId");
			updateDrmCredentials(drmServerUrl, deviceId, streamId);
		}
	};

	private final Handler uvStreamDeleteSuccessHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			Logger.d("FlxDrm", "DrmManager.uvStreamDeleteSuccessHandler " + r + " streamId " + streamId);
		}
	};

	/**
	 * Only the new stream id is stored; credentials are not rebuilt here.
	 */
	private final Handler uvStreamResumeSuccessHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			streamId = (String) msg.obj;
			Logger.d("FlxDrm", "DrmManager.uvStreamResumeSuccessHandler " + r + " streamId " + streamId);
		}
	};

	private final Handler updatePlaybackPositionSuccessHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			Logger.d("FlxDrm", "DrmManager.updatePlaybackPositionSuccessHandler");
		}
	};

	private final Handler trackLicenseSuccessHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			Logger.d("FlxDrm", "DrmManager.trackLicenseSuccessHandler: streamId " + streamId);
		}
	};

	private final Handler ackLicenseSuccessHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			Logger.d("FlxDrm", "DrmManager.ackLicenseSuccessHandler: customData " + customData);
		}
	};

	/**
	 * Passed to background calls (stop, resume, position, license tracking) so their failures are
	 * logged without any UI.
	 */
	private final Handler silentErrorHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			Logger.d("FlxDrm", "DrmManager.silentErrorHandler: " + msg);
		}
	};

	/**
	 * Error path for user-started calls: it tracks the failure, sends an insight event, closes the
	 * progress dialog and shows an error dialog.
	 */
	private final Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
	        final Activity topActivity = ActivityHolder.instance().getTopLevelActivity();
	        if (topActivity == null || topActivity.isFinishing()) {
	            // activity not found, do nothing.
	            return;
	        }

			trackPlaybackEvent("api_error");
			ConvivaHelper.sendInsightEvent("playback-error", r.assetId, r.getTitle(), "api_error", r.isSonicProxyMode());
			Logger.d("FlxDrm", "DrmManager.errorHandler: " + msg);

			// Dismiss is guarded because the dialog's activity may already be gone, and dismissing
			// a detached dialog can throw.
			if (dialog != null) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Payloads other than DaoException are only logged and tracked.
			if (msg.obj instanceof DaoException) {
				ErrorDialog.handleException(
						(DaoException) msg.obj,
						ActivityHolder.instance().getTopLevelActivity(),
						0
						);
			}
		}
	};

	/**
	 * Does nothing more than store the context once wvPlayback exists. The rooted check runs after
	 * the WVPlayback object is built because isRooted asks that object. On a rooted device
	 * initialize is never called, so Initialized never arrives and isInitialized stays false.
	 */
	@Override
	public void initializeDRM(final Context context) {
		this.context = context;
		if (wvPlayback == null) {
			wvPlayback = new WVPlayback();

			if (isRooted()) {
				Logger.d("FlxDrm", "WVPlayback.initialize failed on rooted device");
				return;
			}

			// Initialization is asynchronous; it completes through the Initialized event in
			// DrmEventListener. When r is null, getSettings sends an empty DRM server.
			WVStatus wvStatus = wvPlayback.initialize(this.context, getSettings(), new DrmEventListener());
			Logger.d("FlxDrm", "WVPlayback.initialize: " + statusToString(wvStatus));
		}
	}

	/**
	 * Clearing wvPlayback lets the next initializeDRM build a fresh instance; the cached isRooted
	 * answer is kept.
	 */
	@Override
	public void terminateDRM() {
		if (wvPlayback != null) {
			WVStatus wvStatus = wvPlayback.terminate();
			Logger.d("FlxDrm", "WVPlayback.terminate: " + statusToString(wvStatus));
			wvPlayback = null;
			isInitialized = false;
		}
	}

	/**
	 * The first answer is kept for the object's lifetime, including the false returned when
	 * wvPlayback does not yet exist.
	 */
	@Override
	public boolean isRooted() {
		if (isRooted == null) {
			isRooted = (wvPlayback == null) ? false : wvPlayback.isRooted();
		}
		return isRooted;
	}

	@Override
	public boolean isInitialized() {
		return isInitialized;
	}

	@Override
	public boolean isStreamingMode() {
		return isStreamingMode;
	}

	/**
	 * Default (non-proxy) credentials: a license URL built from r and streamId (streamId may be
	 * null for downloads), the first portal key and an empty asset root key.
	 */
	private HashMap<String, Object> getSettings() {
		HashMap<String, Object> wvSettings = new HashMap<String, Object>();
		wvSettings.put("WVDRMServer", (r == null) ?
				"" :
				ApiBuilder.widevineLicense(r, streamId));
		wvSettings.put("WVPortalKey", PORTAL_KEYS[0]);
		wvSettings.put("WVAssetRootKey", "");
		return wvSettings;
	}

	/**
	 * Requires wvPlayback to be non-null; the logged URL is fixed text, not the value sent.
	 */
	private void updateDrmCredentials() {		
		HashMap<String, Object> wvSettings = getSettings();
		wvPlayback.setCredentials(wvSettings);
		Logger.d("FlxDrm", "DrmManager.updateDrmCredentials: proxy URL " + "https://...");
	}

	/**
	 * Proxy credentials use the second portal key and a device id. The stream id is added only
	 * when non-null, because registerLocalAsset passes null for downloaded copies.
	 */
	private void updateDrmCredentials(final String proxyUrl, final String deviceId, final String streamId) {
		Logger.d("FlxDrm", "DrmManager.updateDrmCredentials: proxy URL " + proxyUrl);
		HashMap<String, Object> wvSettings = new HashMap<String, Object>();
		wvSettings.put("WVDRMServer", proxyUrl);
		wvSettings.put("WVPortalKey", PORTAL_KEYS[1]);
		wvSettings.put("WVAssetRootKey", "");
		wvSettings.put("WVDeviceIDKey", deviceId);
		if (streamId != null) {
			wvSettings.put("WVStreamIDKey", streamId);
		}
		wvPlayback.setCredentials(wvSettings);
	}

	/**
	 * If WVPlayback is not initialized yet, this starts initialization and leaves registration to
	 * the Initialized event through isInitializedOnDemand; otherwise it registers right away. It
	 * then reports the end of the download once. The stored queue id is cleared and saved before
	 * endDownload is sent, so a repeated call finds an empty id and sends nothing. No report is
	 * sent without a signed-in social user.
	 */
	@Override
	public void registerAssetOnDownloadComplete(final LockerRight r) {
		this.r = r;
		if (!isInitialized) {
			isInitializedOnDemand = true;
			initializeDRM(ElrorixApplication.getContext());
		} else {
			registerLocalAsset(r);
		}
		
		DownloadRight right = new DownloadRight(r.rightId);
		String downloadQueueId = right.getQueueId();
		if (!"".equals(downloadQueueId) &&
				AccountFacade.getSocialUser() != null) {
			right.setQueueId("");
			right.save();
			ProfileDao.endDownload(endDownloadSuccessHandler,
					silentErrorHandler,
					r.rightId,
					downloadQueueId);
		}
	}

	/**
	 * Registers a downloaded file with WVPlayback. The Registered event continues with a status
	 * query. If the file is missing, the dialog is closed and the batch queue moves on.
	 */
	private void registerLocalAsset(final LockerRight r) {
		String localUri = DownloadHelper.findDownloadedMovie(r.rightId);
		if (localUri != null) {
			if (localUri.startsWith("file://")) {
				localUri = localUri.substring(7);
			}
			this.r = r;
			isStreamingMode = false;
			DownloadRight right = new DownloadRight(r.rightId);
			String proxyUrl = right.getLicenseProxy();
			// An empty stored license proxy means the right was downloaded without a proxy, so the
			// default credentials apply.
			if ("".equals(proxyUrl)) {
				updateDrmCredentials();
			} else {
				// Marks r itself, so later events and stream calls treat this right as proxy mode.
				r.setSonicProxyMode();
				String deviceId = right.getDeviceId();
				updateDrmCredentials(proxyUrl, deviceId, null);
			}
			Logger.d("FlxDrm", "DrmManager.registerLocalAsset " + r);
			wvRegister(localUri);
		} else {
			Logger.w("FlxDrm", "DrmManager.registerLocalAsset cannot find " + r);
			if (dialog != null) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			registerLocalAssetLooper();
		}
	}

	/**
	 * Only stops the license and query events from starting playback; the WVPlayback registration
	 * is left in place.
	 */
	@Override
	public void unregisterLocalAsset(final LockerRight right) {
		playbackAssetUri = null;
	}

	/**
	 * Decides between local and streamed playback. For example, downloaded while online shows the
	 * dialog and plays locally; downloaded while offline plays locally without a dialog; not
	 * downloaded shows the dialog and streams.
	 */
	@Override
	public void playMovie(final LockerRight r) {
		this.r = r;
		Logger.d("FlxDrm", "DrmManager.playMovie " + this.r);

		String localUri = DownloadHelper.findDownloadedMovie(this.r.rightId);
		if (localUri != null && localUri.startsWith("file://")) {
			localUri = localUri.substring(7);
		}
		// A file still being downloaded counts as not downloaded, so it is streamed.
		final boolean isAssetDownloaded = (localUri != null &&
				!DownloadHelper.isMovieDownloadInProgress(this.r.rightId));

		boolean isStreamResume = (!isAssetDownloaded || ElrorixApplication.isConnected());
		if (isStreamResume) {
			// Returning here skips tracking and playback entirely, because the dialog needs the
			// context's resources.
			if (context == null) {
				return;
			}
			String loadingLabel = context.getResources().getString(R.string.initializing);
	        final Activity topActivity = ActivityHolder.instance().getTopLevelActivity();
	        if (topActivity != null && !topActivity.isFinishing()) {
	            dialog = new ProgressDialog(topActivity);
				dialog.setMessage(loadingLabel);
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
	        }
		}
		// Set before trackPlayback so the page tag and title match the chosen path.
		isStreamingMode = !isAssetDownloaded;
		trackPlayback();


		if (isAssetDownloaded) {
			// play the downloaded copy
			playbackAssetUri = localUri;
			registerLocalAsset(this.r);
		} else {
			trackPlaybackEvent("stream_create");
			// Requests "high" quality on Wi-Fi and "low" otherwise; the result arrives in
			// streamStartSuccessHandler or errorHandler.
			ProfileDao.streamStart(streamStartSuccessHandler,
					errorHandler,
					r,
					ElrorixApplication.isWifi() ?
							"high" :
							"low");
		}
	}

	/**
	 * A negative position sends null instead of a number; wvPlay uses -1 when playback fails.
	 * Non-proxy streams also delete the server stream created by uvStreamCreate.
	 */
	@Override
	public void streamStop(final int playbackPosition) {
		Logger.d("FlxDrm", "DrmManager.streamStop");
		trackPlaybackEvent("stream_delete");
		ProfileDao.streamStop(streamStopSuccessHandler,
				silentErrorHandler,
				r,
				streamId,
				(playbackPosition >= 0) ? Integer.toString(playbackPosition) : null);
		if (!r.isSonicProxyMode()) {
			ProfileDao.uvStreamDelete(uvStreamDeleteSuccessHandler,
					silentErrorHandler,
					streamId);
		}
	}

	/**
	 * Proxy rights start a new stream and refresh the URI and credentials; others only fetch a new
	 * stream id. Both fail silently.
	 */
	@Override
	public void streamResume() {
		Logger.d("FlxDrm", "DrmManager.streamResume");
		trackPlaybackEvent("stream_resume");
		if (r.isSonicProxyMode()) {
			ProfileDao.streamStart(streamResumeSuccessHandler,
					silentErrorHandler,
					r,
					ElrorixApplication.isWifi() ?
							"high" :
							"low");
		} else {
			ProfileDao.uvStreamCreate(uvStreamResumeSuccessHandler,
					silentErrorHandler,
					r);
		}
	}

	@Override
	public void updatePlaybackPosition(int playbackPosition) {
		Logger.d("FlxDrm", "DrmManager.updatePlaybackPosition");
		ProfileDao.updatePlaybackPosition(updatePlaybackPositionSuccessHandler,
				silentErrorHandler,
				r,
				Integer.toString(playbackPosition));
	}

	/**
	 * downloadAssetUri is recorded for the Registered event, which queries this same path.
	 */
	protected void wvRegister(final String assetUri) {
		WVStatus wvStatus = wvPlayback.registerAsset(assetUri);
		Logger.d("FlxDrm", "WVPlayback.registerAsset: " + assetUri + " " + statusToString(wvStatus));
		downloadAssetUri = assetUri;
	}

	protected void wvUnregister(final String assetUri) {
		WVStatus wvStatus = wvPlayback.unregisterAsset(assetUri);
		Logger.d("FlxDrm", "WVPlayback.unregisterAsset: " + assetUri + " " + statusToString(wvStatus));
	}

	/**
	 * The status arrives later as a QueryStatus event.
	 */
	protected void wvQuery(final String assetUri) {
		WVStatus wvStatus = wvPlayback.queryAssetStatus(assetUri);
		Logger.d("FlxDrm", "WVPlayback.queryAssetStatus: " + assetUri + " " + statusToString(wvStatus));
	}

	/**
	 * The outcome arrives later as a LicenseReceived or LicenseRequestFailed event.
	 */
	protected void wvRequestLicense(final String assetUri) {
		WVStatus wvStatus = wvPlayback.requestLicense(assetUri);
		Logger.d("FlxDrm", "WVPlayback.requestLicense: " + assetUri + " " + statusToString(wvStatus));
	}

	/**
	 * Every failure (no WVPlayback, an empty URI, or play returning null) closes the dialog and,
	 * when streaming, stops the server stream without a position. On success, the local URI from
	 * play is passed to WidevinePlayer with the right's details as extras.
	 */
	protected void wvPlay(final int playbackPosition) {
		if ((wvPlayback == null) ||
				(playbackAssetUri == null) ||
				(playbackAssetUri.length() == 0)) {
			if (dialog != null) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (isStreamingMode) {
				streamStop(-1);
			}
		} else {

			String localUri = wvPlayback.play(playbackAssetUri);
			if (localUri == null) {
				if (dialog != null) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (isStreamingMode) {
					streamStop(-1);
				}

			} else {
				Logger.d("FlxDrm", "WVPlayback.play: " + localUri);
				if (dialog != null) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(localUri), "video/*");
				// Needed because the stored context may not be an activity, such as the
				// application context used by registerAssetOnDownloadComplete.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("KEY_ASSET_URI", playbackAssetUri);
				i.putExtra("KEY_ASSET_ID", r.assetId);
				i.putExtra("KEY_RIGHT_ID", r.rightId);
				i.putExtra("KEY_TITLE", r.getTitle());
				i.putExtra("KEY_IS_SONIC_PROXY_MODE", r.isSonicProxyMode());
				i.putExtra("KEY_IS_EPISODE", r.isEpisode());
				i.putExtra("KEY_IS_RENTAL", r.isRental);
				// The license and query events pass -1, while streams pass the position from the
				// server.
				i.putExtra("KEY_PLAY_POSITION", playbackPosition);
				i.putExtra("KEY_CAPTIONS_URI", captionsUri);
				i.setClass(this.context, WidevinePlayer.class);
				context.startActivity(i);
			}
		}
	}

	/**
	 * Plays the current asset again and returns its local Uri, or null when WVPlayback, the asset
	 * or the play result is missing; it shows no dialog and starts no activity.
	 */
	@Override
	public Uri wvResume() {
		Uri uri = null;
		if ((wvPlayback != null) && (playbackAssetUri != null)) {
			String localUri = wvPlayback.play(playbackAssetUri);
			if (localUri != null) {
				Logger.d("FlxDrm", "WVPlayback.play: " + localUri);
				uri = Uri.parse(localUri);
			}
		}

		return uri;
	}

	@Override
	public void wvStop() {
		if (wvPlayback != null) {
			WVStatus wvStatus = wvPlayback.stop();
			Logger.d("FlxDrm", "WVPlayback.stop: " + statusToString(wvStatus));
		}
	}

	/**
	 * Receives every WVPlayback callback. Any non-OK status is first mapped and sent to the
	 * attached player, then tracked; after that the event type is dispatched. Every path returns
	 * WVStatus.OK.
	 */
	private class DrmEventListener implements WVEventListener {
		@Override
		public WVStatus onEvent(WVEvent eventType, HashMap<String, Object> keyValuePairs) {
			logEvent(eventType, keyValuePairs);

			WVStatus status = null;
			if (keyValuePairs.containsKey("WVStatusKey")) {
				status = (WVStatus) keyValuePairs.get("WVStatusKey");
				if (status != WVStatus.OK) {
					// check if callback player failed to play.
					if (player != null) {
						// WVStatus is not OK, notify player.
						WidevinePlayer.PlaybackError playbackError;
						// LostConnection maps to NETWORK, NotLicensed to LICENSE and
						// TamperDetected to SECURITY; every other status maps to UNKNOWN.
						if (status == WVStatus.LostConnection) {
							playbackError = WidevinePlayer.PlaybackError.NETWORK;
						} else if (status == WVStatus.NotLicensed) {
							playbackError = WidevinePlayer.PlaybackError.LICENSE;
						} else if (status == WVStatus.TamperDetected) {
							playbackError = WidevinePlayer.PlaybackError.SECURITY;
						} else {
							playbackError = WidevinePlayer.PlaybackError.UNKNOWN;
						}

						// For example, "NotLicensed" followed by the library's error text when
						// WVErrorKey is present.
						StringBuilder sb = new StringBuilder();
						sb.append(status.toString());
						if (keyValuePairs.containsKey("WVErrorKey")) {
							sb.append(" ").append((String) keyValuePairs.get("WVErrorKey"));
						}

						player.notifyPlaybackFailure(playbackError, sb.toString());
					}
					
					// tracking
					StringBuilder sb = new StringBuilder();
					sb.append("WVStatus: ").append(status.toString());
					if (keyValuePairs.containsKey("WVErrorKey")) {
						sb.append(", WVError: ").append((String) keyValuePairs.get("WVErrorKey"));
					}
					trackPlaybackEvent(sb.toString());
				}
			}

			switch (eventType) {
				case Initialized:
					// Registers r when initialization was started on demand by a completed
					// download.
					isInitialized = true;
					if (isInitializedOnDemand) {
						registerLocalAsset(r);
					}
					return WVStatus.OK;
				case EndOfList:
					if (dialog != null) {
						try {
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return WVStatus.OK;
				case Playing:
					// Only streamed proxy playback reports the license as used and acknowledges it
					// with the stored customData.
					if (r.isSonicProxyMode() && isStreamingMode) {
						ProfileDao.trackLicense(trackLicenseSuccessHandler,
								silentErrorHandler,
								r,
								streamId,
								true);
						ProfileDao.ackLicense(ackLicenseSuccessHandler,
								silentErrorHandler,
								customData);
					}
					return WVStatus.OK;
				case Stopped:
					return WVStatus.OK;
				case Terminated:
					return WVStatus.OK;
				case NullEvent:
					return WVStatus.OK;
				case InitializeFailed:
					return WVStatus.OK;
				case SecureStore:
					return WVStatus.OK;
				// A license is now held. If this asset is the one the user asked to play, captions
				// are located and playback starts; either way the batch queue advances.
				case LicenseReceived:
					ConvivaHelper.sendInsightEvent("download-drm-success", r.assetId, r.getTitle(), null, r.isSonicProxyMode());
					if (r.isSonicProxyMode() &&
							AccountFacade.getSocialUser() != null) {
						ProfileDao.trackLicense(trackLicenseSuccessHandler,
								silentErrorHandler,
								r,
								null,
								true);
					}
					if ((playbackAssetUri != null) &&
							playbackAssetUri.equals(downloadAssetUri)) {
						captionsUri = DownloadHelper.findDownloadCaptionsFile(r.rightId);
						wvPlay(-1);
					}
					registerLocalAssetLooper();
					break;
				// Reports the failure and closes the dialog, then moves the batch on without
				// playing.
				case LicenseRequestFailed:
					ConvivaHelper.sendInsightEvent("download-drm-failure", r.assetId, r.getTitle(), null, r.isSonicProxyMode());
					if (r.isSonicProxyMode() &&
							AccountFacade.getSocialUser() != null) {
						ProfileDao.trackLicense(trackLicenseSuccessHandler,
								silentErrorHandler,
								r,
								null,
								false);
					}
					if (dialog != null) {
						try {
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					registerLocalAssetLooper();
					break;
				case Registered:
					// Continues the local flow by querying the path that was just registered.
					wvQuery(downloadAssetUri);
					break;
				case QueryStatus:
					// An OK query means a usable license is already stored, so this follows the
					// same steps as LicenseReceived.
					if (status == WVStatus.OK) {
						if ((playbackAssetUri != null) &&
								playbackAssetUri.equals(downloadAssetUri)) {
							captionsUri = DownloadHelper.findDownloadCaptionsFile(r.rightId);
							wvPlay(-1);
						}
						registerLocalAssetLooper();
					} else {
						// With a connection a license is requested and the flow resumes at the
						// license events; offline, a not-licensed error is shown and the batch
						// moves on.
						if (ElrorixApplication.isConnected()) {
							wvRequestLicense(downloadAssetUri);
						} else {
							if (dialog != null) {
								try {
									dialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							String error = context.getResources().getString(R.string.wv_notlicensed_error);
							// Sending through errorHandler reuses its dialog handling; the
							// DaoException payload is what makes it show an error dialog.
							errorHandler.sendMessage(Message.obtain(null, 0, DaoException.create(DaoException.Type.NOT_LICENSED, error)));
							registerLocalAssetLooper();
						}
					}
					break;
				case PlayFailed:
					// Proxy rights denied a license report the failure with the stream id.
					// NotInitialized is handled for every right, proxy or not, because the else
					// branch checks only the status.
					if (r.isSonicProxyMode() &&
							status == WVStatus.NotLicensed) {
						ProfileDao.trackLicense(trackLicenseSuccessHandler,
								silentErrorHandler,
								r,
								streamId,
								false);
					} else if (status == WVStatus.NotInitialized) {
						// some devices such as those rooted with superuser can't play streaming content
						final Activity topActivity = ActivityHolder.instance().getTopLevelActivity();
						if (topActivity != null && !topActivity.isFinishing()) {
							DialogBuilder.showStreamUnsupportedOnRootedDevices(topActivity);
						}
						ConvivaHelper.sendInsightEvent("playback-error", r.assetId, r.getTitle(), status.toString(), r.isSonicProxyMode());
					}
					break;
				case Unregistered:
					break;
				default:
					break;
			}
			
			return WVStatus.OK;
		}
	}

	/**
	 * Logs the event text between separator lines.
	 */
	private void logEvent(WVEvent eventType, HashMap<String, Object> keyValuePairs) {
		Logger.d("FlxDrm", "====================================");
		Logger.d("FlxDrm", eventToString(eventType, keyValuePairs));
		Logger.d("FlxDrm", "====================================");
	}

	/**
	 * Builds a multi-line description: one line naming the event, then one line for each known key
	 * present. Each value is cast to the type its key is expected to carry, so a value of another
	 * type throws here.
	 */
	private String eventToString(WVEvent eventType, HashMap<String, Object> keyValuePairs) {
		String eventString = "";
		switch (eventType) {
			case Initialized:
				eventString += "onEvent: Initialized\n";
				break;
			case EndOfList:
				eventString += "onEvent: EndOfList\n";
				break;
			case Playing:
				eventString += "onEvent: Playing\n";
				break;
			case NullEvent:
				eventString += "onEvent: NullEvent\n";
				break;
			case Stopped:
				eventString += "onEvent: Stopped\n";
				break;
			case InitializeFailed:
				eventString += "onEvent: InitializeFailed\n";
				break;
			case Terminated:
				eventString += "onEvent: Terminated\n";
				break;
			case SecureStore:
				eventString += "onEvent: SecureStore\n";
				break;
			case LicenseReceived:
				eventString += "onEvent: LicenseReceived\n";
				break;
			case LicenseRequestFailed:
				eventString += "onEvent: LicenseRequestFailed\n";
				break;
			case LicenseRemoved:
				eventString += "onEvent: LicenseRemoved\n";
				break;
			case Registered:
				eventString += "onEvent: Registered\n";
				break;
			case QueryStatus:
				eventString += "onEvent: QueryStatus\n";
				break;
			case PlayFailed:
				eventString += "onEvent: PlayFailed\n";
				break;
			case Unregistered:
				eventString += "onEvent: Unregistered\n";
				break;
			default:
				eventString += "onEvent: Error UNKNOWN\n";
				break;
		}

		if (keyValuePairs.containsKey("WVLicenseDurationRemainingKey")) {
			eventString += "WVLicenseDurationRemaining: " +
					(Long) keyValuePairs.get("WVLicenseDurationRemainingKey") + "\n";
		}
		if (keyValuePairs.containsKey("WVPurchaseDurationRemainingKey")) {
			eventString += "WVPurchaseDurationRemaining: " +
					(Long) keyValuePairs.get("WVPurchaseDurationRemainingKey") + "\n";
		}
		if (keyValuePairs.containsKey("WVPlaybackElapsedTimeKey")) {
			eventString += "WVPlaybackElapsedTimeKey: " +
					(Long) keyValuePairs.get("WVPlaybackElapsedTimeKey") + "\n";
		}
		if (keyValuePairs.containsKey("WVAssetPathKey")) {
			eventString += "WVAssetPathKey: " +
					(String) keyValuePairs.get("WVAssetPathKey") + "\n";
		}
		if (keyValuePairs.containsKey("WVLicenseTypeKey")) {
			eventString += "WVLicenseTypeKey: " +
					(Integer) keyValuePairs.get("WVLicenseTypeKey") + "\n";
		}
		if (keyValuePairs.containsKey("WVIsEncryptedKey")) {
			// Unboxing means a null value for this key would throw.
			if (((Boolean) keyValuePairs.get("WVIsEncryptedKey")) == true) {
				eventString += "WVIsEncryptedKey: True\n";
			} else {
				eventString += "WVIsEncryptedKey: False\n";
			}
		}
		if (keyValuePairs.containsKey("WVStatusKey")) {
			WVStatus wvStatus = (WVStatus) keyValuePairs.get("WVStatusKey");
			switch (wvStatus) {
				case OK:
					eventString += "WVStatusKey: OK\n";
					break;
				case NotInitialized:
					eventString += "WVStatusKey: NotInitialized\n";
					break;
				case AlreadyInitialized:
					eventString += "WVStatusKey: AlreadyInitialized\n";
					break;
				case CantConnectToMediaServer:
					eventString += "WVStatusKey: CantConnectToMediaServer\n";
					break;
				case BadMedia:
					eventString += "WVStatusKey: BadMedia\n";
					break;
				case CantConnectToDrmServer:
					eventString += "WVStatusKey: CantConnectToDrmServer\n";
					break;
				case NotLicensed:
					eventString += "WVStatusKey: NotLicensed\n";
					break;
				case LicenseDenied:
					eventString += "WVStatusKey: LicenseDenied\n";
					break;
				case LostConnection:
					eventString += "WVStatusKey: LostConnection\n";
					break;
				case LicenseExpired:
					eventString += "WVStatusKey: LicenseExpired\n";
					break;
				case AssetExpired:
					eventString += "WVStatusKey: AssetExpired\n";
					break;
				case NotLicensedByRegion:
					eventString += "WVStatusKey: NotLicensedByRegion\n";
					break;
				case LicenseRequestLimitReached:
					eventString += "WVStatusKey: EntitlenentRequestLimitReached\n";
					break;
				case BadURL:
					eventString += "WVStatusKey: BadURL\n";
					break;
				case FileNotPresent:
					eventString += "WVStatusKey: FileNotPresent\n";
					break;
				case NotRegistered:
					eventString += "WVStatusKey: NotRegistered\n";
					break;
				case AlreadyRegistered:
					eventString += "WVStatusKey: AlreadyRegistered\n";
					break;
				case NotPlaying:
					eventString += "WVStatusKey: NotPlaying\n";
					break;
				case AlreadyPlaying:
					eventString += "WVStatusKey: AlreadyPlaying\n";
					break;
				case FileSystemError:
					eventString += "WVStatusKey: FileSystemError\n";
					break;
				case AssetDBWasCorrupted:
					eventString += "WVStatusKey: AssetDBWasCorrupted\n";
					break;
				case MandatorySettingAbsent:
					eventString += "WVStatusKey: MandatorySettingAbsent\n";
					break;
				case SystemCallError:
					eventString += "WVStatusKey: SystemCallError\n";
					break;
				case OutOfMemoryError:
					eventString += "WVStatusKey: OutOfMemoryError\n";
					break;
				case TamperDetected:
					eventString += "WVStatusKey: TamperDetected\n";
					break;
				case PendingServerNotification:
					eventString += "WVStatus: PendingServerNotification\n";
					break;
				case HardwareIDAbsent:
					eventString += "WVStatus: HardwareIDAbsent\n";
					break;
				case OutOfRange:
					eventString += "WVStatus: OutOfRange\n";
					break;
				case HeartbeatError:
					eventString += "WVStatus: HeartbeatError\n";
					break;
				default:
					eventString += "WVStatusKey: Unknown Error\n";
					break;
			}
		}
		if (keyValuePairs.containsKey("WVVersionKey")) {
			eventString += "WVVersionKey: " +
					(String) keyValuePairs.get("WVVersionKey") + "\n";
		}
		if (keyValuePairs.containsKey("WVAssetTypeKey")) {
			eventString += "WVAssetTypeKey: " +
					(Integer) keyValuePairs.get("WVAssetTypeKey") + "\n";
		}
		if (keyValuePairs.containsKey("WVSystemIDKey")) {
			eventString += "WVSystemIDKey: " +
					(Long) keyValuePairs.get("WVSystemIDKey") + "\n";
		}
		if (keyValuePairs.containsKey("WVAssetIDKey")) {
			eventString += "WVAssetIDKey: " +
					(Long) keyValuePairs.get("WVAssetIDKey") + "\n";
		}
		if (keyValuePairs.containsKey("WVKeyIDKey")) {
			eventString += "WVKeyID: " +
					(Long) keyValuePairs.get("WVKeyIDKey") + "\n";
		}
		if (keyValuePairs.containsKey("WVErrorKey")) {
			eventString += "WVErrorKey: " +
					(String) keyValuePairs.get("WVErrorKey") + "\n";
		}

		return eventString;
	}

	/**
	 * Returns "Unknown" for statuses not listed. Because it switches on an enum, the status must
	 * be non-null.
	 */
	private String statusToString(WVStatus status) {
		String statusString = "Unknown";
		switch (status) {
			case OK:
				statusString = "WVStatus.OK";
				break;
			case NotInitialized:
				statusString = "WVStatus.NotInitialized";
				break;
			case AlreadyInitialized:
				statusString = "WVStatus.AlreadyInitialized";
				break;
			case CantConnectToMediaServer:
				statusString = "WVStatus.CantConnectToMediaServer";
				break;
			case BadMedia:
				statusString = "WVStatus.BadMedia";
				break;
			case CantConnectToDrmServer:
				statusString = "WVStatus.CantConnectToDrmServer";
				break;
			case NotLicensed:
				statusString = "WVStatus.NotLicensed";
				break;
			case LicenseDenied:
				statusString = "WVStatus.LicenseDenied";
				break;
			case LostConnection:
				statusString = "WVStatus.LostConnection";
				break;
			case LicenseExpired:
				statusString = "WVStatus.LicenseExpired";
				break;
			case AssetExpired:
				statusString = "WVStatus.AssetExpired";
				break;
			case NotLicensedByRegion:
				statusString = "WVStatus.NotLicensedByRegion";
				break;
			case LicenseRequestLimitReached:
				statusString = "WVStatus.LicenseRequestLimitReached";
				break;
			case BadURL:
				statusString = "WVStatus.BadURL";
				break;
			case FileNotPresent:
				statusString = "WVStatus.FileNotPresent";
				break;
			case NotRegistered:
				statusString = "WVStatus.NotRegistered";
				break;
			case AlreadyRegistered:
				statusString = "WVStatus.AlreadyRegistered";
				break;
			case NotPlaying:
				statusString = "WVStatus.NotPlaying";
				break;
			case AlreadyPlaying:
				statusString = "WVStatus.AlreadyPlaying";
				break;
			case FileSystemError:
				statusString = "WVStatus.FileSystemError";
				break;
			case AssetDBWasCorrupted:
				statusString = "WVStatus.AssetDBWasCorrupted";
				break;
			case MandatorySettingAbsent:
				statusString = "WVStatus.MandatorySettingAbsent";
				break;
			case SystemCallError:
				statusString = "WVStatus.SystemCallError";
				break;
			case OutOfMemoryError:
				statusString = "WVStatus.OutOfMemoryError";
				break;
			case TamperDetected:
				statusString = "WVStatus.TamperDetected";
				break;
			case PendingServerNotification:
				statusString = "WVStatus.PendingServerNotification";
				break;
			case HardwareIDAbsent:
				statusString = "WVStatus.HardwareIDAbsent";
				break;
			case OutOfRange:
				statusString = "WVStatus.OutOfRange";
				break;
			case HeartbeatError:
				statusString = "WVStatus.HeartbeatError";
				break;
			case ClockTamperDetected:
				statusString = "WVStatus.ClockTamperDetected";
				break;
		}
		return statusString;
	}

	/**
	 * Records a page view with the tag and title for the current mode.
	 */
	private void trackPlayback() {
		Trackers.instance().track(
				getPlaybackTag(),
				getPlaybackTitle());
	}

	/**
	 * Sends an event under the current tag and title with the fixed "Streaming" string, the
	 * URL-encoded device model, the given action and a value of 0.
	 */
	private void trackPlaybackEvent(String action) {
		Trackers.instance().trackEvent(
				getPlaybackTag(),
				getPlaybackTitle(),
				"Streaming",
				UrlHelper.urlEncode(Build.MODEL),
				action,
				0);
	}

	@Override
	public String getPlaybackTag() {
		return isStreamingMode ? "/movie/play/streaming" : "/movie/play/offline";
	}

	@Override
	public String getPlaybackTitle() {
		// With no current right the concatenation yields text such as "Movie Play Offline - null".
		return (isStreamingMode ? "Movie Play Streaming - " : "Movie Play Offline - ") + ((r != null) ? r.getTitle() : null);
	}

	@Override
	public void setPlayer(WidevinePlayer player) {
		this.player = player;
	}

	@Override
	public WidevinePlayer getPlayer() {
		return player;
	}

	/**
	 * Replaces any earlier queue with the movies and episodes that are fully downloaded, then
	 * registers the first one. Each registration advances the queue when its license or query
	 * outcome arrives, or at once when the file is missing.
	 */
	@Override
	public void registerAllLocalAssets(List<LockerRight> rights) {
		Logger.i("FlxDrm", "DrmManager.registerAllLocalAssets");
		downloadedAssetRights = new ArrayList<LockerRight>();
		for (LockerRight right : rights) {
			if ((right.isMovie() || right.isEpisode()) &&
					isMovieOrEpisodeDownloaded(right)) {
				Logger.i("FlxDrm", "DrmManager.registerAllLocalAssets found downloaded asset " + right);
				downloadedAssetRights.add(right);
			}
		}

		registerLocalAssetLooper();
	}

	/**
	 * A right still downloading does not count, even if part of its file exists.
	 */
	private static boolean isMovieOrEpisodeDownloaded(LockerRight right) {
		return (!DownloadHelper.isMovieDownloadInProgress(right.rightId) &&
				DownloadHelper.isDownloaded(right.rightId));
	}
	
	/**
	 * Registers the next queued right. With two queued rights A and B, A is registered first; A's
	 * QueryStatus or license event registers B; B's event finds the list empty and sets it to
	 * null. Calls made by a single playMovie, with no batch running, reach the null branch and
	 * only log.
	 */
	private void registerLocalAssetLooper() {
		if ((downloadedAssetRights != null) &&
				(downloadedAssetRights.size() > 0)) {
			LockerRight right = downloadedAssetRights.remove(0);
			Logger.i("FlxDrm", "DrmManager.registerLocalAssetLooper registering " + right);
			// Cleared so that finishing this background registration does not start playback.
			playbackAssetUri = null;
			registerLocalAsset(right);
		} else if (downloadedAssetRights == null) {
			Logger.d("FlxDrm", "DrmManager.registerLocalAssetLooper uninitialized");
		} else {
			Logger.i("FlxDrm", "DrmManager.registerLocalAssetLooper finished");
			// Setting null marks the batch as finished, so later events do not report it again.
			downloadedAssetRights = null;
		}
	}
}
