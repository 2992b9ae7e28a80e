/*
 * Builds its layout in code: a vertical list of check boxes above a Save button, filled from the
 * UserRepository's notification settings. When loading succeeds, the returned array is kept and
 * one box is added per setting. Each box writes its checked state straight into its
 * NotificationSetting, so save() sends that same array, now edited. Save stays disabled until
 * loading succeeds. A successful save asks the host activity to close the screen.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import net.elrorix.android.R;

/** The signed-in user's notification settings, one switch each, from the content API; Save stores them and closes the screen. */
public class NotificationsFragment extends Fragment {

    public interface NotificationsListener {
        void onClose();
    }

    /**
     * Both the load and the save go through this one repository instance.
     */
    private final UserRepository repository = new UserRepository();
    /**
     * Starts empty, then is replaced by the loaded array in show(); the boxes change that array in
     * place.
     */
    private NotificationSetting[] settings = new NotificationSetting[0];
    private LinearLayout switches;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(requireContext());
        view.setOrientation(LinearLayout.VERTICAL);
        switches = new LinearLayout(requireContext());
        switches.setOrientation(LinearLayout.VERTICAL);
        view.addView(switches);
        Button save = new Button(requireContext());
        save.setText(R.string.txt_save);
        save.setOnClickListener(v -> save());
        // Save is enabled only in the load's onSuccess, so after a load error nothing can be
        // saved.
        save.setEnabled(false);
        view.addView(save);
        repository.getNotifications(requireContext(), new HttpRequest.Callback<NotificationSetting[]>() {
            @Override
            public void onSuccess(NotificationSetting[] result) {
                // The answer can arrive after the fragment has left, and the UI and requireContext
                // are touched only while it is added.
                if (isAdded()) {
                    show(result);
                    save.setEnabled(true);
                }
            }

            @Override
            public void onError(RequestError error) {
                Logger.log("notification settings not loaded: " + error.getMessage());
                if (isAdded()) {
                    Toast.makeText(requireContext(), R.string.error_unexpected, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    private void show(NotificationSetting[] result) {
        settings = result;
        // Clears old boxes so that a second show() does not add duplicate rows.
        switches.removeAllViews();
        for (NotificationSetting setting : settings) {
            CheckBox box = new CheckBox(requireContext());
            box.setText(setting.name);
            box.setChecked(setting.enabled);
            // The lambda captures this setting, so toggling changes its enabled field directly,
            // with no separate copy to merge.
            box.setOnCheckedChangeListener((button, checked) -> setting.enabled = checked);
            switches.addView(box);
        }
    }

    private void save() {
        // The settings the save returns are not used; success only closes the screen.
        repository.setNotifications(requireContext(), settings, new HttpRequest.Callback<NotificationSetting[]>() {
            @Override
            public void onSuccess(NotificationSetting[] result) {
                // The host activity must implement NotificationsListener for this cast.
                if (isAdded()) {
                    ((NotificationsListener) requireActivity()).onClose();
                }
            }

            @Override
            public void onError(RequestError error) {
                if (isAdded()) {
                    Toast.makeText(requireContext(), R.string.error_unexpected, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
