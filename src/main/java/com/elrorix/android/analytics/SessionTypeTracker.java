/*
 * Keeps how the current session started as one string in shared preferences, under
 * CUSTOM_VARS_VALUE_1. Each on* method logs its name and then overwrites that value, so only the
 * latest session type is kept. getSessionType reads back whatever was written last. All members
 * are static and reach preferences through the component lookup.
 */
package com.elrorix.android.analytics;

import com.elrorix.android.di.DiWrap;
import com.elrorix.android.storage.SharedPrefs;
import com.elrorix.android.utils.Logger;

/**
 * Used to track session types for custom variable tracking.
 */
public class SessionTypeTracker {

    /**
     * @return The shared preferences holding the session type.
     */
    @Deprecated
    private static SharedPrefs getSharedPrefs() {
        // The component is looked up on every call rather than cached, so each read and write uses
        // the SharedPrefs the component returns at that moment.
        return DiWrap.elrorixComponentStaticDontUseThis().sharedPrefs();
    }

    /**
     * Before any on* call has stored a value, this returns whatever getStringPref gives for an
     * unset preference.
     */
    public static String getSessionType() {
        return getSharedPrefs().getStringPref(
                SharedPrefs.Pref.CUSTOM_VARS_VALUE_1);
    }

    public static void onAnon() {
        Logger.d("FlxGa", "SessionTypeTracker.onAnon");
        getSharedPrefs().setStringPref(
                SharedPrefs.Pref.CUSTOM_VARS_VALUE_1, "Anon");
    }

    public static void onLoggedInElrorix() {
        Logger.d("FlxGa", "SessionTypeTracker.onLoggedInElrorix");
        // The FLX, FBK and GGL suffixes match the Elrorix, Facebook and Google variants of the
        // login and registration methods.
        getSharedPrefs().setStringPref(
                SharedPrefs.Pref.CUSTOM_VARS_VALUE_1, "Logged in - FLX");
    }

    public static void onLoggedInFacebook() {
        Logger.d("FlxGa", "SessionTypeTracker.onLoggedInFacebook");
        getSharedPrefs().setStringPref(
                SharedPrefs.Pref.CUSTOM_VARS_VALUE_1, "Logged in - FBK");
    }

    public static void onLoggedInGoogle() {
        Logger.d("FlxGa", "SessionTypeTracker.onLoggedInGoogle");
        getSharedPrefs().setStringPref(
                SharedPrefs.Pref.CUSTOM_VARS_VALUE_1, "Logged in - GGL");
    }

    public static void onRegisteredElrorix() {
        Logger.d("FlxGa", "SessionTypeTracker.onRegisteredElrorix");
        getSharedPrefs().setStringPref(
                SharedPrefs.Pref.CUSTOM_VARS_VALUE_1, "Registered - FLX");
    }

    public static void onRegisteredFacebook() {
        Logger.d("FlxGa", "SessionTypeTracker.onRegisteredFacebook");
        getSharedPrefs().setStringPref(
                SharedPrefs.Pref.CUSTOM_VARS_VALUE_1, "Registered - FBK");
    }

    public static void onRegisteredGoogle() {
        Logger.d("FlxGa", "SessionTypeTracker.onRegisteredGoogle");
        getSharedPrefs().setStringPref(
                SharedPrefs.Pref.CUSTOM_VARS_VALUE_1, "Registered - GGL");
    }
}
