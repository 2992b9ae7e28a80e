/*
 * Shows the profile menu as a list built in code from four labels. A tap in the first three
 * positions is mapped through OPTIONS to an option number for the host. A tap in the last position
 * clears the stored session and then tells the host to log out. signIn opens Google's sign-in
 * screen for a result under its own request code.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

import lat.fandango.framework.user.login.data.dao.AuthSharedPrefDaoImpl;

import net.elrorix.android.R;

/**
 * The profile menu: edit profile (option 6), payment methods (7) and notifications (8) go to the listener; log out
 * forgets the stored session and tells the listener.
 */
public class ProfileFragment extends Fragment {

    public interface ProfileListener {
        void onProfileOptionSelected(int position);

        void logout();
    }

    /**
     * Indexed by list position: position 0 gives 6, position 1 gives 7, position 2 gives 8;
     * position 3 (logout) is past the end and takes the else branch.
     */
    private static final int[] OPTIONS = {6, 7, 8};
    private static final int GOOGLE_SIGN_IN_REQUEST_CODE = 9001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(requireContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new String[] {
                getString(R.string.txt_edit_profile), getString(R.string.txt_my_credit_card),
                getString(R.string.txt_profile_notification), getString(R.string.logout)}));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The host activity is looked up at tap time and must implement ProfileListener.
            ProfileListener listener = (ProfileListener) requireActivity();
            if (position < OPTIONS.length) {
                listener.onProfileOptionSelected(OPTIONS[position]);
            } else {
                // The session is cleared before the host hears of the logout, so the host already
                // sees a signed-out state.
                new AuthSharedPrefDaoImpl(new LocalStorage(requireContext())).clearSession();
                listener.logout();
            }
        });
        return list;
    }

    /** Opens Google's sign-in screen with the client the profile screen holds. */
    public void signIn(GoogleApiClient client) {
        // The client is held by the profile screen; this fragment only starts the intent under its
        // request code.
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(client), GOOGLE_SIGN_IN_REQUEST_CODE);
    }
}
