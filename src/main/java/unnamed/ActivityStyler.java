package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.util.TypedValue;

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

    /** A colour resource, or the colour a theme attribute names in the context's theme. */
    public static int resolveColor(Context context, int colorOrAttr) {
        if (!"attr".equals(context.getResources().getResourceTypeName(colorOrAttr))) {
            return getColor(context, colorOrAttr);
        }
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(colorOrAttr, value, true);
        return value.resourceId != 0 ? getColor(context, value.resourceId) : value.data;
    }

    /** Gives the view the drawable as its background. */
    public static void applyBackground(int drawableRes, View view) {
        view.setBackground(ContextCompat.getDrawable(view.getContext(), drawableRes));
    }

    /** The drawable a theme attribute names in the context's theme. */
    public static Drawable getThemeDrawable(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return ContextCompat.getDrawable(context, value.resourceId);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }
}
