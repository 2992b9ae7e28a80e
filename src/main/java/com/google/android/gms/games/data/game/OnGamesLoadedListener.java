package com.google.android.gms.games.data.game;

public interface OnGamesLoadedListener {
    /**
     * Status int plus a GameBuffer wrapping a DataHolder; close it when done.
     */
    void onGamesLoaded(int i, GameBuffer gameBuffer);
}
