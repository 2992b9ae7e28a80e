/*
 * Describes a game's metadata: application id, category strings, display and developer names,
 * description, feature level, icon and availability. It extends Parcelable, so it can be written
 * into an Android Parcel. It also extends Freezable with Game as its type argument.
 */
package com.google.android.gms.games.data.game;

import android.database.CharArrayBuffer;
import android.net.Uri;
import android.os.Parcelable;

import com.google.android.gms.common.data.Freezable;

public interface Game extends Parcelable, Freezable<Game> {
    String getApplicationId();

    String getCategory();

    String getDescription();

    void getDescription(CharArrayBuffer charArrayBuffer);

    String getDeveloperName();

    void getDeveloperName(CharArrayBuffer charArrayBuffer);

    String getDisplayName();

    void getDisplayName(CharArrayBuffer charArrayBuffer);

    int getFeatureLevel();

    Uri getIconImageUri();

    String getPrimaryCategory();

    String getSecondaryCategory();

    boolean isAvailable();
}
