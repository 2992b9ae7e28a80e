/*
 * Signs the user in to Facebook with read permissions, then loads their Facebook and app profiles
 * and ends with a result dialog. onCreate opens a session, or closes an open one and opens a new
 * one. The Facebook login screen reports back through onActivityResult, which starts an
 * asynchronous "me" request in retrieveFacebookUser when the result is OK. That request records
 * the Facebook id, gender and fetched app user, stores the first name in userName and posts to
 * facebookConnectedHandler, which shows the success dialog built from userName. The login attempt
 * and its success are reported to loginStateTracker, whose state is reset in onDestroy.
 */
package com.elrorix.android.activity.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.elrorix.android.analytics.LoginStateTracker;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ThreadHelper;

import java.util.Arrays;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.User;

public class FacebookLogin extends DecoratedActionBarFragmentActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903076);
		createActionBar();
		setActionBarTitle(2131230851);

		// Three cases. A session that exists but is neither opened nor closed is opened in place
		// for reading. An already opened session is closed and a new active session is opened with
		// the login UI allowed. A null or closed session also gets a new active session. In the
		// last two cases the status callbacks only log, and the outcome is handled in
		// onActivityResult.
		final Session session = Session.getActiveSession();
		Logger.d("FlxFb", "FacebookLogin.onCreate Session state: " + (session != null ? session.getState() : null));
		components().loginStateTracker().onAction(LoginStateTracker.LoginAction.FBK_LOGIN_ATTEMPT, this);
		if ((session != null) && !session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(this).setPermissions(FACEBOOK_READ_PERMISSIONS));
		} else if ((session != null) && session.isOpened()) {
			Logger.w("FlxFb", "FacebookLogin.onCreate session is opened");
			session.close();
			Session.openActiveSession(this, true, Arrays.asList(FACEBOOK_READ_PERMISSIONS),
					new Session.StatusCallback() {
						@Override
						public void call(Session session, SessionState state, Exception exception) {
							Logger.d("FlxFb", "FacebookLogin.onCreate.StatusCallback Session state: " + state);
						}
					});
		} else {
			Logger.w("FlxFb", "FacebookLogin.onCreate session is null or closed");
			Session.openActiveSession(this, true, Arrays.asList(FACEBOOK_READ_PERMISSIONS),
					new Session.StatusCallback() {
						@Override
						public void call(Session session, SessionState state, Exception exception) {
							Logger.d("FlxFb", "FacebookLogin.onCreate.StatusCallback Session state: " + state);
						}
					});
		}
	}

	/**
	 * Session.onActivityResult must run before the state is read, because it is what moves the
	 * session to its new state. A failed login that was not cancelled shows the error dialog.
	 * RESULT_OK on an opened session fetches the user. A plain cancel, including a failed login
	 * with RESULT_CANCELED, shows the cancel dialog. RESULT_OK on a session that is not opened
	 * shows nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.v("FlxFb", "FacebookLogin.onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		Session session = Session.getActiveSession();
		session.onActivityResult(this, requestCode, resultCode, data);
		Logger.d("FlxFb", "FacebookLogin.onActivityResult Session State: " + session.getState());
		if ((session.getState() == SessionState.CLOSED_LOGIN_FAILED) && (resultCode != RESULT_CANCELED)) {
			// Dialogs are shown only while the activity is not finishing.
			if (!isFinishing()) {
				showDialog(MSG_ERROR);
			}
		} else if (resultCode == RESULT_OK) {
			if (session.isOpened()) {
				retrieveFacebookUser(session);
			}
		} else if (resultCode == RESULT_CANCELED) {
			if (!isFinishing()) {
				showDialog(MSG_CANCELED);
			}
		}
	}

	/**
	 * Sends an asynchronous Graph "me" request on the opened session.
	 */
	private void retrieveFacebookUser(Session session) {
		Request meRequest = Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(final GraphUser user, Response response) {
				// The result handling is passed to ThreadHelper.invokeLater, and the dialog is
				// reached through facebookConnectedHandler rather than opened here.
				ThreadHelper.invokeLater(new Runnable() {
					@Override public void run() {
						try {
							if (user != null) {
								String fbId = user.getId();
								// Gender is read from the raw user map, so a missing "gender" key
								// yields a null gender.
								Object genderObj = user.asMap().get("gender");
								String gender = genderObj == null ? null : genderObj.toString();
								// AccountManager gets two calls: the Facebook id first, then the
								// display name and app id of the user fetched after the profile
								// reset.
								AccountManager.instance().onFbLogin(fbId);
								ElrorixApplication.setFacebookGender(gender);
								ProfileDao.resetUser();
								User FlxUser = ProfileDao.fetchUser(FacebookLogin.this, "LA");
								AccountManager.instance().onFbLogin(FlxUser.getProperty("displayName"), FlxUser.id);
								// userName must be set before the message is sent, because the
								// success dialog formats it into its title.
								userName = FlxUser.firstName;
								facebookConnectedHandler.sendEmptyMessage(0);
							} else {
								Logger.w("FlxFb", "FacebookLogin.retrieveFacebookUser.onCompleted user is null");
							}
						} catch (DaoException de) {
							Logger.e("FlxFb", "FacebookLogin.retrieveFacebookUser.onCompleted", de);
						}
					}
				});
			}
		});
		meRequest.executeAsync();
	}

	/**
	 * Returns the access token of the active session only when it is opened, otherwise null.
	 */
	public static String getFacebookToken() {
		String facebookToken = null;
		Session session = Session.getActiveSession();
		if ((session != null) && session.isOpened()) {
			facebookToken = session.getAccessToken();
		} else {
			Logger.w("FlxFb", "FacebookLogin.getFacebookToken no active session");
		}
		return facebookToken;
	}

	protected void onDestroy() {
		super.onDestroy();
		components().loginStateTracker().resetState();
	}

	/**
	 * Every dialog is non-cancelable, so its single button is the only way out. Success sets
	 * RESULT_OK; cancel and error set RESULT_CANCELED; all three finish the activity. An unknown
	 * id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case MSG_SUCCESS:
			dialog = new AlertDialog.Builder(this).setIcon(null)
					.setMessage(2131230893)
					.setTitle(String.format(getResources().getString(2131230929), userName))
					.setCancelable(false).setPositiveButton(2131231211, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							setResult(RESULT_OK);
							finish();
						}
					}).create();
			break;
		case MSG_CANCELED:
			dialog = new AlertDialog.Builder(this).setIcon(null)
					.setMessage(2131230892).setTitle(2131231202)
					.setCancelable(false).setPositiveButton(2131231211, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							setResult(RESULT_CANCELED);
							finish();
						}
					}).create();
			break;
		case MSG_ERROR:
			dialog = new AlertDialog.Builder(this).setIcon(null).setMessage(2131230896)
					.setTitle(2131230897).setCancelable(false)
					.setPositiveButton(2131231211, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							setResult(RESULT_CANCELED);
							finish();
						}
					}).create();
			break;
		default:
			Logger.w("FlxFb", "FacebookLogin.onCreateDialog default:fell through dialog switch");
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private Handler facebookConnectedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			components().loginStateTracker().onAction(LoginStateTracker.LoginAction.FBK_LOGIN_SUCCESS, FacebookLogin.this);
			if (!isFinishing()) {
				showDialog(MSG_SUCCESS);
			}
		}
	};
	/**
	 * Filled from the fetched app user before the success message is posted.
	 */
	private String userName = "";
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private final static int MSG_SUCCESS = 0;
	private final static int MSG_CANCELED = 1;
	private final static int MSG_ERROR = 2;
	private static final String[] FACEBOOK_READ_PERMISSIONS = new String[]{"public_profile", "email", "user_friends"};
}
