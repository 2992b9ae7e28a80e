package unnamed;

import android.content.Context;
import android.provider.Settings;

/** The device the app runs on, as the API requests name it. */
public class DeviceInfo {

    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The Android id of this device and user, or an empty string when the system has none. */
    public String getDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
