/*
 * Base for ad rows that start empty: getView returns a blank placeholder view until
 * setAdLoaded(true), then hands off to the subclass's getNativeAdView. Subclasses load ads in
 * refresh and report the outcome through onNewAd or onNoNewAd.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import net.elrorix.android.lvi.LviAdapter.LviType;

public abstract class LviNativeAd extends Lvi {

	public enum NativeAdType {
		MOVIE_LIST_ITEM, THEATER_LIST_ITEM,
	}

	private boolean isAdLoaded;
	private View placeholderView;

	protected Context mContext;
	protected Handler updateHandler;
	protected NativeAdType nativeAdType;

	public LviNativeAd(Context context, NativeAdType nativeAdType,
			Handler updateHandler) {
		mContext = context;
		this.nativeAdType = nativeAdType;
		// One placeholder is created per item and returned on every getView call made while no ad
		// is loaded.
		placeholderView = new View(mContext);
		isAdLoaded = false;
		this.updateHandler = updateHandler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			Context activity, Handler refreshHandler) {
		return isAdLoaded ? getNativeAdView(position, convertView, parent,
				activity, refreshHandler) : placeholderView;
	}

	@Override
	public LviType getItemViewType() {
		return LviType.ADVIEW;
	}

	public abstract void refresh();

	protected abstract View getNativeAdView(int position, View convertView,
			ViewGroup parent, Context activity, Handler refreshHandler);

	public void setAdLoaded(boolean isLoaded) {
		isAdLoaded = isLoaded;
	}
	public boolean isAdLoaded(){
		return isAdLoaded;
	}
	/**
	 * Both callbacks update the flag first and then post an empty message with what 0, so the
	 * handler's owner redraws with the new state.
	 */
	public void onNewAd(){
		setAdLoaded(true);
		updateHandler.sendEmptyMessage(0);
	}
	public void onNoNewAd(){
		setAdLoaded(false);
		updateHandler.sendEmptyMessage(0);
	}
}
