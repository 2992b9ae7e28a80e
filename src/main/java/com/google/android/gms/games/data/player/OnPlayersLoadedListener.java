/*
 * Callback receiving a status code and a PlayerBuffer of loaded players.
 */
package com.google.android.gms.games.data.player;

public interface OnPlayersLoadedListener {
    void onPlayersLoaded(int statusCode, PlayerBuffer playerBuffer);
}
