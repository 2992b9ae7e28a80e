package com.elrorix.android.utils;

import android.view.View;

/**
 * A screen that can open the location settings page from a row it shows.
 */
public interface SettingsPageLink {

    View.OnClickListener getStartSettingsClickListener();
}
