package unnamed;

import android.content.Intent;

/** The screen that hosts the location step of the onboarding. */
public interface OnboardingLocationView {

    /** The city picker to start when the user chooses a city by hand. */
    Intent getCityIntent();

    void navigate();

    void openHome();
}
