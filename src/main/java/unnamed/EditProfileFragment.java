/*
 * Inflates the form and starts loading the stored profile at once; a loaded profile fills the
 * three fields, while a failed load disables Save. Save builds a new UserProfile from whatever the
 * fields hold and sends it through the same repository. A successful save hands control to the
 * host activity, which must implement EditProfileListener. Every callback checks isAdded first,
 * because an answer can arrive after the fragment has left its activity.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import net.elrorix.android.R;

/** The signed-in user's names and email, loaded from the content API; Save stores them there and closes the screen. */
public class EditProfileFragment extends Fragment {

    /**
     * One repository per fragment instance, used for both the load and the save.
     */
    private final UserRepository repository = new UserRepository();
    private EditText firstName;
    private EditText lastName;
    private EditText email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        firstName = view.findViewById(R.id.editProfileFirstName);
        lastName = view.findViewById(R.id.editProfileLastName);
        email = view.findViewById(R.id.editProfileEmail);
        view.findViewById(R.id.editProfileSave).setOnClickListener(v -> save());
        // Runs on every onCreateView, so a recreated view loads the profile again.
        repository.getProfile(requireContext(), new HttpRequest.Callback<UserProfile>() {
            @Override
            public void onSuccess(UserProfile result) {
                if (isAdded()) {
                    firstName.setText(result.firstName);
                    lastName.setText(result.lastName);
                    email.setText(result.email);
                }
            }

            @Override
            public void onError(RequestError error) {
                Logger.log("profile not loaded: " + error.getMessage());
                if (isAdded()) {
                    // If the stored values never arrived, the fields are not sent back as the
                    // profile.
                    view.findViewById(R.id.editProfileSave).setEnabled(false);
                    Toast.makeText(requireContext(), R.string.error_unexpected, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    private void save() {
        // The profile is rebuilt from the current text, empty strings included; nothing is
        // validated here.
        UserProfile profile = new UserProfile();
        profile.firstName = firstName.getText().toString();
        profile.lastName = lastName.getText().toString();
        profile.email = email.getText().toString();
        repository.updateProfile(requireContext(), profile, new HttpRequest.Callback<UserProfile>() {
            @Override
            public void onSuccess(UserProfile result) {
                // The host activity must implement EditProfileListener, or this cast throws
                // ClassCastException.
                if (isAdded()) {
                    ((EditProfileListener) requireActivity()).close();
                }
            }

            @Override
            public void onError(RequestError error) {
                if (isAdded()) {
                    // On failure the screen stays open with the typed text, so the user can press
                    // Save again.
                    Toast.makeText(requireContext(), R.string.error_unexpected, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
