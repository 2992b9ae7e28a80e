/*
 * Holds app-wide state for one Transpera video ad through a single shared instance. initialize
 * configures the SDK once on a worker thread with the partner id, the channel name and the user's
 * country and zip. downloadAd then starts one download, and the listener records success or, on a
 * retry status, restarts it through the current top-level activity. showAd plays the ad only after
 * a successful download and at most once, and isAdAvailable reports whether that is still
 * possible.
 */
package com.elrorix.android.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elrorix.android.utils.ActivityHolder;
import com.elrorix.android.utils.LocationFacade;
import com.elrorix.android.utils.WorkerThreads;
import com.transpera.sdk.android.videoad.ContextualInfo;
import com.transpera.sdk.android.videoad.TransperaAd;
import com.transpera.sdk.android.videoad.UserInfo;

import net.elrorix.android.ElrorixApplication;

public class TransperaAdKeeper {
	public static final int PARTNER_ID = 1596;
	
	private static final boolean TEST_MODE = false;
	private static final String TRANSPERA_URL = "http://android-sdk.transpera.com/tap/ad/Ad";
	public static final String CONTENT_CHANNEL_NAME = "Elrorix_Android";
	private static final int DOWNLOAD_SUCCESS = 1;
	private static final int DOWNLOAD_FAIL = 204;
	private static final int DOWNLOAD_RETRY = 500;
	public static final int REQUEST_CODE = 0xcafe;
	
	private static final TransperaAdKeeper INSTANCE = new TransperaAdKeeper(); 
	
	private boolean isInitialized;
	private boolean isAdDownloaded;
	private boolean isDownloadInitiated;
	private int downloadRetryCount;
	private boolean isAdShown;
	
	private TransperaAdKeeper() {
	}
	
	public static TransperaAdKeeper instance() {
		return INSTANCE;
	}
	
	public void initialize(final Context context) {
		// The flag is set before the worker runs, so later calls return at once even while setup
		// is still pending.
		if (!isInitialized) {
			isInitialized = true;
			WorkerThreads.instance().invokeLater(new Runnable() {
				@Override
				public void run() {
					Log.i("FlxAd", "TransperaAdKeeper.initialize");
					ContextualInfo contextualInfo = new ContextualInfo(PARTNER_ID
							, CONTENT_CHANNEL_NAME, TRANSPERA_URL);
					TransperaAd.Initialize(context, contextualInfo);
					UserInfo userInfo = new UserInfo();
					String country = ElrorixApplication.getCountryCode();
					if (country != null) {
						// The SDK gets an ISO 3166 country code, and the ISO code for the United
						// Kingdom is "gb".
						if ("uk".equals(country)) {
							country = "gb";
						}
						userInfo.countryISO = country;
					}
					String location = LocationFacade.getAvailableZip();
					// A zip is sent only for US users with exactly five characters; for example
					// "02134" becomes the int 2134.
					if ("us".equals(country) && (location != null) && (location.length() == 5)) {
						userInfo.zip = Integer.parseInt(location);
					}
					TransperaAd.UpdateUserInfo(userInfo);
					Log.i("FlxAd", "TransperaAdKeeper.initialized");
				}
			});
		}
	}
	
	public synchronized void downloadAd(Activity activity) {
		if (activity == null) {
			Log.w("FlxAd", "TransperaAdKeeper.downloadAd activity null");
		} else if (!isDownloadInitiated) {
			// Set before the SDK call so repeat calls are skipped until the retry path clears it.
			isDownloadInitiated = true;
			Log.i("FlxAd", "TransperaAdKeeper.downloadAd");
			try {
				TransperaAd.DownloadAd(activity, downloadListener, TransperaAd.Placement.Default);
			} catch (Exception e) {
				Log.e("FlxAd", "TransperaAdManager.downloadAd", e);
			}
		}
	}
	
	public synchronized void showAd(Activity activity) {
		Log.i("FlxAd", "TransperaAdKeeper.showAd");
		// isAdShown is never reset here, so one instance shows at most one ad.
		if (isAdDownloaded && !isAdShown) {
			isAdShown = true;
			try {
				TransperaAd.ShowAd(activity, REQUEST_CODE);
			} catch (Exception e) {
				Log.e("FlxAd", "TransperaAdManager.showAd", e);
			}
		}
	}
	
	public boolean isAdAvailable() {
		// With TEST_MODE false, availability depends only on the download and shown flags.
		boolean result = (isAdDownloaded && !isAdShown) || TEST_MODE;
		Log.i("FlxAd", "TransperaAdKeeper.isAdAvailable " + result);
		return result;
		
	}

	private TransperaAd.Listener downloadListener = new TransperaAd.Listener() {
		@Override
		public void onAdDownloaded(int status) {
			// Any status other than these three is ignored and leaves the flags unchanged.
			switch (status) {
			case DOWNLOAD_SUCCESS:
				Log.i("FlxAd", "TransperaAdManager.onAdDownloaded success");
				isAdDownloaded = true;
				break;
			case DOWNLOAD_FAIL:
				// Ads are not available
				Log.i("FlxAd", "TransperaAdManager.onAdDownloaded unavailable");
				break;
			case DOWNLOAD_RETRY:
				// Retry Download
				if (downloadRetryCount < 3) {
					downloadRetryCount++;
					Log.i("FlxAd", "TransperaAdManager.onAdDownloaded retry " + downloadRetryCount);
				   	Activity activity = ActivityHolder.instance().getTopLevelActivity();
				   	if (activity != null) {
				   		// Cleared so downloadAd does not skip; with no top-level activity the flag
				   		// stays set and downloading stops.
				   		isDownloadInitiated = false;
				   		downloadAd(activity);
				   	}
				}
				break;
			}     
		}
	};

}
