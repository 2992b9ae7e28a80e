package com.facebook.android;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Stand-in for the Facebook SDK samples' BaseRequestListener (sample code, in no SDK): an
 * AsyncFacebookRunner.RequestListener whose subclasses handle only onComplete; every failure is
 * logged.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
    private static final String TAG = "Facebook";

    @Override
    public void onFacebookError(FacebookError e, Object state) {
        Log.e(TAG, e.getMessage(), e);
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state) {
        Log.e(TAG, e.getMessage(), e);
    }

    @Override
    public void onIOException(IOException e, Object state) {
        Log.e(TAG, e.getMessage(), e);
    }

    @Override
    public void onMalformedURLException(MalformedURLException e, Object state) {
        Log.e(TAG, e.getMessage(), e);
    }
}
