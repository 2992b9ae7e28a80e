package com.elrorix.android.utils;

import com.elrorix.android.di.DiWrap;
import com.elrorix.android.di.ElrorixComponent;

import net.elrorix.android.ElrorixApplication;

/**
 * Country checks on the app's country code (the device locale's country, lower case, "gb" given
 * as "uk"), and the postal code the user set.
 */
public class LocationFacade {

    public static boolean isUsLocale() {
        return isCountry("us");
    }

    public static boolean isCanadaLocale() {
        return isCountry("ca");
    }

    public static boolean isFrenchLocale() {
        return isCountry("fr");
    }

    public static boolean isUkLocale() {
        return isCountry("uk");
    }

    public static boolean isIrelandLocale() {
        return isCountry("ie");
    }

    public static boolean isNewZealandLocale() {
        return isCountry("nz");
    }

    /** The user's postal code, or null when none is set or the app component is not there yet. */
    public static String getAvailableZip() {
        ElrorixComponent component = DiWrap.elrorixComponentStaticDontUseThis();
        if (component == null) {
            return null;
        }
        String zip = component.locationControl().getUserPostalCode();
        return (zip == null || zip.isEmpty()) ? null : zip;
    }

    private static boolean isCountry(String country) {
        return country.equals(ElrorixApplication.getCountryCode());
    }
}
