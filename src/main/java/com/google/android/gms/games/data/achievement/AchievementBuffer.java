/*
 * Presents the rows of a DataHolder as Achievement objects. Each get call makes a new dj bound to
 * the shared holder and the requested position.
 */
package com.google.android.gms.games.data.achievement;

import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.dj;

public final class AchievementBuffer extends DataBuffer<Achievement> {
    public AchievementBuffer(DataHolder dataHolder) {
        super(dataHolder);
    }

    public Achievement get(int position) {
        return new dj(mDataHolder, position);
    }
}
