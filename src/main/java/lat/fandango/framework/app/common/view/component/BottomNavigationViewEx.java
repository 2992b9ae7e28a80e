package lat.fandango.framework.app.common.view.component;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

/** The bottom bar whose shifting mode and item animations can be switched off. */
public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shifting: only the selected item shows its label; off, every item does. */
    public void setShiftingEnabled(boolean enabled) {
        setLabelVisibilityMode(enabled ? LabelVisibilityMode.LABEL_VISIBILITY_AUTO
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    /** Item shifting: the selected item moves its icon and label sideways. */
    public void setItemShiftingEnabled(boolean enabled) {
        setItemHorizontalTranslationEnabled(enabled);
    }

    /** Animates the items' layout changes, or changes them at once. */
    public void setAnimationEnabled(boolean enabled) {
        ((ViewGroup) getChildAt(0)).setLayoutTransition(enabled ? new LayoutTransition() : null);
    }
}
