package unnamed;

import android.app.Activity;

/** Hands a screen its dialog helper. */
public final class DialogBuilder {

    private DialogBuilder() {
    }

    public static DialogHelper with(Activity activity) {
        return new DialogHelper(activity);
    }
}
