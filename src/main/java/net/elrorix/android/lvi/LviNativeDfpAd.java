/*
 * Shows a DFP native content ad as a list row. The constructor only builds the AdLoader, and no
 * request goes out until refresh is called. refresh targets the request by the current location
 * and a "native" custom target, clears the loaded flag and starts loading. On success the listener
 * stores the ad and calls onNewAd; on failure onNoNewAd is sent only if no ad is flagged loaded.
 * getNativeAdView builds a fresh ad view from the stored ad each time it is drawn.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrorix.android.ads.DfpAdHelper;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.di.ElrorixComponent;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.ImageWrappedView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import net.elrorix.android.R;

public class LviNativeDfpAd extends LviNativeAd {

	private AdLoader adLoader;
	private Context mContext;
	private ElrorixComponent mElrorixComponent;

	private NativeContentAd contentAd;

	public LviNativeDfpAd(Context context, String adUnitId,
			NativeAdType nativeAdType, Handler updateHandler) {
		super(context, nativeAdType, updateHandler);
		mContext = context;

		mElrorixComponent = DiWrap.elrorixComponent(context);
		// Requests a single image per asset and has image assets returned as URLs rather than
		// downloaded images; the logo URI is read below.
		NativeAdOptions options = new NativeAdOptions.Builder()
				.setRequestMultipleImages(false)
				.setReturnUrlsForImageAssets(true).build();
		adLoader = new AdLoader.Builder(mContext, adUnitId)
				.forContentAd(mLoadedListener).withAdListener(mAdListener)
				.withNativeAdOptions(options).build();
	}

	@Override
	public void refresh() {
		PublisherAdRequest.Builder requestBuilder = new PublisherAdRequest.Builder();
		DfpAdHelper.setLocation(mElrorixComponent.locationControl().getCurrentRealThenUserLocation(),
				requestBuilder);
		DfpAdHelper.DfpCustomTarget dfpCustomTarget = new DfpAdHelper.DfpCustomTarget("native");
		DfpAdHelper.DfpCustomTarget.addCustomTargetPairTo(requestBuilder, dfpCustomTarget, mElrorixComponent.kruxTracker(), mContext);

		// The flag is cleared before loadAd, so rows show the placeholder until the new ad
		// arrives.
		setAdLoaded(false);
		adLoader.loadAd(requestBuilder.build());
	}

	private void refresh(NativeContentAd contentAd) {
		this.contentAd = contentAd;
	}

	private NativeContentAd.OnContentAdLoadedListener mLoadedListener = new NativeContentAd.OnContentAdLoadedListener() {
		/**
		 * Triggered when a DFP Native ad has finished loading.
		 */
		@Override
		public void onContentAdLoaded(NativeContentAd contentAd) {
			Logger.w("FlxAd",
					"LviNativeDfpAd.mLoadedListener.onContentAdLoaded");
			// The ad must be stored before onNewAd, since once the flag is set getView reads
			// contentAd through getNativeAdView.
			refresh(contentAd);
			onNewAd();
		}
	};

	private AdListener mAdListener = new AdListener() {
		/**
		 * Triggered when a DFP Native ad has failed to load.
		 */
		@Override
		public void onAdFailedToLoad(int errorResultCode) {
			Logger.w("FlxAd",
					"LviNativeDfpAd.mAdListener.onAdFailedToLoad code: "
							+ errorResultCode);
			
			if(!isAdLoaded()){
				onNoNewAd();
			}
		}

	};

	@Override
	protected View getNativeAdView(int position, View convertView,
			ViewGroup parent, Context activity, Handler refreshHandler) {
		// Later load results are posted to the handler passed in by the latest getView call.
		updateHandler = refreshHandler;
		LayoutInflater inflater = LayoutInflater.from(activity);

		NativeContentAdView contentAdView = new NativeContentAdView(activity);

		// Movie list rows use the standard content ad layout and theater rows use the photo
		// variant; both are inflated straight into the NativeContentAdView.
		if (nativeAdType == NativeAdType.MOVIE_LIST_ITEM) {
			inflater.inflate(R.layout.dfp_native_content_ad,
					contentAdView, true);
		} else {
			inflater.inflate(R.layout.dfp_native_content_ad_photo,
					contentAdView, true);
		}

		TextView headlineView = (TextView) contentAdView
				.findViewById(R.id.dfp_native_headline);
		headlineView.setText(contentAd.getHeadline());
		// Each asset view is registered with the ad view so the ads SDK can tie clicks on it to
		// this ad.
		contentAdView.setHeadlineView(headlineView);

		TextView bodyView = (TextView) contentAdView
				.findViewById(R.id.dfp_native_body);
		bodyView.setText(contentAd.getBody());
		bodyView.setVisibility(View.VISIBLE);
		contentAdView.setBodyView(bodyView);

		TextView advertiserView = (TextView) contentAdView
				.findViewById(R.id.dfp_native_advertiser);
		advertiserView.setText(contentAd.getAdvertiser());
		contentAdView.setAdvertiserView(advertiserView);

		contentAdView.findViewById(R.id.lvi_ad_attribution).setVisibility(
				View.GONE);
		
		ImageWrappedView poster = (ImageWrappedView) contentAdView
				.findViewById(R.id.lvi_poster);
		// The logo view is filled and registered only when the ad carries a logo with a URI;
		// otherwise it keeps its layout visibility.
		if (contentAd.getLogo()!=null && contentAd.getLogo().getUri() != null) {
			poster.setImageUrl(contentAd.getLogo().getUri().toString());
			poster.setVisibility(View.VISIBLE);
			contentAdView.setLogoView(poster);
		}

		// setNativeAd comes after all asset views have been registered.
		contentAdView.setNativeAd(contentAd);

		return contentAdView;
	}
}
