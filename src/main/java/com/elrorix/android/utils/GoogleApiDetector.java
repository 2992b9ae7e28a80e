package com.elrorix.android.utils;

import android.content.Context;

import java.util.Arrays;

import net.elrorix.android.ElrorixApplication;

/**
 * Tells whether the device carries Google's APIs: a "vanilla" Android has no Google Maps library,
 * so the screens leave out what needs it.
 */
public class GoogleApiDetector {

    private static GoogleApiDetector sInstance;
    private final boolean mVanillaAndroid;

    private GoogleApiDetector(Context context) {
        String[] libraries = context.getPackageManager().getSystemSharedLibraryNames();
        mVanillaAndroid = libraries == null || !Arrays.asList(libraries).contains("com.google.android.maps");
    }

    public static synchronized GoogleApiDetector instance() {
        if (sInstance == null) {
            sInstance = new GoogleApiDetector(ElrorixApplication.getContext());
        }
        return sInstance;
    }

    public boolean isVanillaAndroid() {
        return mVanillaAndroid;
    }
}
