/*
 * Holds the GaTagManager passed in and returns that same object from providesTagManager, feeding
 * it to the experiments component that ElrorixModule builds.
 */
package com.elrorix.android.di;

import com.elrorix.android.analytics.GaTagManager;

public class ExperimentsModule {

    private GaTagManager mTagManager;

    public ExperimentsModule(GaTagManager tagManager) {
        mTagManager = tagManager;
    }

    GaTagManager providesTagManager() {
        return mTagManager;
    }
}
