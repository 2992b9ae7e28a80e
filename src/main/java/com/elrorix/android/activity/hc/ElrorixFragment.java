package com.elrorix.android.activity.hc;

import android.app.Dialog;

import com.elrorix.android.activity.common.BaseFragment;
import com.elrorix.android.utils.ErrorDialog;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.DaoException;

/**
 * Base of the older tablet UI's fragments, which Main hosts: the retries of a page's load, the
 * content a list opens once after its first load, page tracking and the fragment's own dialogs.
 */
public abstract class ElrorixFragment extends BaseFragment {

    protected int mRetryCount = 0;
    /** Set once the first load has opened its initial content. */
    protected boolean isInitialContentLoaded = false;

    /** Tracks a view of the page; each page names itself. */
    public void trackPage() {
    }

    /** Builds the fragment's own dialog of this id, which the fragment shows; null for others. */
    protected Dialog onCreateDialog(int id) {
        return null;
    }

    /**
     * Up to three silent retries through retryAction while online; then, or at once when offline,
     * the count starts over and the error is shown.
     */
    protected void retryLogic(DaoException de) {
        if (ElrorixApplication.isConnected() && mRetryCount < 3) {
            mRetryCount++;
            retryAction();
        } else {
            mRetryCount = 0;
            ErrorDialog.handleException(de, (Main) getActivity());
        }
    }

    /** Repeats the failed load for retryLogic; does nothing by default. */
    protected void retryAction() {
    }
}
