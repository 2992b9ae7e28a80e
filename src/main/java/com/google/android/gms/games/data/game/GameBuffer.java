package com.google.android.gms.games.data.game;

import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.ai;

/**
 * Presents the rows of a DataHolder as Game objects. Each get call wraps the shared holder and the
 * position in a new ai.
 */
public final class GameBuffer extends DataBuffer<Game> {
    public GameBuffer(DataHolder dataHolder) {
        super(dataHolder);
    }

    public Game get(int position) {
        return new ai(mDataHolder, position);
    }
}
