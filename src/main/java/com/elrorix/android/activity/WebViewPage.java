package com.elrorix.android.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.elrorix.android.activity.common.DecoratedActionBarFragmentActivity;
import com.elrorix.android.analytics.TicketTracker;
import com.elrorix.android.utils.Logger;

import net.elrorix.android.Starter;
import net.elrorix.android.data.ApiBuilder;

/**
 * The in-app web page (sign-up, upcoming tickets, feedback). Extras: KEY_URL, the page to load;
 * KEY_TITLE, the title shown until the page's own; KEY_FLAGS, the FLAG_* bits below. Links of the
 * app's deep link scheme open the app's screens, and video links open the video player.
 */
public class WebViewPage extends DecoratedActionBarFragmentActivity {

    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_FLAGS = "KEY_FLAGS";
    /** The page's document title replaces KEY_TITLE once loaded. */
    public static final int FLAG_HTML_TITLE = 2;
    /** Back steps through the page history before it closes the page. */
    public static final int FLAG_BACK_NAVIGATION = 4;
    public static final int FLAG_SUPPORT_ZOOM = 8;
    /** An ad page: no action bar. */
    public static final int FLAG_IS_AD = 32;
    /** The ticketing page may post its analytics pages as JSON through the page bridge. */
    public static final int FLAG_TICKETS_PAGE_TRACKING = 256;
    /** Each page of the partner's ticket purchase is tracked by its address. */
    public static final int FLAG_TICKETS_URL_TRACKING = 512;

    private WebView mWebView;
    private ProgressBar mProgress;
    private int mFlags;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(KEY_URL);
        String title = getIntent().getStringExtra(KEY_TITLE);
        mFlags = getIntent().getIntExtra(KEY_FLAGS, 0);
        Logger.d("FlxMain", getClass().getSimpleName() + ".onCreate " + url);

        FrameLayout content = new FrameLayout(this);
        mWebView = new WebView(this);
        content.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mProgress = new ProgressBar(this);
        content.addView(mProgress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(content);

        if (hasFlag(FLAG_IS_AD)) {
            hideActionBar();
        } else {
            createActionBar();
            if (title != null) {
                setActionBarTitle(title);
            }
        }

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(hasFlag(FLAG_SUPPORT_ZOOM));
        settings.setBuiltInZoomControls(hasFlag(FLAG_SUPPORT_ZOOM));
        settings.setDisplayZoomControls(false);
        mWebView.setWebViewClient(new PageClient());
        if (hasFlag(FLAG_TICKETS_PAGE_TRACKING)) {
            mWebView.addJavascriptInterface(new TicketsBridge(components().ticketTracker()), "elrorix");
        }
        if (savedInstanceState == null || mWebView.restoreState(savedInstanceState) == null) {
            if (url != null) {
                mWebView.loadUrl(url);
            }
        }
    }

    protected boolean hasFlag(int flag) {
        return (mFlags & flag) == flag;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mWebView.saveState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && hasFlag(FLAG_BACK_NAVIGATION) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.stopLoading();
        mWebView.destroy();
    }

    private class PageClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mProgress.setVisibility(View.VISIBLE);
            if (hasFlag(FLAG_TICKETS_URL_TRACKING)) {
                components().ticketTracker().trackTicketsFlow(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgress.setVisibility(View.GONE);
            if (hasFlag(FLAG_HTML_TITLE) && !hasFlag(FLAG_IS_AD) && view.getTitle() != null) {
                setActionBarTitle(view.getTitle());
            }
        }

        /**
         * Deep links open the app's screen, closing this page if one opened; video links open the
         * player. Anything else loads here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (DeepLink.isValid(url)) {
                if (DeepLink.launch(url, WebViewPage.this)) {
                    finish();
                }
                return true;
            } else if (ApiBuilder.isTrailerUrl(url) || ApiBuilder.isVideoLink(url)) {
                Starter.launchAdFreeVideo(url, WebViewPage.this);
                return true;
            }
            return false;
        }
    }

    /**
     * Page bridge of the ticketing pages. It is called off the main thread.
     */
    private static class TicketsBridge {
        private final TicketTracker mTicketTracker;

        TicketsBridge(TicketTracker ticketTracker) {
            mTicketTracker = ticketTracker;
        }

        @JavascriptInterface
        public void trackPage(String gaData) {
            mTicketTracker.trackFlixTicketsPage(gaData);
        }
    }
}
