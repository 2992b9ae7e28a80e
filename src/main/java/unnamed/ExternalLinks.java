package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/** Opens links outside the app. */
public final class ExternalLinks {

    private ExternalLinks() {
    }

    /** Opens the url in the app that views it (the browser); without one nothing happens. */
    public static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.logException(e, "no app opens " + url);
        }
    }
}
