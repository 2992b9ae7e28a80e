package com.elrorix.android.utils;

/**
 * helper to deal with country/regionalized differences
 */
public class LocalizedHelper {

    final protected boolean isFrance;

    /**
     * The locale is read once here, so a later locale change does not update isFrance.
     */
    protected LocalizedHelper() {
        isFrance = LocationFacade.isFrenchLocale();
    }
}
