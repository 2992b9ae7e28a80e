/*
 * Caches Google Play Services availability and the advertising ID in static fields. Availability
 * is checked in two stages. The first call records a cheap check for the installed package and
 * schedules the full `isGooglePlayServicesAvailable` check in the background. Once a full result
 * is stored, either by that task or by `checkPlayServicesUpdate`, it replaces the quick answer.
 * `getAdvertisingId` returns null until a background lookup has filled its cache, and returns the
 * cached value after that.
 */
package com.elrorix.android.gp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ThreadHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

import net.elrorix.android.ElrorixApplication;

public class GooglePlayHelper {
    /**
     * Null until the first availability check; after that it holds whether the Play Services
     * package is installed.
     */
    private static Boolean playServicesQuickCheckResult;
    /**
     * Null until a full check has run; 0 is `ConnectionResult.SUCCESS`, and any other value counts
     * as unavailable.
     */
    private static Integer playServicesConnectionResult;
    /**
     * Null until the background lookup in `getAdvertisingId` has finished.
     */
    private static String adId;

    /**
     * Determine if Google Play Services is available.
     * Until the heavier weight GooglePlayServicesUtil.isGooglePlayServicesAvailable()
     * check, started in the background, has completed, this falls back to checking
     * whether the Google Play Services package is installed.
     * @return true if Google Play Services is considered available
     */
    public static boolean isPlayServicesAvailable(Context context) {
        boolean isAvailable;
        if (playServicesConnectionResult != null) {
            // Example: if the full check stored `SERVICE_VERSION_UPDATE_REQUIRED`, this returns
            // false even though the package is installed.
            isAvailable = (0 == playServicesConnectionResult);
        } else {
            // The quick check and its background task are started only once, and later calls reuse
            // the quick result until the full result lands.
            if (playServicesQuickCheckResult == null) {
                playServicesQuickCheckResult = isPackageInstalled(
                        context,
                        "com.google.android.gms");
                Logger.d(LC, "GooglePlayHelper.isPlayServicesAvailable quick check " +
                        playServicesQuickCheckResult);
                ThreadHelper.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        // The task runs later, so it takes the context from the component rather
                        // than the caller's context.
                        Context context = DiWrap.elrorixComponentStaticDontUseThis().context();
                        playServicesConnectionResult = GooglePlayServicesUtil
                                .isGooglePlayServicesAvailable(context);
                        Logger.d(LC, "GooglePlayHelper.isPlayServicesAvailable full check " +
                                (0 == playServicesConnectionResult));
                    }

                }, "isPlayServicesAvailable");
            }
            isAvailable = playServicesQuickCheckResult;
        }
        return isAvailable;
    }

    /**
     * Maps counts as available if either Play Services or the standalone Maps app is present.
     */
    public static boolean hasGoogleMaps(Context context) {
        return isPlayServicesAvailable(context) ||
                isPackageInstalled(context, "com.google.android.apps.maps");
    }

    /**
     * Determine whether {@code packageName} is installed on the device.
     *
     * @param packageName the name of the package to scan for
     * @return true if the package is found
     */
    private static boolean isPackageInstalled(Context context, final String packageName) {
        boolean isAppInstalled;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flags of 0 ask only whether the package exists; a missing package throws
            // `NameNotFoundException`.
            packageManager.getPackageInfo(packageName, 0);
            isAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isAppInstalled = false;
        }
        return isAppInstalled;
    }

    public static void checkPlayServicesUpdate(Activity context) {
        // Skips the check only once success is cached. A cached failure is rechecked, so a user
        // who has since updated or enabled Play Services is re-evaluated.
        if (null == playServicesConnectionResult
                || 0 != playServicesConnectionResult) {
            playServicesConnectionResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            Logger.d(LC, "GooglePlayHelper.checkPlayServicesUpdate " + playServicesConnectionResult);
            if (ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED == playServicesConnectionResult
                    || ConnectionResult.SERVICE_DISABLED == playServicesConnectionResult) {
                // The error dialog uses this code when it starts its resolution activity, so the
                // result comes back to the activity under it.
                final int requestCode = 10; // GMS
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(playServicesConnectionResult,
                        context, requestCode);
                // Other failure codes, such as a missing service, store the result but show no
                // dialog.
                dialog.show();
            }
        }
    }

    /**
     * Non-blocking: the first call and any call made before the background task finishes return
     * null.
     */
    public static String getAdvertisingId(final Context context) {
        if (adId != null) {
            return adId;
        } else {
            DiWrap.elrorixComponent(context).threadHelper().invokeReuse(new Runnable() {
                @Override
                public void run() {
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    } catch (IOException e) {
                        Logger.w(LC, "GooglePlayHelper.getAdvertisingId IOException", e);
                    } catch (IllegalStateException e) {
                        Logger.w(LC, "GooglePlayHelper.getAdvertisingId IllegalStateException", e);
                    } catch (GooglePlayServicesNotAvailableException e) {
                        Logger.w(LC, "GooglePlayHelper.getAdvertisingId GooglePlayServicesNotAvailableException", e);
                    } catch (GooglePlayServicesRepairableException e) {
                        Logger.w(LC, "GooglePlayHelper.getAdvertisingId GooglePlayServicesRepairableException", e);
                    }
                    // Any caught failure falls back to ElrorixApplication.getUdt() instead of the
                    // advertising ID.
                    adId = adInfo != null ? adInfo.getId() : ElrorixApplication.getUdt();
                    Logger.d("FlxAd", "GooglePlayHelper.getAdvertisingId " + adId);
                }
            }, "getAdvertisingId");
            // Callers must handle null here and ask again later to get the cached ID.
            return null;
        }
    }

    private static final String LC = "FlxGplay";
}
