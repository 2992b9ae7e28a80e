package com.facebook.android;

/**
 * Stand-in for a Facebook sample-style request listener (in no SDK): like BaseRequestListener,
 * but subclasses handle the response alone, without the request state.
 */
public abstract class FbBaseRequestListener extends BaseRequestListener {
    public abstract void onComplete(String response);

    @Override
    public void onComplete(String response, Object state) {
        onComplete(response);
    }
}
