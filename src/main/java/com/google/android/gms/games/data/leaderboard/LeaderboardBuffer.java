package com.google.android.gms.games.data.leaderboard;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.data.EntityBuffer;
import com.google.android.gms.internal.be;

/**
 * Extends EntityBuffer instead of DataBuffer and names external_leaderboard_id as its primary data
 * marker column. Each Leaderboard it gives back is a new be, built from the shared holder and the
 * two int arguments EntityBuffer passes to a.
 */
public final class LeaderboardBuffer extends EntityBuffer<Leaderboard> {
    public LeaderboardBuffer(DataHolder dataHolder) {
        super(dataHolder);
    }

    protected Leaderboard a(int i, int i2) {
        return new be(this.mDataHolder, i, i2);
    }

    protected String getPrimaryDataMarkerColumn() {
        return "external_leaderboard_id";
    }
}
