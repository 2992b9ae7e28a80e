// Stand-in for the old Optimizely Android SDK's build information (its internals are served by no
// registry; the project keeps only Optimizely.java).
package com.optimizely;

public final class Build {

    private static final String SDK_VERSION = "1.0-local";

    private Build() {
    }

    /** Version of this local stand-in of the SDK, as logged at start. */
    public static String sdkVersion() {
        return SDK_VERSION;
    }
}
