/*
 * Typed DataBuffer over a DataHolder whose get builds a new Player object on every call from the
 * shared holder and the requested position.
 */
package com.google.android.gms.games.data.player;

import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.da;

public final class PlayerBuffer extends DataBuffer<Player> {
    public PlayerBuffer(DataHolder dataHolder) {
        super(dataHolder);
    }

    @Override
    public Player get(int position) {
        return new da(this.mDataHolder, position);
    }
}
