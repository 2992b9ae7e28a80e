/*
 * Read-only accessors for a player's id, display name, display image and retrieval timestamp, with
 * parceling and freezing inherited from Parcelable and Freezable.
 */
package com.google.android.gms.games.data.player;

import android.database.CharArrayBuffer;
import android.net.Uri;
import android.os.Parcelable;

import com.google.android.gms.common.data.Freezable;

public interface Player extends Parcelable, Freezable<Player> {
    Uri getDisplayImageUri();

    String getDisplayName();

    void getDisplayName(CharArrayBuffer charArrayBuffer);

    String getPlayerId();

    long getRetrievedTimestamp();

    boolean hasDisplayImage();
}
