package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

/** View helpers of the other version. */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float dpToPx(View view, float dp) {
        return dpToPx(view.getContext(), dp);
    }

    /** Takes the view out of the layout. */
    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }

    /** Shows the view, or takes it out of the layout when show is false. */
    public static void show(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public static void setVisible(View view, boolean visible) {
        show(view, visible);
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    // TheatersMapBottomView

    /** Takes the view out of the layout. */
    public static void gone(View view) {
        hide(view);
    }

    // login screen (LoginActivity): show and its animators
    public static void show(View view) {
        show(view, true);
    }

    /** Fades the view in from the given alpha. */
    public static Animator fadeInAnimator(View view, float from) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, from, 1f);
    }

    public static Animator fadeOutAnimator(View view) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 0f);
    }

    /** Scales the view's width up from the given scale. */
    public static Animator scaleXAnimator(View view, float from) {
        return ObjectAnimator.ofFloat(view, View.SCALE_X, from, 1f);
    }

    public static Animator scaleYAnimator(View view, float from) {
        return ObjectAnimator.ofFloat(view, View.SCALE_Y, from, 1f);
    }
}
