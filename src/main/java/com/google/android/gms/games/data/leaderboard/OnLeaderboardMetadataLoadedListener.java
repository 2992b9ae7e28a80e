/*
 * Callback that passes on an integer code and a buffer of loaded leaderboards.
 */
package com.google.android.gms.games.data.leaderboard;

public interface OnLeaderboardMetadataLoadedListener {
    void onLeaderboardMetadataLoaded(int i, LeaderboardBuffer leaderboardBuffer);
}
