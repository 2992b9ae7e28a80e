package net.elrorix.android.model;

import java.util.ArrayList;

/**
 * One page of a queue plus the total number of entries the queue holds.
 */
public class NetflixQueue {
    private final int mNumberOfResults;
    private final ArrayList<NetflixQueueItem> mItems;

    public NetflixQueue(int numberOfResults, ArrayList<NetflixQueueItem> items) {
        mNumberOfResults = numberOfResults;
        mItems = items;
    }

    public ArrayList<NetflixQueueItem> getNetflixQueueItemList() {
        return mItems;
    }

    public int getNumberOfResults() {
        return mNumberOfResults;
    }
}
