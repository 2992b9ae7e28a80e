/*
 * Shows an HTML ad in a JavaScript-enabled WebView that fills its parent's width. Each loadUrl
 * call records an Impression event for the ad with AdManager. Any link the page tries to follow is
 * passed to Starter as an ad HTML page under the ad's title and recorded as a Click, so the banner
 * never navigates itself.
 */
package com.elrorix.android.ads;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.elrorix.android.utils.Logger;

import net.elrorix.android.Starter;
import net.elrorix.android.ads.AdManager;
import net.elrorix.android.ads.model.ElrorixAd;

public class HtmlAdBannerView extends WebView {
	private static final FrameLayout.LayoutParams FRAME_LAYOUT_FILL = 
		new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	private final ElrorixAd htmlAd;
	
	public HtmlAdBannerView(Context context, ElrorixAd ad) {
		super(context);
		this.htmlAd = ad;
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setWebViewClient(new HtmlAdWebViewClient());
		getSettings().setJavaScriptEnabled(true);
		getSettings().setSupportZoom(false);
	}
	
	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
		// The layout params are set on every load, so the banner takes the full parent width even
		// when the caller gave none.
		setLayoutParams(FRAME_LAYOUT_FILL);
		AdManager.instance().trackEvent(this.htmlAd, "Impression");
	}
	
	private void launchHtmlAd(final String url) {
		Starter.launchAdHtmlPage(url, this.htmlAd.title, getContext());
		AdManager.instance().trackEvent(this.htmlAd, "Click");
	}
	
	private final class HtmlAdWebViewClient extends WebViewClient {
	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			super.shouldOverrideUrlLoading(view, url);
			Logger.d("FlxAd", "HtmlAdBannerView.shouldOverrideUrlLoading true " + url);
			launchHtmlAd(url);
			// Returning true cancels the navigation inside this WebView, so the banner keeps
			// showing the ad.
			return true;
		}
	}
}
