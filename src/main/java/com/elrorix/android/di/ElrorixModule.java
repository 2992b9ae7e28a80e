/*
 * Supplies the values rooted in the application object and builds two child components.
 * providesContext and providesApplication both return the one ElrorixApplication given to the
 * constructor. Each call to the experiments or API method builds a new component around the
 * GaTagManager or ApiBuilder2 passed in. DaggerElrorixComponent caches each result, so each is
 * built once per component.
 */
package com.elrorix.android.di;

import android.content.Context;

import com.elrorix.android.analytics.GaTagManager;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.ApiBuilder2;

public class ElrorixModule {

    private final ElrorixApplication mApplication;

    public ElrorixModule(ElrorixApplication application) {
        this.mApplication = application;
    }

    Context providesContext() {
        return mApplication;
    }

    ElrorixApplication providesApplication() {
        return mApplication;
    }

    ExperimentsComponent providesExperimentsComponent(GaTagManager tagManager) {
        return DaggerExperimentsComponent.builder()
                .experimentsModule(new ExperimentsModule(tagManager))
                .build();
    }

    ApiComponent providesApis(ApiBuilder2 apiBuilder2) {
        return DaggerApiComponent.builder()
                .apiModule(new ApiModule(apiBuilder2))
                .build();
    }
}
