/*
 * Sets system UI visibility flags on an activity's decor view, keeps video media controls in step
 * with those flags, and sets view backgrounds by API level. The dim, hide and show methods share
 * setSystemUiVisibility, which replaces the whole flag set, so hiding navigation after dimming
 * drops the low-profile flag.
 */
package com.elrorix.android.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Helper class that keeps the system UI visibility and background drawable
 * calls in one place.
 */
public class VersionedViewHelper {
	public static void dimSystemNavigation(Activity activity) {
		VersionedViewHelper.setSystemUiVisibility(activity, View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}

	public static void hideSystemNavigation(Activity activity) {
		VersionedViewHelper.setSystemUiVisibility(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	public static void showSystemNavigation(Activity activity) {
		VersionedViewHelper.setSystemUiVisibility(activity, View.SYSTEM_UI_FLAG_VISIBLE);
	}

	protected static void setSystemUiVisibility(final Activity activity, final int flags) {
		// The decor view is looked up on each call, so the activity must already have a window.
		new HoneycombSystemUiSetter().setSystemUiVisibility(activity.getWindow().getDecorView(), flags);
	}

	private static class HoneycombSystemUiSetter {
		private void setSystemUiVisibility(View decorView, int flags) {
			decorView.setSystemUiVisibility(flags);
		}
	}

	/**
	 * Null controls make show and hide throw, and the listener catches and logs that instead of
	 * failing.
	 */
	public static void setOnSystemUiVisibilityChangeListener(VideoView videoView, MediaController controls) {
		View.OnSystemUiVisibilityChangeListener listener = new HoneycombSystemUiListener(controls);
		videoView.setOnSystemUiVisibilityChangeListener(listener);
	}

	/**
	 * Shows the media controls when the system UI becomes visible and hides
	 * them when the navigation is hidden.
	 */
	public static class HoneycombSystemUiListener implements View.OnSystemUiVisibilityChangeListener {
		private final MediaController controls;

		public HoneycombSystemUiListener(MediaController controls) {
			this.controls = controls;
		}

		@Override
		public void onSystemUiVisibilityChange(int visibility) {
			// Only exact values match: a combined mask such as hide-navigation plus low-profile
			// hits no case and leaves the controls as they are.
			switch (visibility) {
				case View.SYSTEM_UI_FLAG_VISIBLE:
					try {
						this.controls.show();
					} catch (NullPointerException npe) {
						Logger.w("FlxMain", "VersionedViewHelper.HoneycombSystemUiListener.onSystemUiVisibilityChange", npe);
					}
					break;
				case View.SYSTEM_UI_FLAG_HIDE_NAVIGATION:
				case View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION:
					try {
						this.controls.hide();
					} catch (NullPointerException npe) {
						Logger.w("FlxMain", "VersionedViewHelper.HoneycombSystemUiListener.onSystemUiVisibilityChange", npe);
					}
					break;
			}
		}
	}

    public static void setBackgroundDrawable (final View p_view, final Drawable p_drawable) {

        // setBackground exists only from API 16, so lower levels fall back to
        // setBackgroundDrawable.
        if (F.API_LEVEL >= 16)
            p_view.setBackground(p_drawable);
        else
            //noinspection deprecation
            p_view.setBackgroundDrawable(p_drawable);
    }
}
