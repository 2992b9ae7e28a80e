/*
 * Receives the install referrer broadcast and, the first time one arrives after preferences are
 * ready, stores the raw referrer and reports an install with its utm_source, utm_medium,
 * utm_campaign and utm_term values. The instance callback only forwards to the static method, so
 * other code can pass it an Intent directly.
 */
package com.elrorix.android.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.UrlHelper;

import java.util.List;
import java.util.Map;

import net.elrorix.android.ElrorixApplication;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        InstallReferrerReceiver.onReceive(intent);
    }

    public static void onReceive(Intent intent) {
        final String referrer = intent.getExtras().getString("referrer");
        Logger.i("FlxMain", "InstallReferrerReceiver.onReceive referrer: " + referrer);

        String existingReferrer = null;
        // When shared preferences are not yet initialized, nothing is stored or tracked, and
        // existingReferrer stays null for the log below.
        if (ElrorixApplication.isSharedPrefInitialized()) {
            // Only the first referrer received is stored and tracked
            existingReferrer = ElrorixApplication.getReferrer();
            if (existingReferrer == null) {
                final Map<String, List<String>> vars = UrlHelper.getQueries(referrer);
                final String utmSource = UrlHelper.getSingleQueryValue(vars, "utm_source");
                final String utmMedium = UrlHelper.getSingleQueryValue(vars, "utm_medium");
                final String utmCampaign = UrlHelper.getSingleQueryValue(vars, "utm_campaign");
                final String utmTerm = UrlHelper.getSingleQueryValue(vars, "utm_term");

                ElrorixApplication.setReferrer(referrer);
                Trackers.instance().trackInstall(utmSource, utmMedium, utmCampaign, utmTerm);
            }
        }
        // Logs "the same" when the stored referrer equals the new one, otherwise the stored value;
        // on a first install that value is null, because the local was read before setReferrer.
        Logger.i("FlxMain", "InstallReferrerReceiver.onReceive existingReferrer: " + (existingReferrer != null && existingReferrer.equals(referrer) ? "the same" : existingReferrer));
    }

}
