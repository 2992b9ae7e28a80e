package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/** The device's advertising id, looked up off the main thread; empty when Play services can't tell it. */
public class DeviceIdManager {

    public interface AdvertisingIdCallback {
        void onAdvertisingId(String advertisingId);
    }

    private final Context context;

    public DeviceIdManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The callback runs on the main thread. */
    public void getAdvertisingId(AdvertisingIdCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String id;
            try {
                id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception e) {
                Logger.logException(e, "No advertising id");
                id = null;
            }
            String advertisingId = id == null ? "" : id;
            main.post(() -> callback.onAdvertisingId(advertisingId));
        }).start();
    }
}
