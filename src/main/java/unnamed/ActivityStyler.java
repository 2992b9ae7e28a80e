package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.core.content.ContextCompat;

import net.elrorix.android.R;

/** Theme and colour helpers of the other version's screens. */
public final class ActivityStyler {

    private ActivityStyler() {
    }

    /** Gives a screen the other version's theme, with the window's action bar or without one (a toolbar screen). */
    public static void apply(Activity activity, boolean withActionBar) {
        activity.setTheme(withActionBar ? R.style.Theme_Fandango_ActionBar : R.style.Theme_Fandango);
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
