/*
 * Decides when to show a prompt, using two counters, launch_count and shown_count, kept in the
 * private "firstLaunchMsk" preferences. Callers are expected to call appLaunched on each launch,
 * ask shouldShow, and call shown after displaying it. While online, an install visit, or an
 * upgrade visit by an eligible or absent social user, shows it at once and resets both counters.
 * Otherwise it reappears after ten counted launches, until it has been shown three times since the
 * last reset.
 */
package com.elrorix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrorix.android.data.AccountFacade;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.model.User;

public class FirstLaunchMskHelper {
    
    private final static int LAUNCHES_UNTIL_SHOWN = 10;
    /**
     * Once shown_count reaches this cap, launches stop being counted and the launch-based path in
     * shouldShow returns false; only the install or upgrade path can still return true.
     */
    private final static int MAX_SHOWN_COUNT = 3;

    public static void appLaunched() {
        final SharedPreferences prefs = ElrorixApplication.getContext().getSharedPreferences("firstLaunchMsk", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        int showCount = prefs.getInt("shown_count", 0);
        if (showCount < MAX_SHOWN_COUNT) {
            int count = prefs.getInt("launch_count", 0) + 1;
            Logger.d("FlxMain", "FirstLaunchMskHelper.appLaunched count: " + count);
            editor.putInt("launch_count", count);
            editor.commit();
        }
    }
    
    /**
     * Offline it returns false without reading or writing preferences.
     */
    public static boolean shouldShow() {
        if (ElrorixApplication.isConnected()) {
            final SharedPreferences prefs = ElrorixApplication.getContext().getSharedPreferences("firstLaunchMsk", Context.MODE_PRIVATE);
            final String visitType = Properties.instance().getVisitType();
            final User user = AccountFacade.getSocialUser();
            final boolean isInstallVisit = visitType.equalsIgnoreCase(Properties.VisitType.INSTALL.name());
            final boolean isUpgradeVisit = visitType.equalsIgnoreCase(Properties.VisitType.UPGRADE.name());
            // A missing social user counts as eligible
            final boolean isEligible = user == null || user.isMskEligible;
            // Install visits skip the eligibility check. Zeroing both counters here means the
            // shown call that follows leaves shown_count at 1 and restarts the launch cycle.
            if (isInstallVisit || (isUpgradeVisit && isEligible)) {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("launch_count", 0);
                editor.putInt("shown_count", 0);
                editor.commit();
                return true;
            }
            if (prefs.getInt("shown_count", 0) < MAX_SHOWN_COUNT) {
                // For example, shown_count 1 with launch_count 10 returns true, while launch_count
                // 9 returns false.
                return prefs.getInt("launch_count", 0) >= LAUNCHES_UNTIL_SHOWN;
            }
        }
        return false;
    }

    public static void shown() {
        final Context context = ElrorixApplication.getContext();
        final SharedPreferences prefs = context.getSharedPreferences("firstLaunchMsk", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        int count = prefs.getInt("shown_count", 0) + 1;
        Logger.d("FlxMain", "FirstLaunchMskHelper.shown count: " + count);
        // Resetting launch_count starts the next ten-launch wait; once shown_count reaches 3, as
        // when it goes from 2 to 3 here, no further launch-based display follows.
        editor.putInt("launch_count", 0);
        editor.putInt("shown_count", count);
        editor.commit();
    }
    
}
