package com.elrorix.android.utils;

import android.os.Build;

import net.elrorix.android.R;

import java.util.Locale;

/**
 * Build and device constants, read once from android.os.Build and from this build's settings.
 */
public final class F {

    /**
     * The store this build is made for: "google" or "amazon". Set by the release build of the
     * Amazon Appstore package.
     */
    private static final String STORE = "google";

    public static final int API_LEVEL = Build.VERSION.SDK_INT;
    public static final boolean API_LEVEL_17 = API_LEVEL >= 17;
    public static final boolean API_LEVEL_18 = API_LEVEL >= 18;
    public static final boolean API_LEVEL_19 = API_LEVEL >= 19;
    public static final boolean API_LEVEL_21 = API_LEVEL >= 21;

    public static final String MANUFACTURER = Build.MANUFACTURER;
    public static final String MANUFACTURER_LCASE = MANUFACTURER == null ? null : MANUFACTURER.toLowerCase(Locale.US);
    public static final String MODEL_LCASE = Build.MODEL == null ? null : Build.MODEL.toLowerCase(Locale.US);

    public static final boolean IS_AMAZON_BUILD = "amazon".equals(STORE);
    /** Kindle Fire tablets and the Fire phone report "Amazon" as manufacturer. */
    public static final boolean IS_AMAZON_DEVICE = "amazon".equals(MANUFACTURER_LCASE);

    /** The platform DRM framework used for Honeycomb tablet playback exists from API 11 on. */
    public static final boolean IS_NATIVE_HC_DRM_ENABLED = API_LEVEL >= 11;

    /** Debug switch: true sends all geocoding to the API geocoder even where the native one exists. */
    public static final boolean FORCE_API_GEOCODER = false;

    /**
     * Small star images by half-star steps (index = stars * 2), then want-to-see and not-interested;
     * the same order as Elrorix.RATING_SMALL_R.
     */
    public static final int[] RATING_SMALL_R = { R.drawable.stars_small_0_0, R.drawable.stars_small_0_5,
            R.drawable.stars_small_1_0, R.drawable.stars_small_1_5, R.drawable.stars_small_2_0,
            R.drawable.stars_small_2_5, R.drawable.stars_small_3_0, R.drawable.stars_small_3_5,
            R.drawable.stars_small_4_0, R.drawable.stars_small_4_5, R.drawable.stars_small_5_0,
            R.drawable.rating_wts, R.drawable.rating_ni };

    private F() {
    }
}
