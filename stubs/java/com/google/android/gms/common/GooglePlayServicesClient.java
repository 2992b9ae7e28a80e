package com.google.android.gms.common;

/**
 * Stand-in for the old Play services GooglePlayServicesClient (removed from every served version):
 * a client that connects to a Play service and reports through these callbacks.
 */
public interface GooglePlayServicesClient {
    void connect();

    void disconnect();

    boolean isConnected();

    interface ConnectionCallbacks {
        void onConnected();

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
