package com.google.samples.apps.iosched.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.ScrollView;

/**
 * Stand-in for the I/O sample app's ScrimInsetsScrollView (sample code, in no package): a
 * ScrollView that keeps the system window insets it is given (when fitting system windows) and
 * reports each change to its callback.
 */
public class ScrimInsetsScrollView extends ScrollView {
    private final Rect mInsets = new Rect();
    private OnInsetsCallback mOnInsetsCallback;

    public ScrimInsetsScrollView(Context context) {
        super(context);
    }

    public ScrimInsetsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrimInsetsScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        mInsets.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        if (mOnInsetsCallback != null) {
            mOnInsetsCallback.onInsetsChanged(new Rect(mInsets));
        }
        return super.onApplyWindowInsets(insets);
    }

    public void setOnInsetsCallback(OnInsetsCallback callback) {
        mOnInsetsCallback = callback;
    }

    public interface OnInsetsCallback {
        void onInsetsChanged(Rect insets);
    }
}
