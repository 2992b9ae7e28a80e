/*
 * Describes one player's progress on an achievement. It adds a step count, a last-update time, the
 * owning player and a state to the inherited definition. The state is one of three codes: 0 means
 * unlocked, 1 revealed, 2 hidden.
 */
package com.google.android.gms.games.data.achievement;

import android.database.CharArrayBuffer;

import com.google.android.gms.games.data.player.Player;

public interface Achievement extends AchievementDefinition {
    public static final int STATE_HIDDEN = 2;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_UNLOCKED = 0;

    int getCurrentSteps();

    String getFormattedCurrentSteps();

    void getFormattedCurrentSteps(CharArrayBuffer charArrayBuffer);

    long getLastUpdatedTimestamp();

    Player getPlayer();

    int getState();
}
