/*
 * Runs a full-screen, landscape video activity that plays DRM-protected content in a VideoView,
 * resumes from a supplied or saved offset, and reports analytics events along the way. onCreate
 * reads the intent extras and registers the activity with the Drm manager. onResume sets the video
 * URI and starts a background thread that updates the loading percentage until onPrepared seeks
 * and starts playback. onPause saves the position for the right id and stops the DRM session.
 * Failures from the MediaPlayer or from the Drm manager both go through ErrorListener to a single
 * error dialog, and a second polling thread shows captions in up to four TextViews.
 */
package com.elrorix.android.drm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.net.TimedTextElement;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.utils.UrlHelper;
import com.elrorix.android.utils.VersionedViewHelper;

import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.data.MiscDao;

public class WidevinePlayer extends Activity {
	/**
	 * Intent extra keys read in onCreate; callers must put values of the matching type (long ids,
	 * int position, booleans, strings).
	 */
	public static final String KEY_ASSET_URI = "KEY_ASSET_URI";
	public static final String KEY_ASSET_ID = "KEY_ASSET_ID";
	public static final String KEY_RIGHT_ID = "KEY_RIGHT_ID";
	public static final String KEY_TITLE = "KEY_TITLE";
	public static final String KEY_IS_SONIC_PROXY_MODE = "KEY_IS_SONIC_PROXY_MODE";
	public static final String KEY_IS_EPISODE = "KEY_IS_EPISODE";
	public static final String KEY_IS_RENTAL = "KEY_IS_RENTAL";
	public static final String KEY_CAPTIONS_URI = "KEY_CAPTIONS_URI";
	/**
	 * Start position in seconds; a negative value tells onCreate to use the position saved for the
	 * right id instead.
	 */
	public static final String KEY_PLAY_POSITION = "KEY_PLAY_POSITION";

	private VideoView videoView;
	private String assetUri;
	private long assetId;
	private long rightId;
	private String title;
	private boolean isSonicProxyMode;
	private boolean isEpisode;
	private boolean isRental;
	private String captionsUri;
	private DisplayMetrics outMetrics;
	private List<TimedTextElement> timedTextElements;
	private TextView[] captionViews;
	/**
	 * Number of caption TextViews; every TimedTextElement region index must be below this, because
	 * it indexes captionViews directly.
	 */
	private static final int CAPTION_REGIONS = 4;
	private static final int CAPTION_MONITOR_INTERVAL_MS = 300;
	private static final int PROGRESS_MONITOR_INTERVAL_MS = 1000;
	
	/**
	 * Fallback loading-time estimates in seconds, used only when no measured time is stored for
	 * the current network type.
	 */
	private static final int LOADING_TIME_ETHERNET = 5;
	private static final int LOADING_TIME_WIFI = 20;
	private static final int LOADING_TIME_WIMAX = 30;
	private static final int LOADING_TIME_MOBILE = 60;
	
	/**
	 * Uptime in milliseconds when onResume began loading; both the progress percentage and the
	 * measured loading time count from here.
	 */
	private long mStartLoadingTime;
	private boolean mActive;
	/**
	 * Becomes true only once onPrepared has seeked and started playback; onPause saves a position
	 * and getPlaybackElapsedDuration reports time only while it is true.
	 */
	private boolean mPreparing;
	/**
	 * Playback offset in milliseconds; it is the seek target in onPrepared and the baseline for
	 * elapsed-duration tracking.
	 */
	private int mStartTime;
	/**
	 * Latches the first error so that later errors neither report again nor open a second dialog,
	 * and it stops both polling threads.
	 */
	private boolean mFailed;
	private ProgressDialog dialog;
	/**
	 * Set on completion so that onPause saves position 0 and the next play starts from the
	 * beginning.
	 */
	private boolean isCompleted;
	private ErrorListener errorListener;
	private AlertDialog errorDialog;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("FlxDrm", "WidevinePlayer.onCreate");
		// Builds below API level 9 get plain landscape, later ones get sensor landscape so that
		// either landscape side works.
		if (ElrorixApplication.getAndroidBuildInt() < 9) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		VersionedViewHelper.hideSystemNavigation(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Registers this activity with the Drm manager; onDestroy clears it again.
		Drm.manager().setPlayer(this);
		setContentView(R.layout.videoview);
		videoView = (VideoView) findViewById(R.id.surface_view);
		videoView.setMediaController(new MediaController(this));
		// The listener is kept in a field so that notifyPlaybackFailure can route manager-side
		// failures through the same single-report path.
		videoView.setOnErrorListener(errorListener = new ErrorListener());
		videoView.setOnPreparedListener(new PreparedListener());
		videoView.setOnCompletionListener(new CompletionListener());
		videoView.requestFocus();
		dialog = new ProgressDialog(this);
		dialog.setCancelable(true);
		
		Intent intent = getIntent();
		assetUri = intent.getStringExtra(KEY_ASSET_URI);
		assetId = intent.getLongExtra(KEY_ASSET_ID, 0);
		rightId = intent.getLongExtra(KEY_RIGHT_ID, 0);
		title = intent.getStringExtra(KEY_TITLE);
		isSonicProxyMode = intent.getBooleanExtra(KEY_IS_SONIC_PROXY_MODE, false);
		isEpisode = intent.getBooleanExtra(KEY_IS_EPISODE, false);
		isRental = intent.getBooleanExtra(KEY_IS_RENTAL, false);
		int startPosition = intent.getIntExtra(KEY_PLAY_POSITION, 0);
		captionsUri = intent.getStringExtra(KEY_CAPTIONS_URI);
	
		SharedPreferences restartPreference = getSharedPreferences("restartTime", 0);
		// Example: an extra of 90 gives 90000 ms; a missing extra defaults to 0 and starts at the
		// beginning, so the saved preference is read only when the extra is negative.
		mStartTime = (startPosition >= 0) ? startPosition*1000 : restartPreference.getInt(String.valueOf(rightId), 0);
		
		// Makes the first onResume after creation take the URI from the intent data rather than
		// asking the Drm manager to resume.
		mActive = true;
		if (ElrorixApplication.getCaptionsEnabled() && captionsUri != null) {
			captionViews = new TextView[CAPTION_REGIONS];
			captionViews[0] = (TextView) findViewById(R.id.caption1);
			captionViews[1] = (TextView) findViewById(R.id.caption2);
			captionViews[2] = (TextView) findViewById(R.id.caption3);
			captionViews[3] = (TextView) findViewById(R.id.caption4);
			// The fetch is asynchronous; timedTextElements stays null until successHandler runs,
			// and captionHandler does nothing until then.
			MiscDao.fetchCaptions(successHandler, errorHandler, captionsUri);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Logger.d("FlxDrm", "WidevinePlayer.onResume");
		if (ConvivaHelper.isCompatible()) {
			ConvivaHelper.createSession(assetId, title, assetUri, isSonicProxyMode, isEpisode, isRental, videoView);
		}
		String networkType = ElrorixApplication.getConnectionType();
		trackPlaybackEvent("playback_init_" + networkType, 0);
		
		Uri uri = null;
		// mActive is false only after onPause, so these resume calls happen on a return to the
		// activity and not on first launch.
		if (mActive == false && Drm.manager().isStreamingMode()) {
			Drm.manager().streamResume();
		}

		// After a pause, the non-native Widevine path needs a fresh URI from the manager; native
		// mode and first launch reuse the intent data.
		if (mActive == false && !Drm.logic().isNativeWv()) {
			uri = Drm.manager().wvResume();
			if (uri == null) {
				finish();
			}
		} else {
			Intent intent = getIntent();
			uri = intent.getData();
		}

		mActive = true;
		mPreparing = false;
		mFailed = false;
		videoView.setVisibility(View.VISIBLE);
		videoView.setVideoURI(uri);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(getResources().getString(R.string.loading));
		dialog.show();
		mStartLoadingTime = SystemClock.uptimeMillis();
		// Posts a tick to progressHandler every second until playback starts, the activity pauses
		// or an error occurs; the UI is touched only on the main thread through the handler.
		Thread progressMonitorThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!mPreparing && mActive && !mFailed) {
					progressHandler.sendEmptyMessage(0);
					try {
						Thread.sleep(PROGRESS_MONITOR_INTERVAL_MS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		progressMonitorThread.start();
	}
	
	/**
	 * Returns seconds: the last loading time measured in onPrepared for this network type, or a
	 * fixed default by type when the stored value is 0 (no entry, or a load under one second).
	 */
	private int getEstimatedLoadingTime() {
		String networkType = ElrorixApplication.getConnectionType();
		SharedPreferences loadingTimePreferences = ElrorixApplication
				.getContext().getSharedPreferences("estimatedLoadingTime", 0);
		int estimatedLoadingTime = loadingTimePreferences.getInt(
				"loadingTime_" + networkType, 0);
		
		// Matching ignores case; any type other than ethernet, wifi or wimax is treated as mobile,
		// for example an unknown type gets 60.
		if (estimatedLoadingTime == 0) {
			if (networkType.toUpperCase().equals("ETHERNET")) {
				estimatedLoadingTime = LOADING_TIME_ETHERNET;
			} else if (networkType.toUpperCase().equals("WIFI")) {
				estimatedLoadingTime = LOADING_TIME_WIFI;
			} else if (networkType.toUpperCase().equals("WIMAX")) {
				estimatedLoadingTime = LOADING_TIME_WIMAX;
			} else {
				estimatedLoadingTime = LOADING_TIME_MOBILE;
			}
		}
		
		Logger.d("FlxDrm", "WidevinePlayer.getEstimatedLoadingTime: " 
				+ estimatedLoadingTime + " for network type " + networkType);
		return estimatedLoadingTime;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Navigation is hidden again only while the video is playing, so the system bars stay
		// usable while loading or paused.
		if (hasFocus && videoView.isPlaying()) {
			VersionedViewHelper.hideSystemNavigation(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.d("FlxDrm", "WidevinePlayer.onPause");
		
		// A position is saved only when playback actually started; otherwise the stored restart
		// time is left untouched.
		if (mPreparing) {
			SharedPreferences restartPreference = getSharedPreferences(
					"restartTime", 0);
			SharedPreferences.Editor restartEditor = restartPreference.edit();
			int currentTime = videoView.getCurrentPosition();
			// Duration is tracked only above one whole second; for example a start of 10000 ms and
			// a current position of 13500 ms gives 3, so it is reported.
			if (((currentTime - mStartTime) / 1000) > 1) {
				String networkType = ElrorixApplication.getConnectionType();
				trackPlaybackEvent("playback_duration_" + networkType,
						(currentTime - mStartTime) / 1000);
			}
			
			if (isCompleted) {
				currentTime = 0;
			}
	
			mStartTime = currentTime;
			restartEditor.putInt(String.valueOf(rightId), mStartTime);
			restartEditor.commit();
			Logger.d("FlxDrm", "WidevinePlayer.onPause rightId " + rightId
					+ ", saving seek time " + mStartTime);
		}
		
		// Playback is torn down fully on every pause, which is why onResume always sets the URI
		// again.
		videoView.stopPlayback();
		videoView.setVideoURI(null);
		videoView.setVisibility(View.GONE);
		Drm.manager().wvStop();
		mActive = false;
		if (Drm.manager().isStreamingMode()) {
			// The stream is told the resume point in seconds, or -1 when playback never started.
			final int seekTime = mPreparing?mStartTime/1000:-1;
			Drm.manager().streamStop(seekTime);
		} 
		else if (mPreparing && ElrorixApplication.isConnected()) {
			Drm.manager().updatePlaybackPosition(mStartTime / 1000);
		}
		
		try {
			// The error dialog is dismissed here so that it is not left attached to a paused
			// activity; exceptions from dismiss are only logged.
			if (errorDialog != null) {
				errorDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (ConvivaHelper.isCompatible()) {
			ConvivaHelper.cleanupSession();
		}
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d("FlxDrm", "WidevinePlayer.onDestroy");
		// Unregisters from the Drm manager so that it no longer holds this activity after
		// destruction.
		Drm.manager().setPlayer(null);
		try {
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class CompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			trackPlaybackEvent("playback_complete", 0);
			Logger.d("FlxDrm", "WidevinePlayer.onCompletion rightId " + rightId
					+ ", resetting seek time");
			// Set before finish so that the onPause that follows saves 0 rather than the end
			// position.
			isCompleted = true;
			finish();
		}
		
	}
	
	private class PreparedListener implements MediaPlayer.OnPreparedListener {

		@Override
		public void onPrepared(MediaPlayer mp) {
			if (isFinishing()) {
				Logger.d("FlxDrm", "WidevinePlayer.onPrepared activity finished");
			} else if (!mFailed) { 
				String networkType = ElrorixApplication.getConnectionType();
				// Whole seconds since loading began; a load under one second records 0, which
				// getEstimatedLoadingTime treats as no measurement.
				int loadingTime = ((int) (SystemClock.uptimeMillis() - mStartLoadingTime)) / 1000;
				trackPlaybackEvent("loading_time_" + networkType, loadingTime);
				
				dialog.hide();
				SharedPreferences loadingTimePreferences = getSharedPreferences(
						"estimatedLoadingTime", 0);
				SharedPreferences.Editor loadingTimeEditor = loadingTimePreferences
						.edit();
				loadingTimeEditor.putInt("loadingTime_" + networkType,
						loadingTime);
				// The measured time becomes the next estimate for this network type and scales the
				// next loading percentage.
				loadingTimeEditor.commit();
				
				mp.setOnInfoListener(new InfoListener());
				
				// Don't let users start playback past the end of the video
				if (!Properties.instance().isGoogleTvCodepath() && mStartTime >= videoView.getDuration()) {
					mStartTime = 0;
				}
				
				videoView.seekTo(mStartTime); // seek to timed offset
				videoView.start(); // Start the movie audio/video
				
				// Set after start so that the progress thread ends and position saving in onPause
				// is enabled from here on.
				mPreparing = true;
				Logger.d("FlxDrm", "WidevinePlayer.onPrepared rightId " + rightId
						+ ", seeking to " + mStartTime);

				if (ElrorixApplication.getCaptionsEnabled() && captionsUri != null) {
					// The caption thread polls every 300 ms while the activity is active and no
					// error has occurred.
					Thread captionMonitorThread = new Thread(new Runnable() {
						@Override
						public void run() {
							while (mActive && !mFailed) {
								captionHandler.sendEmptyMessage(0);
								
								try {
									Thread.sleep(CAPTION_MONITOR_INTERVAL_MS);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					});
					captionMonitorThread.start();
				}
			}
		}
	}
	
	private class InfoListener implements MediaPlayer.OnInfoListener {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			Logger.d("FlxDrm", "WidevinePlayer.onInfo: " + what);
			// Buffering reuses the loading dialog but lets a touch outside dismiss it; every info
			// code is reported as handled.
			switch(what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				dialog.setCanceledOnTouchOutside(true);
				dialog.setMessage(getResources().getString(R.string.buffering));
				dialog.show();
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				dialog.hide();
				break;
			default:
				break;
			}
			return true;
		}
	}
	
	private class ErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Native player errors pass the error code in msg.what, and the dialog handler maps
			// these to the generic unknown-error message.
			if (mFailed == false) {
				mFailed = true;
				Logger.w("FlxDrm", "WidevinePlayer.onError: " + what + "_" + extra);
				String networkType = ElrorixApplication.getConnectionType();
				String errorCode = Integer.toString(what) + "_" + Integer.toString(extra);
				trackPlaybackEvent("playback_error_" + networkType + "_" + errorCode, 0);
				
				ConvivaHelper
					.sendInsightEvent("playback-error", assetId, title, errorCode,
									  isSonicProxyMode);

				showErrorDialogHandler
						.sendEmptyMessage(what);
			}
			return true;
		}
		
		/**
		 * Manager-side failure path: it sends what 0 with the PlaybackError as obj, which is how
		 * the dialog handler tells the two sources apart.
		 */
		public void onError(PlaybackError error, String errorMessage) {
			if (mFailed == false) {
				mFailed = true;
				Logger.w("FlxDrm", "WidevinePlayer.onError " + error + ", error " + errorMessage);
				String networkType = ElrorixApplication.getConnectionType();
				trackPlaybackEvent("playback_error_" + networkType + "_" + error
						+ (errorMessage != null ? ("_" + errorMessage) : ""), 0);
				
				ConvivaHelper
					.sendInsightEvent("playback-error", assetId, title, errorMessage,
									  isSonicProxyMode);
				
				showErrorDialogHandler
						.sendMessage(Message.obtain(null, 0, error));
			}
		}
	}

	// handler to display dialog to indicate error
	private final Handler showErrorDialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (WidevinePlayer.this.isFinishing()) {
				Logger.d("FlxDrm", "WidevinePlayer.showErrorDialogHandler activity finished");				
			} else {
				dialog.hide();
				int m = msg.what;
				String errorMessage = getString(R.string.wv_unknown_error);
				PlaybackError error = PlaybackError.UNKNOWN;
				// Only what 0 carries a PlaybackError; any other value keeps UNKNOWN. LICENSE also
				// keeps the unknown-error text.
				if (m == 0) {
					error = (PlaybackError) msg.obj;
				}
				switch (error) {
				case LICENSE:
					break;
				case NETWORK:
					errorMessage = getString(R.string.wv_network_error);
					break;
				case SECURITY:
					errorMessage = getString(R.string.wv_security_error);
					break;
				case UNKNOWN:
				default:
					break;
				}
				AlertDialog.Builder b = new AlertDialog.Builder(WidevinePlayer.this);
				b.setTitle(R.string.wv_error_title)
						.setMessage(errorMessage)
						.setCancelable(true)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								WidevinePlayer.this.finish();
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								WidevinePlayer.this.finish();
							}
						});
				errorDialog = b.create();
				errorDialog.show();
				}
		}
	};

	public enum PlaybackError {
		LICENSE,
		NETWORK,
		SECURITY,
		UNKNOWN
	};
	
	private final Handler captionHandler = new Handler() {
		// track which TimedText element is next in sequence
		int ttIndex;
		// Media position in ms from the previous tick; a current position below it means the user
		// seeked backwards.
		int lastMediaElapsedTime;

		@Override
		public void handleMessage(Message msg) {
			if (timedTextElements != null) {
				int x = outMetrics.widthPixels;
				int y = outMetrics.heightPixels;
				// Clear any timed text since the media was seeked backwards
				if (videoView.getCurrentPosition() < lastMediaElapsedTime) {
					ttIndex = 0;
					for (int j=0; j<CAPTION_REGIONS; j++) {
						captionViews[j].setVisibility(View.GONE);
					}
				}
				lastMediaElapsedTime = videoView.getCurrentPosition();

				// Scans from the first element not yet expired and hides ended captions and shows
				// started ones; the break assumes elements are ordered by begin time.
				timedTextLoop: for (int i=ttIndex; i<timedTextElements.size(); i++) {
					TimedTextElement ttElement = timedTextElements.get(i);
					if (ttElement.end <= lastMediaElapsedTime) {
						if (captionViews[ttElement.region].getVisibility() == View.VISIBLE) {
							Logger.d("FlxDrm", "hiding index " + i + ", text " + ttElement.text);
							captionViews[ttElement.region].setVisibility(View.GONE);
						}
						// ttIndex advances only over leading expired elements, so an expired
						// element after a still-showing one is rechecked on later ticks.
						if (i == ttIndex) {
							ttIndex++;
						}
					}
					else if (ttElement.begin <= lastMediaElapsedTime) {
						if (captionViews[ttElement.region].getVisibility() == View.GONE) {
							Logger.d("FlxDrm", "showing index " + i + ", text " + ttElement.text);
							ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) captionViews[ttElement.region].getLayoutParams();
							// Origins are percentages of the screen; for example originX 10 on a
							// 1280-pixel width gives a left margin of 128 pixels.
							layoutParams.setMargins(ttElement.originX * x / 100,
									ttElement.originY * y / 100,
									0, 0);
							captionViews[ttElement.region].setText(ttElement.text);
							captionViews[ttElement.region].setVisibility(View.VISIBLE);
						}
					}
					else break timedTextLoop;
				}
			}
		}
	};

	private final Handler successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.d("FlxDrm", "WidevinePlayer.successHandler fetch captions succeeded");
			// Replacing the list makes captions appear from the next caption tick onward.
			timedTextElements = (List) msg.obj;
		}
	};

	private final Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.d("FlxDrm", "WidevinePlayer.errorHandler fetch captions failed");
		}
	};

	private final Handler progressHandler = new Handler() {
		// Computed once, when the activity instance is constructed, so it reflects the network
		// type at that moment.
		int loadingTime = getEstimatedLoadingTime();
		
		@Override
		public void handleMessage(Message msg) {
			// The long division yields whole seconds before the conversion to double.
			double currentTime = (SystemClock.uptimeMillis() - mStartLoadingTime) / 1000;
			// Rounds down to steps of 5 percent; for example 7 s against an estimate of 20 s gives
			// 0.35 × 20 = 7, then 7 × 5 = 35%. From 100% on, the text stops changing.
			int loadingPercent = (((int) ((currentTime / loadingTime) * 20)) * 5);
			if (loadingPercent < 100) {
				dialog.setMessage(getResources().getString(R.string.loading)
						+ " " + Integer.toString(loadingPercent) + "%");
			}
		}
	};
	
	/**
	 * Sends one analytics event: the manager's playback tag and title identify the content, the
	 * action string is the label, and the URL-encoded device model goes in the optional field.
	 */
	private void trackPlaybackEvent(String action, int value) {
		String category = Drm.manager().getPlaybackTag();
		String name = Drm.manager().getPlaybackTitle();
		String label = action;
		String optional_value = UrlHelper.urlEncode(Build.MODEL);
		Trackers.instance().trackEvent(category, name, "Streaming",
				optional_value, label, value);
	}
	
	/**
	 * Entry point for the Drm manager to report failures; it shares the single-report latch with
	 * MediaPlayer errors.
	 */
	public void notifyPlaybackFailure(PlaybackError error, String errorMessage) {
		errorListener.onError(error, errorMessage);
	}
	
	/**
	 * Seconds played since the start offset, or 0 before playback has started.
	 */
	public int getPlaybackElapsedDuration() {
		if (mPreparing) {
			return (videoView.getCurrentPosition() - mStartTime) / 1000;
		}
		return 0;
	}
	
}
