/*
 * Service base class whose onCreate runs the startup manager's secondary-process tasks; subclasses
 * overriding onCreate must call super.
 */
package com.elrorix.android.component;

import android.app.Service;

import com.elrorix.android.bootstrap.StartupTaskManager;

public abstract class BaseService extends Service {
	@Override
	public void onCreate() {
	    StartupTaskManager.instance().runSecondaryAppProcTasks(this);
	}
}
