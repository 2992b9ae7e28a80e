/*
 * Stand-in for HockeyApp's crash manager listener (HockeySDK); see CrashManager.
 */
package net.hockeyapp.android;

public abstract class CrashManagerListener {

    /** The user id reported with a crash; none unless the app says. */
    public String getUserID() {
        return null;
    }

    public boolean shouldAutoUploadCrashes() {
        return false;
    }
}
