package com.google.android.gms.tagmanager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Tag Manager's ContainerHolder. No container is fetched from the network: the holder
 * loads the bundled default container, a raw resource holding one JSON object of key/value pairs,
 * and reloads it on refresh(). Without a readable resource the status is a failure and there is no
 * container. The available-listener is told (on the main thread) about the container it holds when
 * set, and about each reloaded one.
 */
public class ContainerHolder implements Result {
    private final Context mContext;
    private final int mDefaultContainerResourceId;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Status mStatus;
    private Container mContainer;
    private ContainerAvailableListener mListener;

    ContainerHolder(Context context, int defaultContainerResourceId) {
        mContext = context;
        mDefaultContainerResourceId = defaultContainerResourceId;
        load();
    }

    private synchronized void load() {
        try {
            InputStream in = mContext.getResources().openRawResource(mDefaultContainerResourceId);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                JSONObject values = new JSONObject(out.toString("UTF-8"));
                mContainer = new Container(values, System.currentTimeMillis());
                mStatus = Status.RESULT_SUCCESS;
            } finally {
                in.close();
            }
        } catch (Resources.NotFoundException | IOException | JSONException e) {
            mStatus = new Status(CommonStatusCodes.INTERNAL_ERROR, "default container unavailable: " + e);
        }
    }

    @Override
    public synchronized Status getStatus() {
        return mStatus;
    }

    public synchronized Container getContainer() {
        return mContainer;
    }

    public synchronized void setContainerAvailableListener(ContainerAvailableListener listener) {
        mListener = listener;
        notifyListener();
    }

    /** Reloads the default container and reports it to the listener. */
    public void refresh() {
        load();
        synchronized (this) {
            notifyListener();
        }
    }

    private void notifyListener() {
        final ContainerAvailableListener listener = mListener;
        final Container container = mContainer;
        if (listener != null && container != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onContainerAvailable(ContainerHolder.this, String.valueOf(container.getLastRefreshTime()));
                }
            });
        }
    }

    public interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }
}
