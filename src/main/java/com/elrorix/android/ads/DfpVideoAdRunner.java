package com.elrorix.android.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ThreadHelper;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import net.elrorix.android.model.Movie;

/**
 * Requests and plays DFP video ads through the IMA SDK.
 */
public class DfpVideoAdRunner implements AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener {
	
	// Final Members
	private final Activity activity;
	private final VideoAdPlayer player;
	private final Movie movie;
	
	private AdsManager adsManager;
	private AdDisplayContainer container;
	private ImaSdkFactory sdkFactory;
	
	// SDK configs
	private ImaSdkSettings sdkSettings;
	private AdsLoader adsLoader;
	
	// SDK callbacks
	private AdEvent.AdEventListener eventCallback;
	private AdErrorEvent.AdErrorListener errorCallback;

	// UI views
	private ViewGroup adUiContainer;

	/**
	 * Only stores the collaborators. No SDK object exists until showAd().
	 */
	public DfpVideoAdRunner(Activity creatingAct, VideoAdPlayer adPlayer, AdEvent.AdEventListener adListener, AdErrorEvent.AdErrorListener errorListener, RelativeLayout adUiContainer, Movie m) {
		activity = creatingAct;
		player = adPlayer;
		eventCallback = adListener;
		errorCallback = errorListener;
		this.adUiContainer = adUiContainer;
		movie = m;
	}

	/**
	 * The older trailer page's form, on the old IMA player and event listener: the page's player
	 * plays the ads, its listener hears the content pause/resume requests and clicks, and an ad
	 * error (no ad) asks it to resume its content. The ad UI goes into the page's root layout.
	 */
	public DfpVideoAdRunner(Activity creatingAct, com.google.ads.interactivemedia.api.player.VideoAdPlayer adPlayer,
			final com.google.ads.interactivemedia.api.AdsManager.AdEventListener adListener, Movie m) {
		this(creatingAct, new LegacyAdPlayer(adPlayer), new AdEvent.AdEventListener() {
			@Override
			public void onAdEvent(AdEvent event) {
				switch (event.getType()) {
				case CONTENT_PAUSE_REQUESTED:
					adListener.onAdEvent(new com.google.ads.interactivemedia.api.AdsManager.AdEvent(
							com.google.ads.interactivemedia.api.AdsManager.AdEventType.CONTENT_PAUSE_REQUESTED));
					break;
				case CONTENT_RESUME_REQUESTED:
					adListener.onAdEvent(new com.google.ads.interactivemedia.api.AdsManager.AdEvent(
							com.google.ads.interactivemedia.api.AdsManager.AdEventType.CONTENT_RESUME_REQUESTED));
					break;
				case CLICKED:
					adListener.onAdEvent(new com.google.ads.interactivemedia.api.AdsManager.AdEvent(
							com.google.ads.interactivemedia.api.AdsManager.AdEventType.CLICK));
					break;
				default:
					break;
				}
			}
		}, new AdErrorEvent.AdErrorListener() {
			@Override
			public void onAdError(AdErrorEvent adErrorEvent) {
				Logger.w("FlxAd", "DfpVideoAdRunner.onAdError no preroll");
				adListener.onAdEvent(new com.google.ads.interactivemedia.api.AdsManager.AdEvent(
						com.google.ads.interactivemedia.api.AdsManager.AdEventType.CONTENT_RESUME_REQUESTED));
			}
		}, (RelativeLayout) ((ViewGroup) creatingAct.findViewById(android.R.id.content)).getChildAt(0), m);
	}

	/**
	 * The old IMA player in the form the SDK drives: it plays the url the SDK loads; playback
	 * reports go back to the SDK's callbacks.
	 */
	private static final class LegacyAdPlayer implements VideoAdPlayer {
		private final com.google.ads.interactivemedia.api.player.VideoAdPlayer player;
		private final java.util.Map<VideoAdPlayerCallback, com.google.ads.interactivemedia.api.player.VideoAdPlayer.VideoAdPlayerCallback> callbacks =
				new java.util.HashMap<VideoAdPlayerCallback, com.google.ads.interactivemedia.api.player.VideoAdPlayer.VideoAdPlayerCallback>();
		private String url;

		private LegacyAdPlayer(com.google.ads.interactivemedia.api.player.VideoAdPlayer player) {
			this.player = player;
		}

		@Override
		public void loadAd(String url) {
			this.url = url;
		}

		@Override
		public void playAd() {
			player.playAd(url);
		}

		@Override
		public void pauseAd() {
		}

		@Override
		public void resumeAd() {
		}

		@Override
		public void stopAd() {
			player.stopAd();
		}

		@Override
		public void addCallback(final VideoAdPlayerCallback callback) {
			com.google.ads.interactivemedia.api.player.VideoAdPlayer.VideoAdPlayerCallback legacy =
					new com.google.ads.interactivemedia.api.player.VideoAdPlayer.VideoAdPlayerCallback() {
				public void onPlay() { callback.onPlay(); }
				public void onPause() { callback.onPause(); }
				public void onResume() { callback.onResume(); }
				public void onEnded() { callback.onEnded(); }
				public void onClick() { }
			};
			callbacks.put(callback, legacy);
			player.addCallback(legacy);
		}

		@Override
		public void removeCallback(VideoAdPlayerCallback callback) {
			player.removeCallback(callbacks.remove(callback));
		}

		@Override
		public VideoProgressUpdate getAdProgress() {
			return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
		}
	}

	/**
	 * 	Creates a new AdsLoader and entry-point for the IMA SDK, then requests
	 * 	ads later on the UI thread.
	 */
	public void showAd() {
		Logger.d("FlxAd", "DfpVideoAdRunner.showAd requesting");
		
		// The loader is created now, but the request is deferred through ThreadHelper.invokeLater,
		// so it runs after showAd() returns.
		sdkFactory = ImaSdkFactory.getInstance();
		createAdsLoader();
		
		ThreadHelper.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				adsLoader.requestAds(buildAdsRequest());
			}
		});
	}
	
	/**
	 * 	createAdsLoader builds the AdsLoader object that is used to make requests
	 * 	to the IMA SDK and registers this instance for its loaded and error callbacks.
	 */
	private void createAdsLoader() {
		// This instance listens for loader events. Manager errors go straight to errorCallback in
		// onAdsManagerLoaded.
		adsLoader = sdkFactory.createAdsLoader(activity, getImaSdkSettings());
		adsLoader.addAdsLoadedListener(this);
		adsLoader.addAdErrorListener(this);
	}
	
	/**
	 * 	Create (if needed) and return an ImaSdkSettings object.
	 * 
	 * @return  ImaSdkSettings object with default settings
	 */
	protected ImaSdkSettings getImaSdkSettings() {
		// Settings are created once and reused if showAd() runs again.
		if (sdkSettings == null) {
			sdkSettings = sdkFactory.createImaSdkSettings();
		}
		return sdkSettings;
	}
		
	/**
	 * 	This method builds the ad display container object and passes it into the 
	 * 	ads request object.
	 */
	protected AdsRequest buildAdsRequest() {
		
		// Each request gets a new container tying the player to the ad UI view.
		container = ImaSdkFactory.getInstance().createAdDisplayContainer();
		container.setPlayer(player);
		container.setAdContainer(adUiContainer);
		
		AdsRequest request = sdkFactory.createAdsRequest();
		// The tag URL is built at request time, so it reflects the current sample-tag preference
		// and targeting.
		request.setAdTagUrl(DfpAdHelper.createVideoTagUrl(movie, DiWrap.elrorixComponent(activity)));
		request.setAdDisplayContainer(container);

		return request;
	}

	
	/**
	 * 	Ads Loaded Callback. Fired when the SDK loads the ads for the video being
	 *  played.
	 */
	@Override
	public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
		adsManager = adsManagerLoadedEvent.getAdsManager();
		adsManager.addAdEventListener(eventCallback);
		adsManager.addAdErrorListener(errorCallback);
		
		Logger.d("FlxAd", "DfpVideoAdRunner.onAdsManagerLoaded playing");
		// init() prepares the ads, and playback starts only through startAd(). startAd() and
		// unloadAd() throw NullPointerException before this callback has run.
		adsManager.init();
	}
	
	public void unloadAd() {
		Logger.d("FlxAd", "DfpVideoAdRunner.unloadAd");
		adsManager.destroy();
	}
	
	public void startAd() {
		adsManager.start();
	}

	public void onAdCompletion() {
		Logger.d("FlxMain", "DfpVideoRunner.onCompletion");
		// The loader is told the content finished before the manager is destroyed.
		adsLoader.contentComplete();
		unloadAd();
	}

	/**
	 * 	An event raised when there is an error loading or playing ads.
	 */
	@Override
	public void onAdError(AdErrorEvent adErrorEvent) {
		// Loader errors reach the same callback as manager errors, so the caller handles both in
		// one place.
		errorCallback.onAdError(adErrorEvent);
	}
}
