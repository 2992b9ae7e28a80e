package com.elrorix.android.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import net.elrorix.android.model.Property;

/**
 * App-wide values: the server properties (properties.json, set by MiscDao from the API or from
 * ObjectCache), the device class found by identifyDevice, and flags kept for this process.
 */
public class Properties {

    /** How this launch relates to the installed version; ElrorixApplication puts it in ObjectHolder. */
    public enum VisitType {
        INSTALL, UPGRADE, SESSION
    }

    private static final Properties INSTANCE = new Properties();

    private volatile Property properties;

    private boolean screenLarge;
    private boolean screenXlarge;
    private boolean atLeastHdpi;
    private boolean googleTv;

    private boolean splashShown;
    private boolean splashRemoved;
    private boolean userSessionExpired;
    private boolean useLowBitrateForTrailer;
    private boolean mskFinishedDeepLinkInitiated;

    private Properties() {
    }

    public static Properties instance() {
        return INSTANCE;
    }

    /** The Fire phone: an Amazon device with model SD4930UR. */
    public static boolean isFirePhone() {
        return F.IS_AMAZON_DEVICE && "SD4930UR".equalsIgnoreCase(Build.MODEL);
    }

    /** Null until properties were read from the cache or fetched. */
    public Property getProperties() {
        return properties;
    }

    public void setProperties(Property properties) {
        this.properties = properties;
    }

    /**
     * Reads the screen size, density and Google TV feature of the device. Called on the UI thread
     * at start and again when the configuration changes.
     */
    public void identifyDevice(Context context) {
        Configuration config = context.getResources().getConfiguration();
        int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        screenXlarge = size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        screenLarge = size == Configuration.SCREENLAYOUT_SIZE_LARGE;
        atLeastHdpi = context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_HIGH;
        googleTv = context.getPackageManager().hasSystemFeature("com.google.android.tv");
        Logger.d("FlxMain", "Properties.identifyDevice large:" + screenLarge + " xlarge:" + screenXlarge
                + " hdpi+:" + atLeastHdpi + " gtv:" + googleTv);
    }

    public boolean isScreenLarge() {
        return screenLarge;
    }

    public boolean isScreenXlarge() {
        return screenXlarge;
    }

    public boolean isAtLeastHdpi() {
        return atLeastHdpi;
    }

    public boolean is7InchTablet() {
        return screenLarge;
    }

    public boolean is10InchTablet() {
        return screenXlarge;
    }

    public boolean isGoogleTvCodepath() {
        return googleTv;
    }

    /** Extra-large screens from Honeycomb (API 11) on, other than Google TV. */
    public boolean isHoneycombTabletCodepath() {
        return !googleTv && screenXlarge && F.API_LEVEL >= 11;
    }

    public boolean isTabletUi() {
        return isHoneycombTabletCodepath() || isGoogleTvCodepath();
    }

    public boolean isPhoneUi() {
        return !isTabletUi();
    }

    /** MSK is on when the server properties carry an entry URL for it. */
    public boolean isMskEnabled() {
        Property p = properties;
        return p != null && p.getMskEntry() != null;
    }

    public boolean isMskFinishedDeepLinkInitiated() {
        return mskFinishedDeepLinkInitiated;
    }

    public void setMskFinishedDeepLinkInitiated() {
        mskFinishedDeepLinkInitiated = true;
    }

    public boolean hasUserSessionExpired() {
        return userSessionExpired;
    }

    public void setUserSessionExpired() {
        userSessionExpired = true;
    }

    public void resetUserSessionExpired() {
        userSessionExpired = false;
    }

    public boolean shouldUseLowBitrateForTrailer() {
        return useLowBitrateForTrailer;
    }

    public void setUseLowBitrateForTrailer() {
        useLowBitrateForTrailer = true;
    }

    /** The splash is shown once per launch: not again while shown, nor after removal. */
    public boolean shouldShowSplash() {
        return !splashShown && !splashRemoved;
    }

    public void splashShown() {
        splashShown = true;
    }

    public void splashRemoved() {
        splashRemoved = true;
    }

    /** The name of this launch's VisitType; SESSION when none was recorded. */
    public String getVisitType() {
        Object type = ObjectHolder.instance().get(VisitType.class.getName());
        return (type instanceof VisitType ? (VisitType) type : VisitType.SESSION).name();
    }

    /** Clears the per-launch state at the start of a new launch. Server properties are kept. */
    public void reset() {
        splashShown = false;
        splashRemoved = false;
        mskFinishedDeepLinkInitiated = false;
    }
}
