/*
 * Hosts OnboardingLocationFragment and answers its OnboardingLocationView calls: it hands back an
 * intent for CityActivity, forwards navigate to ActivityNavigator with a null argument, and opens
 * HomeActivity while closing itself.
 */
package net.elrorix.android.app.onboarding.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import androidx.fragment.app.FragmentTransaction;

import lat.fandango.framework.app.common.view.activity.FandangoActivity;

import net.elrorix.android.R;
import net.elrorix.android.app.home.activity.HomeActivity;
import net.elrorix.android.app.settings.activities.CityActivity;

import unnamed.ActivityNavigator;
import unnamed.ActivityStyler;
import unnamed.OnboardingLocationFragment;
import unnamed.OnboardingLocationView;

public class OnboardingLocationActivity extends FandangoActivity implements OnboardingLocationView {
    public OnboardingLocationFragment locationFragment;
    public FrameLayout contentFrame;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStyler.apply(this, false);
        setContentView(R.layout.activity_onboarding_location);
        contentFrame = findViewById(R.id.contentLayout);
        // Only a fresh start adds a new fragment; after recreation the FragmentManager has already
        // restored one into contentLayout, so it is looked up rather than added twice.
        if (savedInstanceState == null) {
            locationFragment = new OnboardingLocationFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentLayout, locationFragment);
            transaction.commit();
        } else {
            locationFragment = (OnboardingLocationFragment) getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        }
    }

    @Override
    public Intent getCityIntent() {
        return new Intent(this, CityActivity.class);
    }

    @Override
    public void navigate() {
        ActivityNavigator.navigate(this, null);
    }

    @Override
    public void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing drops onboarding from the back stack, so pressing back in HomeActivity does
        // not return here.
        finish();
    }
}
