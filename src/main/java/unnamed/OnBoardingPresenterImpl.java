/*
 * Runs the onboarding's location steps and reports every outcome to a list of step listeners, the
 * one given first and then the extra ones. useSavedLocation and onLocationSet show the stored city
 * and move to LOGIN. locate moves to LOCATION, asks the init repository for the device's city,
 * stores it in the user preferences and reports the caller's request code. A failed lookup reports
 * its message under the same code. The furthest step only ever goes up.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.R;

/** Drives the onboarding's location steps for its screen and fragment. */
public class OnBoardingPresenterImpl implements OnBoardingPresenter {

    /**
     * The code for the missing-saved-city error, separate from the code the caller gives to
     * locate.
     */
    static final int SAVED_LOCATION = 10;

    private final List<OnBoardingStep.OnBoardingStepListener> listeners = new ArrayList<>();
    private final OnBoardingFragment fragment;
    private final UserService userService;
    /**
     * Starts at INTRO and is raised only by stepTo.
     */
    private int maxStep = OnBoardingStep.INTRO;

    public OnBoardingPresenterImpl(OnBoardingStep.OnBoardingStepListener listener,
            List<OnBoardingStep.OnBoardingStepListener> stepListeners, OnBoardingFragment fragment, UserService userService) {
        listeners.add(listener);
        listeners.addAll(stepListeners);
        this.fragment = fragment;
        this.userService = userService;
    }

    @Override
    public void useSavedLocation() {
        CityLocation city = userService.getSavedCity();
        if (city == null) {
            for (OnBoardingStep.OnBoardingStepListener l : listeners) {
                // The error text comes from the fragment's resources, so the fragment must be
                // attached here.
                l.onLocationError(fragment.getString(R.string.txt_should_select_city), SAVED_LOCATION);
            }
            return;
        }
        fragment.showCity(city);
        stepTo(OnBoardingStep.LOGIN);
    }

    @Override
    public void onLocationSet() {
        // Reads the city again from storage, where locate's success callback put it; a null city
        // is ignored by showCity.
        fragment.showCity(userService.getSavedCity());
        stepTo(OnBoardingStep.LOGIN);
    }

    @Override
    public void locate(RequestConfig constants, final int requestCode) {
        // LOCATION is reached before the lookup runs, so it counts even if the lookup fails.
        stepTo(OnBoardingStep.LOCATION);
        // Taken before the async call, so the success callback can store the city without going
        // through the fragment.
        final Context appContext = fragment.requireContext().getApplicationContext();
        Injection.provideInitRepository().locateCity(fragment.requireContext(), city -> {
            UserPreferencesProvider.getInstance().getUserPreferencesDAO(appContext).setSelectedCity(city);
            for (OnBoardingStep.OnBoardingStepListener l : listeners) {
                l.onStepResult(requestCode);
            }
            // These lambdas implement Kotlin function types that return Unit, so Java must return
            // Unit.INSTANCE.
            return kotlin.Unit.INSTANCE;
        }, message -> {
            for (OnBoardingStep.OnBoardingStepListener l : listeners) {
                l.onLocationError(message, requestCode);
            }
            return kotlin.Unit.INSTANCE;
        });
    }

    /**
     * Example: maxStep is INTRO (0); locate calls stepTo(1), so the listeners get (0, 1) and
     * maxStep becomes 1; useSavedLocation then gives (1, 2). A later locate, or a LOGIN step
     * again, changes nothing.
     */
    private void stepTo(int step) {
        if (step > maxStep) {
            for (OnBoardingStep.OnBoardingStepListener l : listeners) {
                l.onMaxStepChanged(maxStep, step);
            }
            maxStep = step;
        }
    }
}
