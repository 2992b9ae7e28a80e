/*
 * Declares the fixed data of an achievement: its id, name and description, point value and total
 * steps. It also gives the type and the images used when it is revealed or unlocked. Several text
 * fields can be read either as a String or into a caller-supplied CharArrayBuffer. The type is 0
 * for standard and 1 for incremental.
 */
package com.google.android.gms.games.data.achievement;

import android.database.CharArrayBuffer;
import android.net.Uri;

public interface AchievementDefinition {
    public static final int TYPE_INCREMENTAL = 1;
    public static final int TYPE_STANDARD = 0;

    String getAchievementId();

    String getDescription();

    void getDescription(CharArrayBuffer charArrayBuffer);

    String getFormattedPoints();

    void getFormattedPoints(CharArrayBuffer charArrayBuffer);

    String getFormattedTotalSteps();

    void getFormattedTotalSteps(CharArrayBuffer charArrayBuffer);

    String getName();

    void getName(CharArrayBuffer charArrayBuffer);

    int getPoints();

    Uri getRevealedImageUri();

    int getTotalSteps();

    int getType();

    Uri getUnlockedImageUri();
}
