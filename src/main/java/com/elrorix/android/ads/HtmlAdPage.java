/*
 * Activity that loads one URL from its intent extras into a WebView, with its behaviour switched
 * by a bit set of flags. onCreate decodes the flags into booleans, sets up the action bar, and
 * adds user parameters to URLs on the site's own domain before setUpWebView loads the page. The
 * WebView client shows a progress dialog while pages load, tracks some MSK pages, reads the page
 * title back through a JavaScript bridge, and sends deep links, browser links and video links out
 * of the page. The chrome client swaps the page for a landscape custom view. A static instance
 * count lets the last page destroyed clear cookies.
 */
package com.elrorix.android.ads;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrorix.android.activity.DeepLink;
import com.elrorix.android.activity.common.DecoratedSherlockActivity;
import com.elrorix.android.msk.MskController;
import com.elrorix.android.utils.F;
import com.elrorix.android.utils.Logger;

import java.net.MalformedURLException;
import java.net.URL;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.Starter;
import net.elrorix.android.data.ApiBuilder;

public class HtmlAdPage extends DecoratedSherlockActivity {

	public static final String KEY_TITLE = "KEY_TITLE";
	public static final String KEY_URL = "KEY_URL";
	public static final String KEY_FLAGS = "KEY_FLAGS";
	/**
	 * The flags are distinct powers of two, so callers OR them into the KEY_FLAGS int. For
	 * example, FLAG_IS_AD | FLAG_SHOW_SKIP is 32 + 64 = 96.
	 */
	public static final int FLAG_CLEAR_COOKIE = 1;
	public static final int FLAG_HTML_TITLE = 2;
	public static final int FLAG_BACK_NAVIGATION = 4;
	public static final int FLAG_SUPPORT_ZOOM = 8;
	public static final int FLAG_LAUNCH_BROWSER = 16;
	public static final int FLAG_IS_AD = 32;
	public static final int FLAG_SHOW_SKIP = 64;
	public static final int FLAG_SHOW_FULL_LOGO = 128;
	private static final LinearLayout.LayoutParams LINEAR_LAYOUT_FILL = 
		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	/**
	 * Counts live pages in the process. onCreate increments it and onDestroy decrements it, and
	 * cookie clearing waits for it to fall back to 0.
	 */
	private static int instanceCount = 0;
	private WebView mWebView;
	private ProgressDialog mDialog;
	/**
	 * customViewLayout and htmlLayout take turns being visible. A custom view replaces the page,
	 * and hiding it brings the page back.
	 */
	private FrameLayout customViewLayout;
	private LinearLayout htmlLayout;
	private boolean useHtmlTitle;
	private boolean enableBackNavigation;
	private boolean supportZoom;
	private boolean launchBrowserForLinks;
	private boolean clearCookie;
	private boolean isAd;
	private boolean showSkip;
	private boolean showFullLogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From API level 9, the sensor variant allows both portrait directions.
		if (F.API_LEVEL >= 9) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		instanceCount = instanceCount + 1;
		String url = null;
		String title = null;
		// If there are no extras, or KEY_FLAGS is missing or 0, every flag stays false.
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			url = extras.getString(KEY_URL);
			title = extras.getString(KEY_TITLE);
			int configBits = extras.getInt(KEY_FLAGS);
			if (configBits != 0) {
				// Each test keeps one bit. With configBits 96, 96 & 2 is 0, so useHtmlTitle is
				// false, while 96 & 32 is 32, so isAd is true.
				this.useHtmlTitle = (FLAG_HTML_TITLE == (configBits & FLAG_HTML_TITLE));
				this.enableBackNavigation = (FLAG_BACK_NAVIGATION == (configBits & FLAG_BACK_NAVIGATION));
				this.supportZoom = (FLAG_SUPPORT_ZOOM == (configBits & FLAG_SUPPORT_ZOOM));
				this.launchBrowserForLinks = (FLAG_LAUNCH_BROWSER == (configBits & FLAG_LAUNCH_BROWSER));
				this.clearCookie = (FLAG_CLEAR_COOKIE == (configBits & FLAG_CLEAR_COOKIE));
				this.isAd = (FLAG_IS_AD == (configBits & FLAG_IS_AD));
				this.showSkip = (FLAG_SHOW_SKIP == (configBits & FLAG_SHOW_SKIP));
				this.showFullLogo = (FLAG_SHOW_FULL_LOGO == (configBits & FLAG_SHOW_FULL_LOGO));
			}
		}
		Logger.d("FlxAd", "HtmlAdPage.onCreate " + url);
		this.setContentView(R.layout.html_ad_page);
		// Ads get no action bar. Otherwise the full logo takes priority over the intent title.
		if (this.isAd) {
			hideActionBar();
		} else {
			createActionBar();
			if (this.showFullLogo) {
				showFullLogo();
			} else if (title != null) {
				this.setTitleText(title);
			}
		}
		this.customViewLayout = (FrameLayout) findViewById(R.id.custom_view_frame_layout);
		this.htmlLayout = (LinearLayout) findViewById(R.id.html_layout);
		this.mWebView = (WebView) findViewById(R.id.html_ad_webview);
		// MSK mobile pages load exactly as given. Other URLs pass through addTokenToUrl, which
		// changes only URLs on the site's domain.
		if (!url.contains("/msk/mobile")) {
			url = addTokenToUrl(url);
		}
		setUpWebView(url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView(final String url) {
		this.mWebView.setVerticalScrollBarEnabled(false);
		this.mWebView.setHorizontalScrollBarEnabled(false);
		// The chrome client targets ECLAIR and later, so older releases get no custom-view or
		// video-progress handling.
		if (ElrorixApplication.getAndroidBuildInt() >= android.os.Build.VERSION_CODES.ECLAIR) {
			this.mWebView.setWebChromeClient(new HtmlAdWebChromeClient());
		}
		this.mWebView.setWebViewClient(new HtmlAdWebViewClient());
		this.mWebView.getSettings().setJavaScriptEnabled(true);
		this.mWebView.getSettings().setSupportZoom(this.supportZoom);
		// The name "elrorix" must match the javascript: call made in onPageFinished.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			this.mWebView.addJavascriptInterface(new ElrorixJavacriptInterface(), "elrorix");
		}
		this.mWebView.loadUrl(url);
		this.mWebView.setLayoutParams(LINEAR_LAYOUT_FILL);
		// mDialog is created here. The WebView client's onPageStarted and onPageFinished show and
		// hide it.
		this.mDialog = new ProgressDialog(this);
		this.mDialog.setMessage(getResources().getString(R.string.loading));
		// Touching outside the dialog does not dismiss it while a page loads.
		this.mDialog.setCanceledOnTouchOutside(false);
	}
	
    /**
     * Methods of the JavaScript interface are not called on the main thread. The title is
     * therefore posted through this Handler, which is created with the activity on the main
     * thread, before it touches the action bar.
     */
    private final Handler titleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setTitleText(msg.obj.toString());
		}
    };
    
    private final class ElrorixJavacriptInterface {
    	
    	@JavascriptInterface
		public void setPageTitle(String title) {
			// A null title from the script is dropped, so msg.obj is never null in titleHandler.
			if (title != null) {
				titleHandler.sendMessage(Message.obtain(null, 0, title));
			}
		}
    }
    
    /**
     * Titles are ignored for ads and full-logo pages, because those have no action bar or show
     * only the logo.
     */
    private void setTitleText(final String title) {
    	if (!this.isAd && !this.showFullLogo) {
			setActionBarTitle(title);
    	}
    }
    
	@TargetApi(Build.VERSION_CODES.ECLAIR)
    private final class HtmlAdWebChromeClient extends WebChromeClient {
		
		/**
		 * These hold the one custom view now shown and its callback. Both are null while the page
		 * is in normal mode.
		 */
		private CustomViewCallback customCallback;
		private View customView;
		
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			if (view instanceof FrameLayout) {
				FrameLayout frame = (FrameLayout) view;
				Logger.i("FlxAd", "HtmlAdPage.onShowCustomView " + frame.getFocusedChild());
			} else {
				Logger.i("FlxAd", "HtmlAdPage.onShowCustomView");
			}			
			// A second request while one custom view is shown is refused at once through its
			// callback, so customViewLayout never holds more than one view.
			if (this.customView != null) {
				callback.onCustomViewHidden();
			} else {
				this.customView = view;
				this.customCallback = callback;
				HtmlAdPage.this.customViewLayout.addView(view);
				HtmlAdPage.this.customViewLayout.setVisibility(View.VISIBLE);
				HtmlAdPage.this.htmlLayout.setVisibility(View.GONE);
				if (F.API_LEVEL >= 9) {
					HtmlAdPage.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else {
					HtmlAdPage.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
		}
		
		@Override
		public void onHideCustomView() {
			Logger.i("FlxAd", "HtmlAdPage.onHideCustomView");
			// This reverses onShowCustomView: it removes the view, tells the WebView through the
			// stored callback, returns to portrait and shows the page again. Without a held view
			// it does nothing.
			if (this.customView != null) {
				this.customView.setVisibility(View.GONE);
				HtmlAdPage.this.customViewLayout.removeView(this.customView);
				this.customView = null;
				HtmlAdPage.this.customViewLayout.setVisibility(View.GONE);
				this.customCallback.onCustomViewHidden();
				this.customCallback = null;
				if (F.API_LEVEL >= 9) {
					HtmlAdPage.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				} else {
					HtmlAdPage.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				HtmlAdPage.this.htmlLayout.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public View getVideoLoadingProgressView() {
			// A plain spinner is shown while video in the custom view loads.
			return new ProgressBar(HtmlAdPage.this);
		}
	}

	private final class HtmlAdWebViewClient extends WebViewClient {
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Any exception from show() is printed and ignored, so the page load goes on.
			try {
				HtmlAdPage.this.mDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Logger.d("FlxAd", "HtmlAdPage.onPageStarted " + url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			HtmlAdPage.this.mDialog.hide();
			// URL substrings choose the tracking call. /msk/mobile plus /selection tracks the
			// selection page, and /msk/mobile plus /invite tracks the reward confirmation page.
			if (url.contains("/msk/mobile")) {
				if (url.contains("/selection")) {
					MskController.instance().trackSelectionPage();
				} else if (url.contains("/invite")) {
					MskController.instance().trackRewardConfirmationPage();
				}
			}
			Logger.d("FlxAd", "HtmlAdPage.onPageFinished " + url);
			if (HtmlAdPage.this.useHtmlTitle) {
				// From JELLY_BEAN_MR1 on, the title comes back asynchronously through the bridge.
				// Older releases read WebView.getTitle directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					// Reads document.title back through the "elrorix" bridge and into titleHandler.
					view.loadUrl("javascript:window.elrorix.setPageTitle(document.title);");
				} else if (view.getTitle() != null) {
					HtmlAdPage.this.setTitleText(view.getTitle());
				}
			}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The order decides which handler wins: deep links first, then the browser flag, then
			// trailer or video links. A false result lets the WebView load the URL itself. A valid
			// deep link is always consumed, but the page closes only if DeepLink.launch returns
			// true.
			boolean result = false;
			if (DeepLink.isValid(url)) {
				if (DeepLink.launch(url, HtmlAdPage.this)) {
					finish();
				}
				result = true;
			} else if (HtmlAdPage.this.launchBrowserForLinks){
				Starter.launchBrowser(url, HtmlAdPage.this);
				result = true;
			} else if (ApiBuilder.isTrailerUrl(url) || ApiBuilder.isVideoLink(url)) {
				Starter.launchAdFreeVideo(url, HtmlAdPage.this);
				result = true;
			}
			Logger.d("FlxAd", 
					"HtmlAdPage.shouldOverrideUrlLoading " 
					+ result + " " + url);
			return result;
		}
	}
	
	@Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // With back navigation enabled, Back walks the WebView history first. On the first page it
        // falls through to the default handling.
        if (this.enableBackNavigation 
        		&& keyCode == KeyEvent.KEYCODE_BACK 
        		&& this.mWebView.canGoBack()) { 
        	this.mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instanceCount = instanceCount - 1;
		// mDialog is checked for null because it is set only once setUpWebView runs. Dismiss
		// errors are printed so the cookie step still runs.
		if (this.mDialog != null) {
			try {
				this.mDialog.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Cookies are cleared only if this page asked for it and no other HtmlAdPage is still
		// alive, so closing one page cannot wipe cookies another page is using. CookieSyncManager
		// is created before CookieManager is used.
		if (this.clearCookie && instanceCount == 0) {
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			Logger.d("FlxAd", "HtmlAdPage.onDestroy cookies cleared");
		}
	}
	
	/**
	 * Appends the current user's parameters as a URL fragment, but only for the site's host and
	 * its subdomains. addCurrentUserParameters fills an empty builder, and substring(1) drops its
	 * first character before the text goes after '#'. Other hosts and malformed URLs are returned
	 * unchanged.
	 */
	private static String addTokenToUrl(final String url) {
		String result = url;
		try {
			URL htmlUrl = new URL(url);
			String host = htmlUrl.getHost();
			// only the site's own domain and its subdomains get the user token
			if (host.equals("moviesite.example") || host.endsWith(".moviesite.example")) {
				StringBuilder sb = new StringBuilder();
				sb.append(url);
				sb.append('#');
				sb.append(ElrorixApplication.addCurrentUserParameters(new StringBuilder()).substring(1));
				result = sb.toString();
			}
		} catch (MalformedURLException mue) {
			// invalid URL, just try to load it anyway
		}
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The Skip item is inflated only when FLAG_SHOW_SKIP was set. Returning true still shows
		// the menu, which may be empty.
		if (this.showSkip) {
			getSupportMenuInflater().inflate(R.menu.first_launch_msk_menu, menu);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = false;
	    switch (item.getItemId()) {
	    // Skip records the event and marks the MSK prompt as shown before closing the page.
	    case R.id.menuSkip:
	    	MskController.instance().trackSkipFirstLaunchMsk();
	    	ElrorixApplication.setMskPromptShown();
	    	finish();
	    	result = true;
	    	break;
	    default:
	    	result = super.onOptionsItemSelected(item);
	    	break;
	    }
	    return result;
	}

	/**
	 * Hides the title and Up affordance and shows the logo instead. onCreate calls this only when
	 * showFullLogo is set, so setTitleText then ignores every later title.
	 */
	protected void showFullLogo() {
		ActionBar abs = getSupportActionBar();
		abs.setDisplayHomeAsUpEnabled(false);
		abs.setDisplayShowTitleEnabled(false);
		abs.setLogo(R.drawable.ab_flixsterlogo);
	}
}
