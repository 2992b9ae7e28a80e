/*
 * Forwards the onboarding screen's four buttons to the host activity, which onAttach casts to
 * OnBoardingFragmentListener. A tap on locate-me first tells the host about the click, and then,
 * if location permission is missing, also asks the host to request it. showCity writes "city,
 * state" into the text once the presenter has a city.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.elrorix.android.R;

/** The onboarding: find the device's city (asking for the permission first), keep the saved one, sign in, or finish. */
public class OnBoardingFragment extends Fragment {

    /** The host of the onboarding. */
    public interface OnBoardingFragmentListener {
        void requestLocationPermission();

        void onLocateMeClicked();

        void onUseSavedLocation();

        void onContinueWithLogin();

        void onBoardingFinished();
    }

    private OnBoardingFragmentListener listener;
    private TextView cityText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here with a ClassCastException.
        listener = (OnBoardingFragmentListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_on_boarding, container, false);
        cityText = view.findViewById(R.id.onBoardingCityText);
        view.findViewById(R.id.locateMeButton).setOnClickListener(v -> {
            listener.onLocateMeClicked();
            // The permission is checked only after onLocateMeClicked, so the host hears about the
            // click even when permission still has to be asked for.
            if (!LocationPermissions.isGranted(requireActivity())) {
                listener.requestLocationPermission();
            }
        });
        view.findViewById(R.id.useSavedLocationButton).setOnClickListener(v -> listener.onUseSavedLocation());
        view.findViewById(R.id.continueWithLoginButton).setOnClickListener(v -> listener.onContinueWithLogin());
        view.findViewById(R.id.finishOnBoardingButton).setOnClickListener(v -> listener.onBoardingFinished());
        return view;
    }

    /** Shows the city the onboarding found or kept. */
    public void showCity(CityLocation city) {
        // The presenter can call this before the view exists (cityText is null), with no saved
        // city, or after the fragment is detached; each case is skipped.
        if (cityText != null && city != null && isAdded()) {
            cityText.setText(getString(R.string.city_and_state, city.getName(), city.getState()));
        }
    }
}
