package com.google.android.gms.common.api.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

/**
 * Stand-in client for Play services APIs that no served package provides (Plus, App Indexing): the
 * service is never reached, so every connect attempt fails with API_UNAVAILABLE (no resolution),
 * which a GoogleApiClient reports to its OnConnectionFailedListener, i.e. "not signed in".
 */
public final class UnavailableServiceClient implements Api.Client {

    /** An Api without options whose clients are UnavailableServiceClients. */
    public static Api<Api.ApiOptions.NoOptions> newApi(String name) {
        return new Api<Api.ApiOptions.NoOptions>(name,
                new Api.AbstractClientBuilder<UnavailableServiceClient, Api.ApiOptions.NoOptions>() {
                    @Override
                    public UnavailableServiceClient buildClient(Context context, Looper looper, ClientSettings settings,
                            Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                            GoogleApiClient.OnConnectionFailedListener failedListener) {
                        return new UnavailableServiceClient(looper);
                    }
                }, new Api.ClientKey<UnavailableServiceClient>());
    }

    /** The GoogleApiClient's own looper, on which the connection outcome must be reported. */
    private final Handler mHandler;

    private UnavailableServiceClient(Looper looper) {
        mHandler = new Handler(looper);
    }

    @Override
    public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.API_UNAVAILABLE));
            }
        });
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    @Override
    public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
    }

    @Override
    public boolean requiresSignIn() {
        return false;
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        callbacks.onSignOutComplete();
    }

    @Override
    public boolean requiresGooglePlayServices() {
        return false;
    }

    @Override
    public boolean providesSignIn() {
        return false;
    }

    @Override
    public Intent getSignInIntent() {
        return null;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    }

    @Override
    public IBinder getServiceBrokerBinder() {
        return null;
    }

    @Override
    public String getEndpointPackageName() {
        return "com.google.android.gms";
    }

    @Override
    public int getMinApkVersion() {
        // Zero asks for no minimum Play services version, whereas BaseGmsClient's default is the
        // SDK's own version code.
        return 0;
    }

    @Override
    public Feature[] getAvailableFeatures() {
        return new Feature[0];
    }
}
