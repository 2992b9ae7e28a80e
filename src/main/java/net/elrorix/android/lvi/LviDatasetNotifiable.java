/*
 * Declares one no-argument callback for being told that a list's data set was updated.
 */
package net.elrorix.android.lvi;

public interface LviDatasetNotifiable {

	public void onNotifyDatasetUpdate();
}
