package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/** Network and navigation helpers of the other version. */
public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    /** Leaves the screen, for the given next screen when there is one. */
    public static void navigate(Activity activity, Intent next) {
        if (next != null) {
            activity.startActivity(next);
        }
        activity.finish();
    }

    /** This device's first IPv4 address that is not a loopback one, or null when it has none. */
    public static String getClientIp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            Logger.logException(e, "no network interfaces");
        }
        return null;
    }
}
