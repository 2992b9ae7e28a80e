package com.elrorix.android.activity.common;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elrorix.android.ads.BannerAdView;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.di.ElrorixComponent;

import net.elrorix.android.ElrorixApplication;

/**
 * Runs a fetch-then-present cycle: checkState() starts a background fetch when data is neither
 * fetching nor fetched. Once data is ready, it builds the presentation.
 */
public abstract class BaseFragment extends Fragment {

    private ElrorixComponent mElrorixComponent;

    /**
     * tag-ish name
     */
    protected final String className = getClass().getSimpleName();
    
    /**
     * background data loader
     */
    private AsyncTask<Void, Void, Void> loaderTask = null;
    /**
     * operation modes
     */
    private boolean isForceFetch = false;
    /**
     * data states
     */
    private boolean isDataFetching = false;
    private boolean isDataFetched = false;
    /**
     * visual states
     */
    private boolean isPresentationCreated = false;

    protected BannerAdView mStickyBottomAd;

    protected ElrorixComponent components() {
        // Pagers hand their fragments the visible hint before onCreate: the application's
        // component serves until one is set.
        return mElrorixComponent != null ? mElrorixComponent : DiWrap.elrorixComponentStaticDontUseThis();
    }

    public void setComponents(ElrorixComponent component) {
        mElrorixComponent = component;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites any component passed to setComponents() before onCreate().
        mElrorixComponent = DiWrap.elrorixComponent(this);
    }

    /**
     * Hides the sticky bottom ad in landscape, refreshes it otherwise.
     */
    public void refreshSticky() {
        if (ElrorixApplication.isLandscape(getActivity())) {
            mStickyBottomAd.setVisibility(View.GONE);
        } else {
            mStickyBottomAd.refresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // A task cancelled here never reaches onDataFetched(), so isDataFetching is cleared here
        // and a later checkState() refetches unless data was already fetched.
        if (loaderTask != null) {
            loaderTask.cancel(true);
            isDataFetching = false;
        }
    }

    /**
     * main routing
     */
    protected final void checkState() {
        // Does nothing unless the fragment is resumed.
        if (isResumed()) {

            if (isDataRequired()) {
                //cancel fetching
                if (loaderTask!=null && !loaderTask.isCancelled()) {
                    loaderTask.cancel(true);
                }
                //instantiate new background loader
                loaderTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        isDataFetching = true;
                    }
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Runs off the main thread; overrides of onFetchData() must not touch
                        // views.
                        onFetchData();
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void result) {
                        // A cancelled task never marks data fetched. After success, checkState()
                        // runs again and rebuilds the presentation if it is still not flagged
                        // created, for example when the fragment was not added.
                        if (!isCancelled()) {
                            onDataFetched();
                            checkState();
                        }
                    }
                };
                loaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else if (!isPresentationCreated()) {
                invalidatePresentation();
            }

        }
    }

    //DATA
    protected final void setForceFetch() {
        isForceFetch = true;
    }

    protected final boolean isForceFetch() {
        return isForceFetch;
    }

    /**
     * True only when no fetch is running and none has completed; invalidateData() resets both.
     */
    protected final boolean isDataRequired() {
        return !isDataFetching && !isDataFetched;
    }

    protected boolean isDataFetched() {
        return isDataFetched;
    }

    /**
     * To be override.
     * Called when data fetching begins in background.
     */
    protected void onFetchData() {}

    /**
     * Data states are reset and presentation is flagged for recreation.
     */
    protected final void onDataFetched() {
        // The force flag covers exactly one completed fetch.
        isForceFetch = false;
        isDataFetching = false;
        isDataFetched = true;
        invalidatePresentation();
    }

    /**
     * Clears data flags and cancels the running fetch before onInvalidateData(). Then checkState()
     * starts a new fetch if the fragment is resumed.
     */
    protected final void invalidateData() {
        isDataFetching = false;
        isDataFetched = false;
        if (loaderTask != null) {
            loaderTask.cancel(true);
        }
        onInvalidateData();
        checkState();
    }

    protected void onInvalidateData() {}

    //STATE
    protected final boolean isPresentationCreated() {
        return isPresentationCreated;
    }

    /**
     * To be override.
     * Default implementation only flags the presentation as created.
     */
    protected void onCreatePresentation() {
        onPresentationCreated();
    }
    /**
     * Call this in override onCreatePresentation() after setting content views.
     * Sets visual states.
     */
    protected final void onPresentationCreated() {
        //the content views are not modified
        isPresentationCreated = true;
    }

    /**
     * Flags visual and loads views again.
     */
    protected final void invalidatePresentation() {
        //the content views are modified/recreated
        isPresentationCreated = false;
        // Without an attached activity only the flag is cleared; a later checkState() after data
        // is fetched rebuilds it.
        if (isAdded()) {
            onInvalidatePresentation();
            onCreatePresentation();
        }
    }

    protected void onInvalidatePresentation() {}
    
    /**
     * Also true when the hosting decorated activity's top-level decorator is stopping, not only
     * when the activity finishes or the fragment is removed.
     */
    protected boolean isFinishing() {
        Activity activity = getActivity();
    	if (activity == null || activity.isFinishing() || isRemoving()) {
    		return true;
    	} else if (DecoratedFragmentActivity.class.isInstance(activity)) {
    		DecoratedFragmentActivity df = (DecoratedFragmentActivity) activity;
    		return df.getTopLevelDecorator().isStopping();
    	} else if (DecoratedActionBarFragmentActivity.class.isInstance(activity)) {
    		DecoratedActionBarFragmentActivity da = (DecoratedActionBarFragmentActivity) activity;
    		return da.getTopLevelDecorator().isStopping();
    	}
    	return false;
    }

}
