/*
 * Callback that receives loaded game-state bytes with a code, or a string with two conflicting
 * byte arrays.
 */
package com.google.android.gms.games.data.gamestate;

public interface OnGameStateLoadedListener {
    public static final int GAME_STATE_WRITE_SIZE_EXCEEDED = 5002;

    void onGameStateConflict(String str, byte[] bArr, byte[] bArr2);

    void onGameStateLoaded(int i, byte[] bArr);
}
