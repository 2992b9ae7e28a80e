package com.google.android.gms.games.data.gamestate;

import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.cd;
import com.google.android.gms.internal.cy;

/**
 * Presents the rows of a DataHolder typed as cd. Each get call returns a new cy over the shared
 * holder and position, so cy must be assignable to cd.
 */
public final class GameStateBuffer extends DataBuffer<cd> {
    public GameStateBuffer(DataHolder dataHolder) {
        super(dataHolder);
    }

    public cd get(int position) {
        return new cy(mDataHolder, position);
    }
}
