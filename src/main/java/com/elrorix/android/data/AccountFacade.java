package com.elrorix.android.data;

import android.content.Context;
import android.os.Handler;

import com.elrorix.android.utils.Logger;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.User;

public class AccountFacade {

	public static User getSocialUser() {
		return AccountManager.getUser();
	}
	
	public static String getSocialUserId() {
		User user = getSocialUser();
		return user==null ? null : user.id;
	}
	
	/**
	 * Returns the social user id if known; otherwise starts fetching the user when a credential is persisted.
	 */
	public static String fetchSocialUserId(Context context, Handler successHandler,Handler failureHandler) {
		String socialUserId = AccountFacade.getSocialUserId();
		if (socialUserId == null) {
			if (AccountManager.hasPersistedUserCredential()) {
				Logger.i("FlxMain","AccountFacade.fetchSocialUserId fetch required");
				ProfileDao.fetchUser(context, successHandler, failureHandler, "MB");
			}
		}
		return socialUserId;
	}

	/**
	 * Get the Netflix user id if the client knows about it
	 */
	public static String getNetflixUserId() {
		return ElrorixApplication.getNetflixUserId();
	}
}
