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
