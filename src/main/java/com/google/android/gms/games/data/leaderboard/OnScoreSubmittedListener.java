package com.google.android.gms.games.data.leaderboard;

/**
 * Callback that passes on an integer code and the SubmitScoreResult of a score submission.
 */
public interface OnScoreSubmittedListener {
    void onScoreSubmitted(int i, SubmitScoreResult submitScoreResult);
}
