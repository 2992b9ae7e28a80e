/*
 * Callback interface with a single no-argument method, called once sign-out has finished.
 */
package com.google.android.gms.games.data;

public interface OnSignOutCompleteListener {
    void onSignOutComplete();
}
