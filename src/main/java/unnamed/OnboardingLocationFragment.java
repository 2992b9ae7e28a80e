/*
 * The onboarding's location step has two ways to a city. Locate asks the init repository for the
 * device's city; on success it stores the city in the user preferences and opens home. On failure
 * it shows a toast and opens the city picker. The host, cast to OnboardingLocationView in
 * onAttach, supplies the picker intent and opening home. A RESULT_OK from the picker opens home;
 * the picked city is not stored here, and the result data is ignored.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import net.elrorix.android.R;

/**
 * The onboarding's location step: the device's nearest city (stored, then home) or a city picked by hand (the
 * picker's OK goes home). Without a location the picker opens.
 */
public class OnboardingLocationFragment extends Fragment {

    /**
     * The request code matched in onActivityResult; the picker is started from this fragment, so
     * its result comes back here.
     */
    static final int PICK_CITY = 1301;

    private OnboardingLocationView locationView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnboardingLocationView fails here with a
        // ClassCastException.
        locationView = (OnboardingLocationView) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding_location, container, false);
        view.findViewById(R.id.locateMeButton).setOnClickListener(v -> locate());
        view.findViewById(R.id.chooseCityButton).setOnClickListener(v -> pickCity());
        return view;
    }

    private void pickCity() {
        startActivityForResult(locationView.getCityIntent(), PICK_CITY);
    }

    private void locate() {
        Injection.provideInitRepository().locateCity(requireContext(), city -> {
            // The callbacks can run after the fragment is detached; in that case the found city is
            // not stored and nothing opens.
            if (isAdded()) {
                UserPreferencesProvider.getInstance().getUserPreferencesDAO(requireContext()).setSelectedCity(city);
                locationView.openHome();
            }
            return kotlin.Unit.INSTANCE;
        }, message -> {
            if (isAdded()) {
                Toast.makeText(requireContext(), R.string.msg_location_not_found, Toast.LENGTH_LONG).show();
                // After a failed lookup the user falls back to picking a city by hand.
                pickCity();
            }
            return kotlin.Unit.INSTANCE;
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the user on this step.
        if (requestCode == PICK_CITY && resultCode == Activity.RESULT_OK) {
            locationView.openHome();
        }
    }
}
