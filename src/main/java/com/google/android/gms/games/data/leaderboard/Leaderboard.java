/*
 * Describes a leaderboard: its id, display name, icon, score order and list of LeaderboardInstance
 * entries. The score order is 1 when larger scores are better and 0 when smaller ones are.
 */
package com.google.android.gms.games.data.leaderboard;

import android.database.CharArrayBuffer;
import android.net.Uri;

import java.util.ArrayList;

public interface Leaderboard {
    public static final int SCORE_ORDER_LARGER_IS_BETTER = 1;
    public static final int SCORE_ORDER_SMALLER_IS_BETTER = 0;

    String getDisplayName();

    void getDisplayName(CharArrayBuffer charArrayBuffer);

    Uri getIconImageUri();

    ArrayList<LeaderboardInstance> getInstances();

    String getLeaderboardId();

    int getScoreOrder();
}
