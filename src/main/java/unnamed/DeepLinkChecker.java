package unnamed;

import android.net.Uri;

import lat.fandango.framework.app.common.ConstantRequestImpl;

/** The app's own links. */
public final class DeepLinkChecker {

    private DeepLinkChecker() {
    }

    public static String getUrlScheme() {
        return new ConstantRequestImpl().getAppScheme();
    }

    /** Whether a link that opened a screen is counted as a deep link: one in the app's own scheme. */
    public static boolean shouldTrack(Uri uri) {
        return uri != null && getUrlScheme().equalsIgnoreCase(uri.getScheme());
    }
}
