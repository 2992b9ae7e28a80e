package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Theme and colour helpers of the other version's screens. */
public final class ActivityStyler {

    private ActivityStyler() {
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
