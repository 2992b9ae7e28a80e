/*
 * Runs a one-shot Google+ sign-in that ends in a token request. Each `login` call builds a new
 * instance, and `loginGooglePlus` connects a `GoogleApiClient` with the Plus API and login scope.
 * Once connected, `getGoogleToken` reads the account name and passes it to
 * `GooglePlayDao.getToken`, with `daoHandler` as the reply target. On a successful reply,
 * `daoHandler` records a login-refresh action and notifies the caller's handler. The callbacks use
 * `mGoogleApiClient`, so they depend on `loginGooglePlus` having assigned it before `connect()`.
 */
package com.elrorix.android.gp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elrorix.android.activity.common.DaoHandler;
import com.elrorix.android.analytics.LoginStateTracker;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import net.elrorix.android.data.GooglePlayDao;

public class GooglePlayHandler {
    private GoogleApiClient mGoogleApiClient;
    private Activity mActivity;

    /**
     * May be null, in which case a successful login is only recorded with the tracker and nobody
     * else is told.
     */
    private Handler mSuccessHandler;

    /**
     * A successful connection moves the flow on to fetching the token; a suspension is only logged
     * and nothing reconnects.
     */
    private GoogleApiClient.ConnectionCallbacks mPlusConnection =
            new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    Logger.sd(LC, "GooglePlayHandler.mPlusConnection.onConnected Plus client is connected");
                    getGoogleToken();
                }

                @Override
                public void onConnectionSuspended(int cause) {
                    Logger.sd(LC, "GooglePlayHandler.mPlusConnection.onConnectionSuspended " +
                            "Plus client is disconnected");
                }
            };

    /**
     * A failed connection is only logged: no token is fetched and the success handler is never
     * messaged.
     */
    private GoogleApiClient.OnConnectionFailedListener mPlusFailure =
            new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult result) {
                    Logger.sd(LC, "GooglePlayHandler.mPlusFailure.onConnectionFailed " +
                            "Connection failed with result " +
                            result);
                    result.getErrorCode();
                }
            };

    /**
     * Receives the reply from `GooglePlayDao.getToken`, so it runs only after a connection that
     * found an account name.
     */
    private final DaoHandler daoHandler = new DaoHandler(){
        @Override
        public void handleMessage(Message msg) {
            if (isMsgSuccess()) {
                DiWrap.elrorixComponent(mActivity).loginStateTracker()
                        .onAction(LoginStateTracker.LoginAction.GGL_LOGIN_REFRESH, mActivity);
                if (mSuccessHandler != null) {
                    mSuccessHandler.sendEmptyMessage(0);
                }
            }
            // Runs whether or not the reply succeeded, so the client is closed once the token
            // request is answered.
            mGoogleApiClient.disconnect();
        }
    };

    /**
     * Private, so instances come only from `login`, one per sign-in attempt.
     */
    private GooglePlayHandler(Activity activity, Handler handler) {
        mActivity = activity;
        mSuccessHandler = handler;
    }

    /**
     * No instance is returned, so the caller learns the outcome only through `successHandler`.
     */
    public static void login(Activity activity, Handler successHandler) {
        GooglePlayHandler playHandler = new GooglePlayHandler(activity, successHandler);
        playHandler.loginGooglePlus();
    }

    private void loginGooglePlus() {
        // If Play Services looks unavailable, or the platform is not Google and a credential is
        // persisted, no client is built and the handler is never messaged.
        if (GooglePlayHelper.isPlayServicesAvailable(mActivity)
                && (AccountManager.isPlatformGoogle()
                    || !AccountManager.hasPersistedUserCredential())) {
            Logger.sd(LC, "GooglePlayHandler.loginGooglePlay Attempting G+ login");
            mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                    .addConnectionCallbacks(mPlusConnection)
                    .addOnConnectionFailedListener(mPlusFailure)
                    .addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .build();
            mGoogleApiClient.connect();
        }
    }

    private void getGoogleToken() {
        Logger.sd(LC, "GooglePlayHandler.getGoogleToken Retrieving token");
        // Safe to call here because this method is only reached from `onConnected`.
        String account = Plus.AccountApi.getAccountName(mGoogleApiClient);
        if (account != null) {
            Logger.sd(LC, "GooglePlayHandler.getGoogleToken account=" + account);
            GooglePlayDao.getToken(account, null, daoHandler, mActivity);
        } else {
            // With no account there is no token request and no `daoHandler` reply, so the client
            // is closed here instead.
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Unlike `loginGooglePlus`, this ignores persisted credentials and needs the Google platform
     * itself.
     */
    public static boolean shouldAttemptRelogin(Context context) {
        return AccountManager.isPlatformGoogle() && GooglePlayHelper.isPlayServicesAvailable(context);
    }

    private static final String LC = "FlxGplay";
}
