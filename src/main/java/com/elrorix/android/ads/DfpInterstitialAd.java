package com.elrorix.android.ads;

import android.content.Context;
import android.location.Location;

import com.elrorix.android.ads.DfpAdHelper.DfpCustomTarget;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.di.ElrorixComponent;
import com.elrorix.android.utils.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import net.elrorix.android.model.Movie;

/**
 * Wraps one PublisherInterstitialAd per load. Trailer ads show as soon as they load, while launch
 * ads wait for showAd().
 */
public class DfpInterstitialAd {

	private PublisherInterstitialAd interstitialAd;

	private boolean mShouldReload;

	// Members --------------------------------------------------------------------------------------------------------
	private final boolean isLaunchInterstitial;

	// Constructors ---------------------------------------------------------------------------------------------------
	private DfpInterstitialAd(boolean isLaunch) {
		isLaunchInterstitial = isLaunch;
	}

	// Public Methods -------------------------------------------------------------------------------------------------
	/**
	 * Show a cold launch interstitial ad.
	 * @return instance to show
	 */
	public static DfpInterstitialAd launch() {
		return new DfpInterstitialAd(true);
	}

	/**
	 * Show a post-trailer interstitial ad.
	 * @return instance to show
	 */
	public static DfpInterstitialAd trailer() {
		return new DfpInterstitialAd(false);
	}

	/**
	 * This is a fire-and-forget method.
	 * <p>Trailer interstitials will show when ready.
	 * <p>Launch interstitials will wait until {@link #showAd()}.
	 */
	public void loadAd(final Context ctx) {
		loadAd(ctx, null);
	}

	/**
	 * This is a fire-and-forget method.
	 * <p>Trailer interstitials will show when ready.
	 * <p>Launch interstitials will wait until {@link #showAd()}.
	 *
	 * @param targetMovie nullable movie to target the ad at
	 */
	public void loadAd(final Context ctx, Movie targetMovie) {
		// Each load replaces the previous ad object. showAd() and isLoaded() throw
		// NullPointerException until loadAd() has run.
		interstitialAd = new PublisherInterstitialAd(ctx);
		interstitialAd.setAdUnitId(DfpAdHelper.buildAdUnitId(isLaunchInterstitial));
		interstitialAd.setAdListener(new DfpInterstitialListener());
		
		ElrorixComponent elrorixComponent = DiWrap.elrorixComponent(ctx);
		
		PublisherAdRequest.Builder adsRequestBuilder = new PublisherAdRequest.Builder();
		Location lbs = elrorixComponent.locationControl().getCurrentRealThenUserLocation();
		DfpAdHelper.setLocation(lbs, adsRequestBuilder);
		// Without a movie, only device-level targeting is sent.
		DfpCustomTarget customTarget = (targetMovie != null) ? new DfpCustomTarget(targetMovie) : null;
		DfpCustomTarget.addCustomTargetPairTo(adsRequestBuilder, customTarget, elrorixComponent.kruxTracker(), ctx);
		interstitialAd.loadAd(adsRequestBuilder.build());
	}

	/**
	 * Show the ad if it has been loaded.
	 */
	public void showAd() {
		// This does nothing if the ad is not loaded yet.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
			
			// Both launch and post-trailer interstitials report to AdsArbiter.launch() once shown.
			AdsArbiter.LaunchAdsArbiter arb = AdsArbiter.launch();
			arb.shown();
		}
	}

	/**
	 * Synchronous replacement for {@link AdListener#onAdLoaded()}, except this just checks if ad can be shown.
	 *
	 * @return true if ad can show, false otherwise
	 */
	public boolean isLoaded() {
		return interstitialAd.isLoaded();
	}

	/**
	 * To use this, create a new instance when {@link #shouldReload()} returns true; don't call loadAd twice.
	 * @return true if previous instance needs replacing, false otherwise
	 */
	public boolean shouldReload() {
		// This stays false until a load fails or an ad opens.
		return mShouldReload;
	}

	// Inner/Anonymous Classes ----------------------------------------------------------------------------------------
	private class DfpInterstitialListener extends AdListener {

		private boolean isAdClicked = false;

		@Override
		public void onAdLoaded() {
			Logger.si("FlxAd", "DfpInterstitialListener.onAdLoaded showing " +
					(isLaunchInterstitial ? "launch" : "post-trailer") + " interstitial");

			if (!isLaunchInterstitial) {
				showAd();
			}
			
			// A successful load clears the flag. A failure or an opened ad sets it, since an
			// opened interstitial cannot be shown again.
			mShouldReload = false;

		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			Logger.sw("FlxAd", "DfpInterstitialListener.onAdFailedToLoad errorCode: " + getDfpErrorMsg(errorCode));

			mShouldReload = true;
		}

		@Override
		public void onAdOpened() {
			Logger.d("FlxAd", "DfpInterstitialListener.onAdOpened");
			if (isLaunchInterstitial) {
			}

			mShouldReload = true;
		}

		@Override
		public void onAdClosed() {
			Logger.d("FlxAd", "DfpInterstitialListener.onAdClosed");
			if (!isAdClicked) {
				if (isLaunchInterstitial) {
				}
			}
		}

		@Override
		public void onAdLeftApplication() {
			Logger.d("FlxAd", "DfpInterstitialListener.onAdLeftApplication");
			// Recording the click lets onAdClosed tell leaving through the ad from a plain
			// dismissal.
			isAdClicked = true;
			if (isLaunchInterstitial) {
			}
		}
	}

	/**
	 *
	 * @param errorCode result of {@link AdListener#onAdFailedToLoad(int)}
	 * @return the name of the error code constant as a String
	 */
	private static String getDfpErrorMsg(int errorCode) {

		String dfpErrorMsg;

		// The numbers 0 to 3 are mapped to the names of the AdRequest error constants. Any other
		// code is logged as a number.
		if (3 == errorCode) {
			dfpErrorMsg = "ERROR_CODE_NO_FILL";
		} else if (0 == errorCode) {
			dfpErrorMsg = "ERROR_CODE_INTERNAL_ERROR";
		} else if (2 == errorCode) {
			dfpErrorMsg = "ERROR_CODE_NETWORK_ERROR";
		} else if (1 == errorCode) {
			dfpErrorMsg = "ERROR_CODE_INVALID_REQUEST";
		} else {
			dfpErrorMsg = String.valueOf(errorCode);
		}

		return dfpErrorMsg;
	}
}
