/*
 * Holds one Provider for each injected field plus an injector for the Application supertype.
 * injectMembers runs the supertype injector first and then sets each field: three values are
 * fetched at once and three providers are wrapped in lazy holders. create is a static factory that
 * takes the same arguments as the constructor.
 */
package net.elrorix.android;

import android.app.Application;

import com.elrorix.android.analytics.GaTagManager;
import com.elrorix.android.analytics.KruxCustomTracker;
import com.elrorix.android.di.ExperimentsComponent;
import com.elrorix.android.storage.SharedPrefs;
import com.elrorix.android.utils.ImageWrapper;
import com.elrorix.android.utils.location.LocationControl;

import dagger.MembersInjector;
import dagger.internal.DoubleCheckLazy;

import javax.inject.Provider;

/**
 * Fills ElrorixApplication's injected fields from the providers passed in.
 */
public final class ElrorixApplication_MembersInjector implements MembersInjector<ElrorixApplication> {
  private final MembersInjector<Application> supertypeInjector;
  private final Provider<SharedPrefs> mSharedPrefsProvider;
  private final Provider<LocationControl> mLocationControlProvider;
  private final Provider<ImageWrapper> mImageWrapperProvider;
  private final Provider<ExperimentsComponent> mExperimentsProvider;
  private final Provider<GaTagManager> mTagManagerProvider;
  private final Provider<KruxCustomTracker> mKruxTrackerProvider;

  public ElrorixApplication_MembersInjector(
      MembersInjector<Application> supertypeInjector,
      Provider<SharedPrefs> mSharedPrefsProvider,
      Provider<LocationControl> mLocationControlProvider,
      Provider<ImageWrapper> mImageWrapperProvider,
      Provider<ExperimentsComponent> mExperimentsProvider,
      Provider<GaTagManager> mTagManagerProvider,
      Provider<KruxCustomTracker> mKruxTrackerProvider) {
    // These asserts check only when the JVM runs with assertions enabled; otherwise a null
    // argument is stored as is.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mSharedPrefsProvider != null;
    this.mSharedPrefsProvider = mSharedPrefsProvider;
    assert mLocationControlProvider != null;
    this.mLocationControlProvider = mLocationControlProvider;
    assert mImageWrapperProvider != null;
    this.mImageWrapperProvider = mImageWrapperProvider;
    assert mExperimentsProvider != null;
    this.mExperimentsProvider = mExperimentsProvider;
    assert mTagManagerProvider != null;
    this.mTagManagerProvider = mTagManagerProvider;
    assert mKruxTrackerProvider != null;
    this.mKruxTrackerProvider = mKruxTrackerProvider;
  }

  @Override
  public void injectMembers(ElrorixApplication instance) {
    // A null instance fails with a NullPointerException before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype fields are filled first, so the Application's own injections are in place before
    // this class's fields are set.
    supertypeInjector.injectMembers(instance);
    // SharedPrefs, the experiments component and the tag manager are obtained at injection time,
    // so their providers run now.
    instance.mSharedPrefs = mSharedPrefsProvider.get();
    // DoubleCheckLazy waits to call the provider until the first get() on the Lazy, then returns
    // the same cached value on later calls. The location, image and Krux objects are therefore
    // made only when first needed.
    instance.mLocationControl = DoubleCheckLazy.create(mLocationControlProvider);
    instance.mImageWrapper = DoubleCheckLazy.create(mImageWrapperProvider);
    instance.mExperiments = mExperimentsProvider.get();
    instance.mTagManager = mTagManagerProvider.get();
    instance.mKruxTracker = DoubleCheckLazy.create(mKruxTrackerProvider);
  }

  public static MembersInjector<ElrorixApplication> create(
      MembersInjector<Application> supertypeInjector,
      Provider<SharedPrefs> mSharedPrefsProvider,
      Provider<LocationControl> mLocationControlProvider,
      Provider<ImageWrapper> mImageWrapperProvider,
      Provider<ExperimentsComponent> mExperimentsProvider,
      Provider<GaTagManager> mTagManagerProvider,
      Provider<KruxCustomTracker> mKruxTrackerProvider) {
    // Equivalent to calling the constructor directly; callers get the injector through this
    // factory method.
    return new ElrorixApplication_MembersInjector(
        supertypeInjector,
        mSharedPrefsProvider,
        mLocationControlProvider,
        mImageWrapperProvider,
        mExperimentsProvider,
        mTagManagerProvider,
        mKruxTrackerProvider);
  }
}
