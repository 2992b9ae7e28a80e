package unnamed;

import android.content.Context;

/** The other version's service locator: hands each screen the objects it works with. */
public final class Injection {

    private Injection() {
    }

    public static DeviceInfo provideDeviceInfo(Context context) {
        return new DeviceInfo(context);
    }
}
