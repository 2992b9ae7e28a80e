package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;

/**
 * Stand-in for Tag Manager's TagManager (see Container). One instance per process; containers come
 * from the bundled default resource only (see ContainerHolder), and there is nothing to dispatch.
 */
public class TagManager {
    private static TagManager sInstance;

    private final Context mContext;
    private final DataLayer mDataLayer = new DataLayer();

    private TagManager(Context context) {
        mContext = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TagManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /** Nothing is logged either way. */
    public void setVerboseLoggingEnabled(boolean enable) {
    }

    public DataLayer getDataLayer() {
        return mDataLayer;
    }

    /** The result is ready at once; its callback is delivered on the main thread. */
    public PendingResult<ContainerHolder> loadContainerPreferFresh(String containerId, int defaultContainerResourceId) {
        return PendingResults.immediatePendingResult(new ContainerHolder(mContext, defaultContainerResourceId));
    }

    /** Nothing is queued for sending, so there is nothing to dispatch. */
    public void dispatch() {
    }
}
