/*
 * Receiver base class that, on each broadcast, stores the component from DiWrap and runs the
 * startup manager's secondary-process tasks.
 */
package com.elrorix.android.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrorix.android.bootstrap.StartupTaskManager;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.di.ElrorixComponent;

public class BaseBroadcastReceiver extends BroadcastReceiver {

	private ElrorixComponent mElrorixComponent;

	/**
	 * Null until onReceive has run, so subclasses must call super.onReceive before using it.
	 */
	protected ElrorixComponent components() {
		return mElrorixComponent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mElrorixComponent = DiWrap.elrorixComponent(context);
		StartupTaskManager.instance().runSecondaryAppProcTasks(context);
	}
}
