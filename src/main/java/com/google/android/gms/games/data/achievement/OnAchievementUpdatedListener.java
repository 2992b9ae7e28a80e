/*
 * Callback that reports the result of an achievement update as an integer code and a string. The
 * codes 3000 to 3003 name the possible outcomes.
 */
package com.google.android.gms.games.data.achievement;

public interface OnAchievementUpdatedListener {
    public static final int ACHIEVEMENT_NOT_INCREMENTAL = 3002;
    public static final int ACHIEVEMENT_UNKNOWN = 3001;
    public static final int ACHIEVEMENT_UNLOCKED = 3003;
    public static final int ACHIEVEMENT_UNLOCK_FAILURE = 3000;

    void onAchievementUpdated(int i, String str);
}
