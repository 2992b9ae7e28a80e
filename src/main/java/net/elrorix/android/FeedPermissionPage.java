/*
 * Shows a web page named by an intent extra and covers its loading with a progress dialog.
 * ElrorixWebViewClient opens the dialog when a resource loads and none is showing, and removes it
 * when the page finishes. onCreateDialog keeps the current ProgressDialog in the dialog field so
 * the client can check whether it is showing.
 */
package net.elrorix.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;
import com.elrorix.android.analytics.Trackers;

/**
 * Loads the URL from the "net.elrorix.FeedUrl" extra into a JavaScript-enabled WebView. It shows
 * a loading dialog while resources load.
 */
public class FeedPermissionPage extends SherlockActivity {
    private static final int DIALOG_LOADING = 4;
    private Intent intent;
    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.feed_permission);
        
        // Zoom is turned off and JavaScript turned on before any page loads.
        WebView webView = (WebView)this.findViewById(R.id.feed_permission);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        WebViewClient webClient = new ElrorixWebViewClient();
        webView.setWebViewClient(webClient);
        // From API 17 only, exposes an object named "elrorix" to page scripts; the class declares no methods.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new ElrorixJavascriptInterface(), "elrorix");
        }
        intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras nothing is loaded. A present extra is passed to loadUrl as it is.
        if (extras != null) {
            String feedUrl = extras.getString("net.elrorix.FeedUrl");
            webView.loadUrl(feedUrl);
        }
    }
    
    /**
     * Only DIALOG_LOADING yields a dialog; other ids return null. The dialog can be dismissed by
     * back or by an outside touch, which does not stop the page loading.
     */
    public Dialog onCreateDialog(int dialogId) {
        ProgressDialog dialog = null;
        switch (dialogId) {
        case DIALOG_LOADING:
            this.dialog = new ProgressDialog(this);
            this.dialog.setMessage(this.getResources().getString(R.string.loading));
            this.dialog.setIndeterminate(true);
            this.dialog.setCancelable(true);
            this.dialog.setCanceledOnTouchOutside(true);
            dialog = this.dialog;
            break;
        }
        return dialog;
    }
    
    private final class ElrorixJavascriptInterface {

    }
    
    private final class ElrorixWebViewClient extends WebViewClient {
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // The check stops a new dialog from opening on every resource. A dismissed or removed
            // dialog reports that it is not showing, so a later resource load shows it again.
            // Exceptions from showDialog are ignored.
            if (dialog == null || !dialog.isShowing()) {
                try {
                    showDialog(DIALOG_LOADING);
                } catch (Exception e) {
                }
            }
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (dialog != null && dialog.isShowing()) {
                try {
                    // removeDialog discards the managed dialog, so the next showDialog calls
                    // onCreateDialog again and the field then points at a fresh dialog.
                    removeDialog(DIALOG_LOADING);
                } catch (Exception e) {
                }
            }
        }
    }
    
    public void onResume() {
        super.onResume();
        Trackers.instance().track("/facebook/feed/permission", "Facebook - Feed Permissions");
    }
   
}
