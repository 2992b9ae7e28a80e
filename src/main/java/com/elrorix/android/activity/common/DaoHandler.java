/*
 * Hands one DAO outcome to the handler's thread. Each send stores the outcome in fields and posts
 * empty message 0, and the handling code reads it back through the getters. After cancel(), sends
 * are dropped and logged until activate() turns them back on.
 */
package com.elrorix.android.activity.common;

import android.os.Handler;

import com.elrorix.android.utils.Logger;

import net.elrorix.android.data.DaoException;

public class DaoHandler  extends Handler {

	private boolean isActive = true;
	/**
	 * These fields hold only the latest send. A second send before the message is handled
	 * overwrites them, and the no-argument success send leaves msgObj from any earlier send.
	 */
	private boolean isMsgSuccess;
	private Object msgObj;
	private DaoException exception;
	
	public void sendSuccessMessage() {
		if (isActive) {
			isMsgSuccess = true;
			sendEmptyMessage(0);
		} else {
			Logger.sw("FlxMain", "DaoHandler.sendSuccessMessage cancelled");
		}
	}
	
	public void sendSuccessMessage(Object obj) {
		if (isActive) {
			isMsgSuccess = true;
			msgObj = obj;
			sendEmptyMessage(0);
		} else {
			Logger.sw("FlxMain", "DaoHandler.sendSuccessMessage cancelled");
		}
	}
	
	public void sendExceptionMessage(DaoException de) {
		if (isActive) {
			isMsgSuccess = false;
			exception = de;
			sendEmptyMessage(0);
		} else {
			Logger.sw("FlxMain", "DaoHandler.sendExceptionMessage cancelled");
		}
	}
	
	public boolean isMsgSuccess() {
		return isMsgSuccess;
	}

	public Object getMsgObj() {
		return msgObj;
	}
	
	public DaoException getException() {
		return exception;
	}
	
	public DaoHandler activate() {
		isActive = true;
		return this;
	}
	
	public void cancel() {
		isActive = false;
	}
}
