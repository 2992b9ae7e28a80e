/*
 * Callback that receives an integer code and a string when an auth token load ends.
 */
package com.google.android.gms.games.data.auth;

public interface OnAuthTokenLoadedListener {
    void onAuthTokenLoaded(int i, String str);
}
