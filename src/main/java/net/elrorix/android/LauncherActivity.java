/*
 * Launcher entry activity that takes all its behavior from BootstrapActivity.
 */
package net.elrorix.android;

import com.elrorix.android.bootstrap.BootstrapActivity;

public class LauncherActivity extends BootstrapActivity {

}
