/*
 * Shows a skip check box and a continue button; continue passes the box's state to the host
 * activity, which onAttach casts to OnBoardingSkipListener.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import net.elrorix.android.R;

/** The short onboarding: go on, or skip it from now on. */
public class OnBoardingSkipFragment extends Fragment {

    public interface OnBoardingSkipListener {
        void onSkipChanged(boolean skipChecked);
    }

    private OnBoardingSkipListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnBoardingSkipListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_on_boarding_skip, container, false);
        CheckBox skip = view.findViewById(R.id.skipOnBoardingCheck);
        // The box is read only when continue is tapped, so toggling it without continuing reports
        // nothing.
        view.findViewById(R.id.continueOnBoardingButton).setOnClickListener(v -> listener.onSkipChanged(skip.isChecked()));
        return view;
    }
}
