/*
 * Shows a Sharethrough native ad as a list row. Unlike the DFP row, the constructor calls refresh
 * at once. refresh clears the loaded flag, fetches a Sharethrough object for the placement key
 * from the helper and attaches the status listener. newAdsToShow marks the row loaded, while
 * noAdsToShow marks it empty only when no ad is already loaded.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.elrorix.android.ads.NativeSharethroughAdHelper;
import com.elrorix.android.utils.Logger;
import com.sharethrough.sdk.IAdView;
import com.sharethrough.sdk.Sharethrough;

import net.elrorix.android.R;

public class LviNativeSharethroughAd extends LviNativeAd {
	private Sharethrough sharethrough;
	private String placementKey;

	public LviNativeSharethroughAd(Context context, String placementKey,
			NativeAdType nativeAdType, Handler updateHandler) {
		super(context, nativeAdType, updateHandler);
		this.placementKey = placementKey;

		refresh();
	}

	@Override
	public void refresh() {
		setAdLoaded(false);

		sharethrough = NativeSharethroughAdHelper.getSharethroughObject(mContext,
				placementKey);
		sharethrough.setOnStatusChangeListener(mChangeListener);
	}

	private Sharethrough.OnStatusChangeListener mChangeListener = new Sharethrough.OnStatusChangeListener() {

		@Override
		public void newAdsToShow() {
			Logger.d("FlxAd",
					"LviNativeSharethroughAd.mChangeListener.newAdsToShow");
			onNewAd();
		}

		@Override
		public void noAdsToShow() {
			Logger.w("FlxAd",
					"LviNativeSharethroughAd.mChangeListener.noAdsToShow");
			if(!isAdLoaded()){
				onNoNewAd();
			}
		}

	};

	@Override
	protected View getNativeAdView(int position, View convertView,
			ViewGroup parent, Context activity, Handler refreshHandler) {
		// Later status notifications go to the handler from the latest getView call.
		updateHandler = refreshHandler;
		
		IAdView mainView;
		// Both branches reuse the DFP ad layouts and view ids, so the two ad sources render alike.
		// The recycled row is passed in only when it is already an IAdView, and null otherwise.
		if (nativeAdType == NativeAdType.MOVIE_LIST_ITEM) {
			mainView = sharethrough.getAdView(activity, position,
					R.layout.dfp_native_content_ad,
					R.id.dfp_native_headline,
					R.id.dfp_native_body,
					R.id.dfp_native_advertiser,
					R.id.lvi_ad_attribution,
					R.id.sharethrough_playbutton,
					-1,
					(convertView instanceof IAdView) ? (IAdView) convertView
							: null);
		} else {
			mainView = sharethrough.getAdView(activity, position,
					R.layout.dfp_native_content_ad_photo,
					R.id.dfp_native_headline, -1,
					R.id.dfp_native_advertiser,
					R.id.lvi_ad_attribution,
					R.id.sharethrough_playbutton, -1,
					(convertView instanceof IAdView) ? (IAdView) convertView
							: null);
		}

		return mainView.getAdView();
	}
}
