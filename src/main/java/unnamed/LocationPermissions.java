package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** The fine-location permission the onboarding asks for. */
public final class LocationPermissions {

    public static final int REQUEST_CODE = 1400;

    private LocationPermissions() {
    }

    public static boolean isGranted(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Asked after the permission request answered: whether the user granted it. */
    public static boolean wasGranted(Activity activity) {
        return isGranted(activity);
    }

    public static void requestPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
    }
}
