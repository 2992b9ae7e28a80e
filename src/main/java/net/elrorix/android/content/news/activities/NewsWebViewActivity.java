/*
 * Shows a news article in an embedded WebView. It takes the address from intent extras or from a
 * VIEW deep link and appends display parameters before loading. onCreate resolves url and newsId,
 * then either loads the page or hides the WebView and shows a connection error. PageViewClient and
 * ProgressChromeClient share the progress bar as pages load. PageViewClient also keeps in-page
 * navigation inside the WebView and hands app-scheme links to the system. The share menu item
 * sends the resolved url through a chooser and records an analytics event that includes newsId.
 */
package net.elrorix.android.content.news.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import lat.fandango.framework.app.common.ConstantRequestImpl;
import lat.fandango.framework.app.common.view.activity.FandangoActivity;

import net.elrorix.android.R;

import unnamed.ActivityNavigator;
import unnamed.ActivityStyler;
import unnamed.Analytics;
import unnamed.UserSettings;

public class NewsWebViewActivity extends FandangoActivity {
    /**
     * Only https deep links whose host matches this value, ignoring case, replace the url; it is
     * also the host of URLs built from app-scheme links.
     */
    private static final String NEWS_HOST = "www.movies.example";

    public WebView webView;
    public ProgressBar progress;
    public TextView messageView;
    public String url;
    /**
     * Query suffix chosen once in onCreate from the theme mode and appended on loads both in
     * onCreate and in PageViewClient.
     */
    public String deviceParam;
    /**
     * Set from the "newId" extra or from the first path segment of an app-scheme link; shareNews
     * sends an empty string when it stays null.
     */
    public String newsId;

    // region Overrides

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStyler.apply(this, false);
        setContentView(R.layout.news_webview_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        webView = (WebView) findViewById(R.id.wviNews);
        webView.setWebViewClient(new PageViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        messageView = (TextView) findViewById(R.id.tviMessage);

        UserSettings userSettings = new UserSettings(this);

        // Theme mode 1 selects "&t=d"; any other value selects "&t=l".
        if (userSettings.getThemeMode() == 1) {
            deviceParam = "&t=d";
        } else {
            deviceParam = "&t=l";
        }

        // Get Extra.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("url") != null) {
            url = getIntent().getExtras().getString("url");
        }

        // Get NewsId
        if (getIntent().getExtras() != null && getIntent().hasExtra("newId")) {
            newsId = getIntent().getStringExtra("newId");
        }

        // The deep link is read after the extras, so a matching link overrides the url extra. An
        // app-scheme link with no path segments makes get(0) throw; the exception is recorded and
        // the values read from extras stay.
        try {
            String action = getIntent().getAction();
            Uri data = getIntent().getData();
            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                String scheme = data.getScheme();
                if (scheme != null) {
                    if (scheme.equals("https")) {
                        // An https link on any other host leaves url as it came from the extras.
                        if (NEWS_HOST.equalsIgnoreCase(data.getHost())) {
                            url = data.toString();
                        }
                    } else if(scheme.equalsIgnoreCase(new ConstantRequestImpl().getAppScheme())) {
                        List<String> segments = data.getPathSegments();
                        newsId = segments.get(0);
                        url = "https://" + NEWS_HOST + "/noticias/title-" + newsId;
                    }
                }
            }
        } catch (Exception e) {
          FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Uses "&" when the url already has a query, otherwise "?". Example: ".../title-42" with
        // deviceParam "&t=d" loads ".../title-42?d=m&t=d", while ".../a?x=1" loads
        // ".../a?x=1&d=m&t=d". A null url or no network hides the WebView and shows the connection
        // error instead.
        if (url != null && ActivityNavigator.isNetworkAvailable(NewsWebViewActivity.this)) {
            String webUrlRequest = url + (url.contains("?") ? "&" : "?") + "d=m" + deviceParam;
            webView.loadUrl(webUrlRequest);
        } else {
            webView.setVisibility(View.GONE);
            showMessageError(getString(R.string.error_conexion));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_new_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_share:
                // Shares the url resolved in onCreate; navigation inside the WebView never updates
                // this field, so a followed link is not what gets shared.
                shareNews(url);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Pauses the WebView's processing while the activity is paused; onResume resumes it.
            webView.onPause();
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    // endregion

    // region Privates

    private void showMessageError(String messageError) {

        // A null message hides the view with the slide-up animation, and only if it is currently
        // visible; any other message shows it with the slide-down animation.
        if(messageError == null) {
            if(messageView.getVisibility() == View.VISIBLE) {
                messageView.setVisibility(View.GONE);
                messageView.setAnimation(getHideAnimation());
            }
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(messageError);
            messageView.setAnimation(getShowAnimation());
        }

    }

    // endregion

    // region Inner Classes

    public class PageViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the bar and sets it full once a page finishes; onPageStarted makes it visible
            // again at 0 for the next load.
            progress.setVisibility(View.GONE);
            progress.setProgress(100);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progress.setVisibility(View.VISIBLE);
            progress.setProgress(0);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Links containing the app scheme followed by "://" go to the system as a VIEW intent,
            // which can route back into this app's deep link handling. Other links load in this
            // WebView with "?d=m" and the suffix added unless that text is already present.
            // Returning true means the WebView never navigates on its own.
            if(url.contains(new ConstantRequestImpl().getAppScheme() + "://")) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);

            } else {
                if (url.contains("?d=m" + deviceParam)) {
                    view.loadUrl(url);
                } else {
                    view.loadUrl(url + "?d=m" + deviceParam);
                }
            }

            return true;
        }

    }

    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Mirrors the WebView's load percentage, 0 to 100, into the bar between the start and
            // finish callbacks.
            progress.setProgress(newProgress);
        }
    }

    // endregion

    public void shareNews(final String mNewsUrl) {

        // Plain-text share with the news string as subject and the url as body, wrapped in a
        // chooser titled with the app name; the event is tracked as soon as the chooser starts,
        // whether or not the user completes a share.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.txt_news));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, mNewsUrl);
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.app_name)));

        Analytics.trackEvent("Share", newsId != null ? newsId : "", mNewsUrl, "Native");

    }

    public TranslateAnimation getHideAnimation() {
        // Slides the view from its own position up by its full height (-1.0 relative to itself)
        // over 750 ms.
        TranslateAnimation hideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                -1.0f
        );
        hideAnimation.setDuration(750);
        return hideAnimation;
    }

    public TranslateAnimation getShowAnimation() {
        // Starts one full height above its place and slides down into position over 750 ms, the
        // reverse of getHideAnimation.
        TranslateAnimation showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                -1.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f
        );
        showAnimation.setDuration(750);
        return showAnimation;
    }

}
