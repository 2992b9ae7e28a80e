package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for the old Google+ PlusClient (Google+ is in no served package). The Google+ service is
 * never reached: each connect() reports SIGN_IN_REQUIRED without a resolution to the failure
 * listener, on the main thread, so the user stays not signed in.
 */
public class PlusClient implements GooglePlayServicesClient {
    private final GooglePlayServicesClient.OnConnectionFailedListener mFailedListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private PlusClient(GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        mFailedListener = failedListener;
    }

    @Override
    public void connect() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
            }
        });
    }

    @Override
    public void disconnect() {
        mMainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    /** The signed-in account's name; null, as no account is ever signed in. */
    public String getAccountName() {
        return null;
    }

    /** The signed-in user's profile; null, as no account is ever signed in. */
    public Person getCurrentPerson() {
        return null;
    }

    /** There is no default account to clear. */
    public void clearDefaultAccount() {
    }

    public static class Builder {
        private final GooglePlayServicesClient.OnConnectionFailedListener mFailedListener;

        public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
            mFailedListener = failedListener;
        }

        public Builder setVisibleActivities(String... activityTypes) {
            return this;
        }

        public Builder setScopes(String... scopes) {
            return this;
        }

        public PlusClient build() {
            return new PlusClient(mFailedListener);
        }
    }
}
