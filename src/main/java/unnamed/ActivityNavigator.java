package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.Date;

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

    /** Whether the device has a connected network. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** An ISO date (yyyy-MM-dd) in the device's medium date format; null when there is none or it doesn't parse. */
    public static String formatDate(String isoDate) {
        if (isoDate == null) return null;
        try {
            LocalDate date = LocalDate.parse(isoDate);
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** Minutes as "1 h 58 min"; null when unknown or not positive. */
    public static String formatRunningTime(Integer minutes) {
        if (minutes == null || minutes <= 0) return null;
        return minutes >= 60 ? (minutes / 60) + " h " + (minutes % 60) + " min" : minutes + " min";
    }

    /** The image at that path asked for at the given height in pixels; null without a path. */
    public static String buildImageUrl(String path, int heightPx) {
        if (path == null) return null;
        return path + (path.contains("?") ? "&" : "?") + "h=" + heightPx;
    }
}
