package com.google.android.gms.games.data.leaderboard;

import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.cu;
import com.google.android.gms.internal.dc;

/**
 * Presents score rows of a DataHolder as LeaderboardScore objects, making a new cu for each
 * position. The constructor builds one dc from the holder's bX result, and getScoreHolder always
 * returns that same dc.
 */
public final class LeaderboardScoreBuffer extends DataBuffer<LeaderboardScore> {
    private final dc scoreHolder;

    public LeaderboardScoreBuffer(DataHolder dataHolder) {
        super(dataHolder);
        this.scoreHolder = new dc(dataHolder.bX());
    }

    public dc getScoreHolder() {
        return this.scoreHolder;
    }

    public LeaderboardScore get(int position) {
        return new cu(mDataHolder, position);
    }
}
