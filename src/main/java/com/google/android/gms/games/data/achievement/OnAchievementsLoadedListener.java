/*
 * Callback that passes on an integer code and the loaded achievement buffer.
 */
package com.google.android.gms.games.data.achievement;

public interface OnAchievementsLoadedListener {
    void onAchievementsLoaded(int i, AchievementBuffer achievementBuffer);
}
