package com.google.android.gms.games.data.leaderboard;

/**
 * Callback that passes on an integer code, a leaderboard buffer and its matching score buffer.
 */
public interface OnLeaderboardScoresLoadedListener {
    void onLeaderboardScoresLoaded(int i, LeaderboardBuffer leaderboardBuffer, LeaderboardScoreBuffer leaderboardScoreBuffer);
}
