/*
 * Checks a typed code against the admin, ad-testing and diagnostic codes and applies the one that
 * matches. isUnlock tries each check in turn with short-circuit ||, so at most one takes effect.
 * Each check returns whether the code was one of its own and shows a toast when it acts.
 */
package com.elrorix.android.utils;

import android.content.Context;
import android.widget.Toast;

import com.elrorix.android.ads.AdsArbiter;

import net.elrorix.android.ElrorixApplication;

public class DoorBack {

    public static boolean isUnlock(String code, Context context) {
        return isAdminMenuUnlock(code, context)
            || isAdminDfpTarget(code, context)
            || isAdminDfpStaging(code, context)
            || isDiagnosticModeUnlock(code, context)
        ;
    }

    protected static boolean isAdminMenuUnlock(String code, Context context) {
        boolean ret = false;
        // Case is ignored. A match turns on admin mode and shows a toast from a string resource
        // id.
        if ("FLXFLX".equalsIgnoreCase(code)
                || "REINDEER FLOTILLA".equalsIgnoreCase(code) || "UUDDLRLRBA".equalsIgnoreCase(code)) {
            ElrorixApplication.enableAdminMode();
            Toast.makeText(context, 2131231052, Toast.LENGTH_SHORT).show();
            ret = true;
        }
        return ret;
    }
    
    protected static boolean isAdminDfpTarget(String code, Context context) {
        boolean ret = false;
        final String PREFIX_TARGET = "property.ads.dart.target=";
        // code must not be null: equalsIgnoreCase in the earlier check accepts null, but
        // startsWith throws. The prefix itself is matched case-sensitively.
        if (code.startsWith(PREFIX_TARGET)) {
            ret = true;
            String value = getQueryValue(code);
            ElrorixApplication.setAdAdminDoubleclickTest(value);
            // After the new target is stored, the ad-free period is ended and each of the three ad
            // slots gets onAppStart again.
            disableAdFreePeriod();
            AdsArbiter.trailer().onAppStart();
            AdsArbiter.launch().onAppStart();
            AdsArbiter.banner().onAppStart();
            Toast.makeText(context, PREFIX_TARGET + value, Toast.LENGTH_LONG).show();
        }
        return ret;
    }
    
    protected static boolean isAdminDfpStaging(String code, Context context) {
        boolean ret = false;
        final String PREFIX_STAGING = "property.ads.dart.staging.enabled=";
        if (code.startsWith(PREFIX_STAGING)) {
            // Returns true as soon as the prefix matches, even when the value is neither "1" nor
            // "0" and nothing changes.
            ret = true;
            String value = getQueryValue(code);
            // "1" selects staging, "0" production; anything else is ignored
            Boolean option = null;
            if ("1".equals(value)) {
                option = true;
            } else if ("0".equals(value)) {
                option = false;
            }
            if (null != option) {
                ElrorixApplication.setAdminDfpSource(option ? 1 : 0);
                Toast.makeText(context, PREFIX_STAGING + value + (option ? " staging" : " production"), Toast.LENGTH_LONG).show();
            }
        }
        return ret;
    }
    
    private static String getQueryValue(String code) {
        String ret = "";
        int index = code.indexOf('=');
        // An empty string comes back when there is no '=' or it is the last character; e.g. "a=b"
        // gives "b".
        if (index > -1 && index + 1 < code.length()) {
            ret = code.substring(index + 1);
        }
        return ret;        
    }
    
    protected static boolean isDiagnosticModeUnlock(String code, Context context) {
    	boolean ret = false;
    	if ("DGNS".equalsIgnoreCase(code)) {
    		ElrorixApplication.enableDiagnosticMode();
    		Toast.makeText(context, 2131231145, Toast.LENGTH_SHORT).show();
    		ret = true;
    	}
    	return ret;
    }
    
    private static void disableAdFreePeriod() {
        // 4 × 24 × 60 × 60 × 1000 = 345,600,000, which fits in int, so the int product does not
        // overflow before it widens to long. Moving the install time back by that much ends the
        // ad-free period.
        final long AD_FREE_MS_PERIOD = 4 * 24 * 60 * 60 * 1000; // 4 * 24h * 60m * 60s * 1000ms = 4 days
        ElrorixApplication.setPosixInstallTime(ElrorixApplication.sInstallMsPosixTime - AD_FREE_MS_PERIOD);
    }

}
