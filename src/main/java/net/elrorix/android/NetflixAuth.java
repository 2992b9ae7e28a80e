package net.elrorix.android;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elrorix.android.activity.common.DecoratedActionBarFragmentActivity;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ThreadHelper;

import net.elrorix.android.data.NetflixDao;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;
import oauth.signpost.http.HttpParameters;

public class NetflixAuth extends DecoratedActionBarFragmentActivity {

    /**
     * Read by the scheduled runnables and by the handlers; volatile makes the values set in
     * onCreate visible across threads.
     */
    private volatile OAuthConsumer mConsumer;
    private volatile OAuthProvider mProvider;
    private WebView mWebView;
    /**
     * Points at this activity so the success handler can finish it.
     */
    private NetflixAuth mNetflixAuth;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNetflixAuth = this;
        setContentView(R.layout.screen_netflix_auth);
        createActionBar();
        setActionBarTitle(R.string.netflix_login_title);
        
        mWebView = (WebView) findViewById(R.id.netflix_web_view);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);

        // This client catches the OAuth callback URL; without it the redirect would not be
        // handled.
        WebViewClient wv = this.new NetflixWebViewClient();
        mWebView.setWebViewClient(wv);

        mWebView.requestFocus(View.FOCUS_DOWN);

        mConsumer = NetflixDao.getNewConsumer();
        mProvider = NetflixDao.getNewProvider();
        // The consumer and provider must be set before this is scheduled, since the runnable uses
        // both.
        ThreadHelper.invokeLater(tokenRequestRunnable);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items and skips super, so the base class's menu code does not run here.
        return true;
    }

    private final Runnable tokenRequestRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Gets a request token and the URL to send the user to. The callback URL passed
                // here is the one NetflixWebViewClient watches for.
                String baseAuth = mProvider.retrieveRequestToken(
                        mConsumer, "elrorix://netflix/queue");
                Message msg = Message.obtain();
                msg.obj = baseAuth;
                // The URL goes through authUrlHandler rather than straight to the WebView, so the
                // load runs on the thread that created the activity.
                authUrlHandler.sendMessage(msg);
            } catch (OAuthMessageSignerException e) {
                Logger.e("FlxMain", "NetflixAuth.onCreate() OAuthMessageSignerException", e);
                errorHandler.sendEmptyMessage(0);
            } catch (OAuthNotAuthorizedException e) {
                Logger.e("FlxMain", "NetflixAuth.onCreate() OAuthNotAuthorizedException", e);
                errorHandler.sendEmptyMessage(0);
            } catch (OAuthExpectationFailedException e) {
                Logger.e("FlxMain", "NetflixAuth.onCreate() OAuthExpectationFailedException", e);
                errorHandler.sendEmptyMessage(0);
            } catch (OAuthCommunicationException e) {
                Logger.e("FlxMain", "NetflixAuth.onCreate() OAuthCommunicationException", e);
                errorHandler.sendEmptyMessage(0);
            }
        }
    };
    
    private final Handler authUrlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String baseAuth = (String) msg.obj;
            // The parameters are joined with &, which assumes the returned URL already carries a
            // query part.
            StringBuilder authUrl = new StringBuilder(baseAuth);
            authUrl.append("&application_name=").append("Movies");
            authUrl.append("&oauth_consumer_key=").append("YOUR_NETFLIX_CONSUMER_KEY");
            Logger.d("FlxMain", "NetflixAuth.onCreate(.) authUrl:" + authUrl.toString());
            mWebView.loadUrl(authUrl.toString());
        }
    };
    
    private final Runnable retrieveTokenRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Trades the authorized request token held in the consumer for an access token,
                // passing no verifier. On success the consumer holds the access token and secret
                // read below.
                mProvider.retrieveAccessToken(mConsumer, null);
                netflixPageFinishedHandler.sendEmptyMessage(0);
            } catch (OAuthMessageSignerException e) {
                Logger.e("FlxMain", "NetflixAuth.retrieveTokenRunnable OAuthMessageSignerException", e);
                errorHandler.sendEmptyMessage(0);
            } catch (OAuthNotAuthorizedException e) {
                Logger.e("FlxMain", "NetflixAuth.retrieveTokenRunnable OAuthNotAuthorizedException responseBody:" + e.getResponseBody(), e);
                errorHandler.sendEmptyMessage(0);
            } catch (OAuthExpectationFailedException e) {
                Logger.e("FlxMain", "NetflixAuth.retrieveTokenRunnable OAuthExpectationFailedException", e);
                errorHandler.sendEmptyMessage(0);
            } catch (OAuthCommunicationException e) {
                Logger.e("FlxMain", "NetflixAuth.retrieveTokenRunnable OAuthCommunicationException", e);
                errorHandler.sendEmptyMessage(0);
            }
        }
    };
    
    private final Handler netflixPageFinishedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The extra fields of the access-token reply are read from here; getFirst takes the
            // first user_id value.
            HttpParameters map = mProvider.getResponseParameters();
            Logger.d("FlxMain", "NetflixAuth.ElrorixWebViewClient access token received, keys:" + map.keySet());
            ElrorixApplication.setNetflixOAuthToken(mConsumer.getToken());
            ElrorixApplication.setNetflixOAuthTokenSecret(mConsumer.getTokenSecret());
            ElrorixApplication.setNetflixUserId(map.getFirst("user_id"));
            components().netflixTracker().onNetflixLoginSuccess();
            // This is the only path that closes the screen.
            mNetflixAuth.finish();
        }
    };
    
    private final Handler errorHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Both token steps report their failures here, and the screen stays open.
            Toast.makeText(NetflixAuth.this, "Login failed, please try again", Toast.LENGTH_LONG).show();
            return true;
        }
    });
    
    private class NetflixWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            Logger.d("FlxMain", "NetflixAuth.NetflixWebViewClient.shouldOverrideUrlLoading(..) url:"+url);
            boolean handled = false;
            // Only the callback URL is handled. Returning true stops the WebView from loading it,
            // while any other URL returns false and loads normally.
            if (url.startsWith("elrorix://netflix/queue")) {
                Logger.d("FlxMain", "NetflixAuth.ElrorixWebViewClient pre access token");
                Logger.d("FlxMain", "NetflixAuth.onPageFinished() getAccessTokenEndpointUrl:" + mProvider.getAccessTokenEndpointUrl());
                Logger.d("FlxMain", "NetflixAuth.onPageFinished() isOAuth10a:" + mProvider.isOAuth10a());
                for (String key : mProvider.getResponseParameters().keySet()) {
                    Logger.d("FlxMain", "NetflixAuth.onPageFinished() getResponseParameters:" + key);
                }
                for (String key : mConsumer.getRequestParameters().keySet()) {
                    Logger.d("FlxMain", "NetflixAuth.onPageFinished() getRequestParameters:" + key);
                }
                // Scheduled through ThreadHelper like the request-token call; the result comes
                // back through the handlers.
                ThreadHelper.invokeLater(retrieveTokenRunnable);
                handled = true;
            }
            return handled;
        }
    }
}
