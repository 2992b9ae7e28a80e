/*
 * Lets callers set an activity's action bar title by string.
 */
package com.elrorix.android.activity.common;

public interface ActionBarCommon {
	public void setActionBarTitle(String title);
}
