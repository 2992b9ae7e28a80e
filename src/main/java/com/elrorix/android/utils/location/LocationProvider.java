/*
 * Contract for location sources, implemented by LocationControl and the GMS, native and dummy
 * providers it delegates to.
 */
package com.elrorix.android.utils.location;

import android.location.Location;
import android.os.Handler;

public interface LocationProvider {
    abstract Location getLocation();
    abstract void startLocation(int expiryDurationSecs);
    abstract void startLocation(Handler locationHandler, int expiryDurationSec);
    abstract void stopLocation();
}
