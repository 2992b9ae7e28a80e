package com.google.android.gms.games.data.achievement;

import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.cz;

/**
 * Presents the rows of a DataHolder as AchievementDefinition objects. Every get call makes a new
 * cz over the shared holder at that position.
 */
public final class AchievementDefinitionBuffer extends DataBuffer<AchievementDefinition> {
    public AchievementDefinitionBuffer(DataHolder dataHolder) {
        super(dataHolder);
    }

    public AchievementDefinition get(int position) {
        return new cz(mDataHolder, position);
    }
}
