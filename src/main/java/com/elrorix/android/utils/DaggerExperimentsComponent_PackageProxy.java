/*
 * Exposes public members injectors for the experiment types, one field per generic type argument,
 * so code in this package can reach them. The second EnumExperiment field, for the ad-provider
 * enum, carries a numeric suffix to keep the two names apart.
 */
package com.elrorix.android.utils;

import com.elrorix.android.ads.NativeAdHelper;

import dagger.MembersInjector;

/**
 * DaggerExperimentsComponent package proxy class.
 */
public final class DaggerExperimentsComponent_PackageProxy {

    public MembersInjector<ExperimentBase.IntegerExperiment> integerExperimentMembersInjector;
    public MembersInjector<ExperimentBase.BooleanExperiment> booleanExperimentMembersInjector;
    public MembersInjector<ExperimentBase.EnumExperiment<EndcapHelper.PostTrailerModes>> enumExperimentMembersInjector;
    public MembersInjector<ExperimentBase.StaticExperiment<Long>> staticExperimentMembersInjector;
    public MembersInjector<ExperimentBase.EnumExperiment<NativeAdHelper.NativeAdProvider>> enumExperimentMembersInjector1;
}
