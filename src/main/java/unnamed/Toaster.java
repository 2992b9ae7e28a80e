package unnamed;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/** Short messages over a screen. */
public final class Toaster {

    private Toaster() {
    }

    /** Shows the text while the fragment is on a screen. */
    public static void show(Fragment fragment, int textRes) {
        if (fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), textRes, Toast.LENGTH_SHORT).show();
        }
    }
}
