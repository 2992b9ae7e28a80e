package com.google.android.gms.games.data.game;

import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.bg;
import com.google.android.gms.internal.cm;

/**
 * Presents the rows of a DataHolder typed as cm. Each get call returns a new bg over the shared
 * holder and position, so bg must be assignable to cm.
 */
public final class GameInstanceBuffer extends DataBuffer<cm> {
    public GameInstanceBuffer(DataHolder dataHolder) {
        super(dataHolder);
    }

    public cm get(int position) {
        return new bg(mDataHolder, position);
    }
}
