/*
 * Keeps one process-wide record of the signed-in account, either a Facebook (FBK) or an Elrorix
 * (FLX) session, and mirrors it to a private preferences file. restoreSession loads every saved
 * value, rebuilds the Facebook client from the token and expiry, and then calls isSessionValid. If
 * the active platform has no usable session, both sessions are wiped in memory and on disk and the
 * stored user profile is reset. The clear helpers write through their persist counterparts, so the
 * fields and the preferences end up matching.
 */
package com.elrorix.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.data.ProfileDao;

/**
 * Singleton holding Facebook (FBK) or Elrorix (FLX) session state, backed by the "ElrorixPrefs"
 * shared preferences file.
 */
public class AccountSessionManager {

    public static enum Platform {
        FBK, FLX
    };

    private static final String FLX_PREFS_FILE = "ElrorixPrefs";
    private static final String PREFS_PLATFORM = "PREFS_PLATFORM";
    private static final String PREFS_FB_USERNAME = "PREFS_FB_USERNAME";
    private static final String PREFS_FB_SESSIONKEY = "PREFS_FB_SESSIONKEY";
    private static final String PREFS_FB_USERID = "PREFS_FB_USERID";
    private static final String PREFS_FB_EXPIRES = "PREFS_FB_EXPIRES";
    private static final String PREFS_ELRORIX_USERNAME = "PREFS_ELRORIX_USERNAME";
    private static final String PREFS_ELRORIX_SESSION_KEY = "PREFS_ELRORIX_SESSION_KEY";
    private static final String PREFS_ELRORIX_ID = "PREFS_ELRORIX_ID";

    private static final AccountSessionManager INSTANCE = new AccountSessionManager();

    private Platform platform;

    private String fbUsername;
    private String fbAccessToken;
    private String fbId;
    private long fbExpires;
    private String flxUsername;
    private String flxSessionKey;
    private String flxId;
    private Facebook fb;

    private AccountSessionManager() {
    }

    public static AccountSessionManager instance() {
        return INSTANCE;
    }

    /**
     * Get the saved session values from the persistent store, and set
     * instance variable values.
     */
    public void restoreSession(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FLX_PREFS_FILE, 0);
        try {
            // A missing key defaults to FBK. A stored name that is not a Platform constant yields
            // null, which isSessionValid treats as invalid, so the restore ends in clearSession.
            platform = Platform.valueOf(prefs.getString(PREFS_PLATFORM, Platform.FBK.name()));
        } catch (IllegalArgumentException iae) {
            platform = null;
        }
        fbUsername = prefs.getString(PREFS_FB_USERNAME, null);
        fbId = prefs.getString(PREFS_FB_USERID, null);
        fbAccessToken = prefs.getString(PREFS_FB_SESSIONKEY, null);
        fbExpires = prefs.getLong(PREFS_FB_EXPIRES, 0);

        flxUsername = prefs.getString(PREFS_ELRORIX_USERNAME, null);
        flxId = prefs.getString(PREFS_ELRORIX_ID, null);
        flxSessionKey = prefs.getString(PREFS_ELRORIX_SESSION_KEY, null);

        // The Facebook client gets the saved token and expiry so the FBK branch of isSessionValid
        // can check them; an absent token and expiry come through as null and 0.
        fb = new Facebook(context.getString(R.string.fb_key));
        fb.setAccessToken(fbAccessToken);
        fb.setAccessExpires(fbExpires);

        if (!isSessionValid()) {
            clearSession(context);
        }
    }

    /**
     * Only changes fields in memory: choosing FBK drops the Facebook token and id, and nothing is
     * written to the preferences file here.
     */
    public void saveSession(Platform platform) {
        this.platform = platform;
        if (Platform.FBK == platform) {
            this.fbAccessToken = null;
            this.fbId = null;
        } else if (Platform.FLX == platform) {

        }
    }

    public void persistSession(Context context) {

    }

    /**
     * FBK is valid only with a Facebook client whose own check passes, FLX only with a non-null
     * session key, and a null platform never. For example, a restored FLX platform with no saved
     * key returns false.
     */
    public boolean isSessionValid() {
        boolean isValidSession = true;
        if (Platform.FBK == platform) {
            if ((fb == null) || !fb.isSessionValid()) {
                isValidSession = false;
            }
        } else if (Platform.FLX == platform) {
            if (flxSessionKey == null) {
                isValidSession = false;
            }
        } else {
            isValidSession = false;
        }
        return isValidSession;
    }

    /**
     * Resets model state back to null; clears persistence store
     * representations.
     */
    private void clearSession(Context context) {
        // Both platforms are cleared whichever one is active; the platform field itself is left
        // unchanged.
        clearFbSession(context);
        clearFlxSession(context);

        // delete last logged in user
        ProfileDao.resetUser();
    }

    private void clearFbSession(Context context) {
        this.fbAccessToken = null;
        this.fbExpires = 0;
        this.fbUsername = null;
        this.fbId = null;
        persistFbSession(context);

        // The client is dropped only after persisting, so any later FBK validity check fails on
        // the null client until restoreSession builds a new one.
        this.fb = null;
    }

    private void persistFbSession(Context context) {
        SharedPreferences flxPrefs = context.getSharedPreferences(FLX_PREFS_FILE, 0);
        SharedPreferences.Editor edit = flxPrefs.edit();
        edit.putString(PREFS_FB_USERNAME, this.fbUsername);
        edit.putString(PREFS_FB_SESSIONKEY, fbAccessToken);
        edit.putString(PREFS_FB_USERID, fbId);
        edit.putLong(PREFS_FB_EXPIRES, fbExpires);
        // commit writes synchronously. putString with null removes that key, so a cleared session
        // reads back as absent rather than as a stored value.
        edit.commit();
    }

    private void clearFlxSession(Context context) {
        this.flxUsername = null;
        this.flxSessionKey = null;
        this.flxId = null;
        persistFlxSession(context);
    }

    private void persistFlxSession(Context context) {
        SharedPreferences flxPrefs = context.getSharedPreferences(FLX_PREFS_FILE, 0);
        SharedPreferences.Editor edit = flxPrefs.edit();
        edit.putString(PREFS_ELRORIX_USERNAME, flxUsername);
        edit.putString(PREFS_ELRORIX_SESSION_KEY, flxSessionKey);
        edit.putString(PREFS_ELRORIX_ID, flxId);
        edit.commit();
    }
}
