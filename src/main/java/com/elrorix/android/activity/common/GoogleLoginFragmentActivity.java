/*
 * Performs a Google+ login, a logout, or a logout with access revoked, through one
 * GoogleApiClient. The action comes from EXTRA_GOOGLE_LOGIN, or, without that extra, from whether
 * AccountManager already holds a Google+ session. onStart connects once the accounts permission is
 * held, otherwise it asks through PermissionHelper, whose reply reaches mPermissionCallback.
 * onConnected then carries out the chosen action. Connection failures that have a resolution
 * launch it under REQUEST_SIGN_IN, and onActivityResult reconnects when it returns. For login,
 * GooglePlayDao.getToken reports to recoveryHandler or daoHandler, and mIntentInProgress keeps at
 * most one sign-in intent pending.
 */
package com.elrorix.android.activity.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;

import com.elrorix.android.analytics.LoginStateTracker;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.PermissionHelper;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;

import net.elrorix.android.Starter;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.GooglePlayDao;

public class GoogleLoginFragmentActivity extends DecoratedActionBarFragmentActivity
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Grab the intent extra so we know which action was requested
		Intent intent = getIntent();
		// The int extra defaults to 0, which equals LOGIN.
		if ((intent != null) && intent.hasExtra("EXTRA_GOOGLE_LOGIN")) {
			googlePlusAction = intent.getIntExtra("EXTRA_GOOGLE_LOGIN", 0);
		} else {
			Logger.w("FlxGplay", "GoogleLoginFragmentActivity.onCreate No intent extra");
			googlePlusAction = AccountManager.instance().hasGooglePlusSession() ? LOGOUT : LOGIN;
		}
		// Any value other than LOGIN or LOGOUT is logged as "Logout and Disconnect".
		Logger.d("FlxGplay", "GoogleLoginFragmentActivity.onCreate: " +
				((googlePlusAction == LOGIN) ? "Login" : ((googlePlusAction == LOGOUT) ? "Logout" : "Logout and Disconnect")));
		setContentView(2130903076);
		createActionBar();
		setTitle();

		mPermissionHelper = new PermissionHelper(this);
		if (googlePlusAction == LOGIN) {
			components().loginStateTracker().onAction(LoginStateTracker.LoginAction.GGL_LOGIN_ATTEMPT, this);
		}
		// Allows exactly one token-fetch retry per creation of the activity.
		retryTokenFetch = true;
		// The client is only built here; it is connected from onStart through attemptConnect.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.build();

	}

	/**
	 * Any action other than LOGIN gets the logout title.
	 */
	private void setTitle() {
		switch (googlePlusAction) {
		case LOGIN:
			setActionBarTitle(2131231254);
			break;
		default:
			setActionBarTitle(2131231224);
			break;
		}
	}

	@Override
	protected void onStart() {
		Logger.d("FlxGplay", "GoogleLoginFragmentActivity.onStart");
		super.onStart();
		attemptConnect();
	}

	@Override
	protected void onStop() {
		Logger.d("FlxGplay", "GoogleLoginFragmentActivity.onStop");
		super.onStop();
		// Cancels daoHandler and disconnects the client only if it is connected, so a reconnect on
		// the next onStart starts fresh.
		daoHandler.cancel();
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	/**
	 * Shared entry point for connecting, used on start, on suspension and after sign-in results,
	 * so the permission check is never skipped.
	 */
	private void attemptConnect() {
		if (mPermissionHelper.accounts().hasPermission()) {
			mGoogleApiClient.connect();
		} else {
			mPermissionHelper.accounts().askForPermission(mPermissionCallback, true);
		}
	}

	/**
	 * Cancel finishes without setting a result, which leaves the activity's default
	 * RESULT_CANCELED. Give permission opens the app's system settings when shouldShowRationale is
	 * false, and otherwise asks again.
	 */
	private void showPermissionDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("Permission required")
				.setMessage("Contacts permission is required to log in with Google.");
		ab.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		ab.setPositiveButton("Give permission", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!mPermissionHelper.accounts().shouldShowRationale()) {
					Starter.launchSystemSettingsForApp(GoogleLoginFragmentActivity.this);
				} else {
					mPermissionHelper.accounts().askForPermission(mPermissionCallback, true);
				}
			}
		});
		ab.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarded so mPermissionHelper can handle the permission reply.
		mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, final Intent intent) {
		Logger.d("FlxGplay", "GoogleLoginFragmentActivity.onActivityResult " +
				"requestCode: "
				+ ((requestCode == REQUEST_SIGN_IN) ? "Sign in"
						: "Unknown")
				+ ", responseCode: "
				+ ((responseCode == RESULT_OK) ? "RESULT_OK"
						: "RESULT_CANCELED"));
		// Clears mIntentInProgress. On RESULT_OK, a connected client is disconnected and
		// reconnected so onConnected runs again. An idle client is connected, and a client still
		// connecting is left alone. Any other response shows the cancel dialog. The log labels
		// every non-OK code as RESULT_CANCELED.
		if (requestCode == REQUEST_SIGN_IN) {
			mIntentInProgress = false;
			if (responseCode == RESULT_OK) {
				if (mGoogleApiClient.isConnected()) {
					mGoogleApiClient.disconnect();
					attemptConnect();
				} else if (!mGoogleApiClient.isConnecting()) {
					attemptConnect();
				}
			} else {
				showDialog(MSG_CANCELED);
			}
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		Logger.d("FlxGplay", "GoogleLoginFragmentActivity.onConnected");
		switch (googlePlusAction) {
		case LOGIN:
			// While a sign-in intent is pending, the token fetch waits for the reconnect after it
			// returns.
			if (!mIntentInProgress) {
				getGoogleToken();
			} else {
				Logger.w("FlxGplay", "GoogleLoginFragmentActivity.onConnected Logging in " +
						"mIntentInProgress: " + mIntentInProgress);
			}
			break;
		case LOGOUT:
			logout();
			break;
		case LOGOUT_AND_DISCONNECT:
			logoutAndDisconnect();
			break;
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		Logger.d("FlxGplay", "GoogleLoginFragmentActivity.onConnectionSuspended");
		attemptConnect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Logger.d("FlxGplay", "GoogleLoginFragmentActivity.onConnectionFailed");
		// Only one resolution is launched at a time. A failure with no resolution and nothing
		// pending shows the error dialog. A failure while an intent is pending is ignored.
		if (!mIntentInProgress && connectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				startIntentSenderForResult(
						connectionResult.getResolution().getIntentSender(),
						REQUEST_SIGN_IN,
						null,
						0,
						0,
						0);
			} catch (IntentSender.SendIntentException e) {
				// The intent was canceled before it was sent.  Return to the default
				// state and attempt to connect to get an updated ConnectionResult.
				mIntentInProgress = false;
				attemptConnect();
			}
		} else if (!mIntentInProgress) {
			// Could not connect. Show error dialog.
			showDialog(MSG_ERROR);
		}
	}

	/**
	 * Requests a token for the signed-in Google account.
	 */
	private void getGoogleToken() {
		Logger.d("FlxGplay", "GoogleLoginFragmentActivity.getGoogleToken");
		// A null account name ends here with no dialog, so the activity stays open.
		String account = Plus.AccountApi.getAccountName(mGoogleApiClient);
		if (account != null) {
			Logger.sd("FlxGplay", "GoogleLoginFragmentActivity.getGoogleToken account=" + account);
			GooglePlayDao.getToken(account, recoveryHandler, daoHandler, this);
		}
	}

	/**
	 * Disconnect from the service and return RESULT_OK
	 */
	private void logout() {
		Logger.d("FlxGplay", "GoogleLoginFragmentActivity.logout");
		if (mGoogleApiClient.isConnected()) {
			// Clearing and notifying happen only when connected, but RESULT_OK is returned either
			// way.
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			AccountManager.instance().onGoogleLogout();
		}
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Revoke access, disconnect from the service and return RESULT_OK
	 */
	private void logoutAndDisconnect() {
		Logger.d("FlxGplay", "GoogleLoginFragmentActivity.logoutAndDisconnect");
		if (mGoogleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			// The result callback is empty and the activity finishes without waiting for the
			// revoke to complete.
			Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
					.setResultCallback(new ResultCallback<Status>() {
						@Override
						public void onResult(Status status) {
						}
					});
			AccountManager.instance().onGoogleLogout();
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case MSG_SUCCESS:
			dialog = new AlertDialog.Builder(this)
					.setIcon(null)
					.setMessage(2131231186)
					.setTitle(2131231223)
					.setCancelable(false)
					.setPositiveButton(2131231211, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							setResult(RESULT_OK);
							finish();
						}
					}).create();
			break;
		case MSG_CANCELED:
			dialog = new AlertDialog.Builder(this).setIcon(null)
					.setMessage(2131231184)
					.setTitle(2131231185).setCancelable(false)
					.setPositiveButton(2131231211, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							setResult(RESULT_CANCELED);
							finish();
						}
					}).create();
			break;
		case MSG_ERROR:
			dialog = new AlertDialog.Builder(this).setIcon(null)
					.setMessage(2131231187)
					.setTitle(2131231188).setCancelable(false)
					.setPositiveButton(2131231211, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							setResult(RESULT_CANCELED);
							finish();
						}
					}).create();
			break;
		default:
			Logger.w("FlxGplay", "GoogleLoginFragmentActivity.onCreateDialog default:fell through dialog switch");
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private GoogleApiClient mGoogleApiClient;
	// True if another connect attempt is in progress to help us manage the
	// flow of intents.
	private boolean mIntentInProgress;
	private int googlePlusAction;
	private boolean retryTokenFetch;

	/**
	 * what == 1 means the permission was granted and connects; any other value shows the
	 * permission dialog.
	 */
	private Handler mPermissionCallback = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				mGoogleApiClient.connect();
			} else {
				showPermissionDialog();
			}
			return true;
		}
	});
	private PermissionHelper mPermissionHelper;

	// On recoverable error, start the activity
	private final Handler recoveryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UserRecoverableAuthException exception = (UserRecoverableAuthException) msg.obj;
			// Present the dialog allowing user to confirm
			Logger.d("FlxGplay", "GoogleLoginFragmentActivity.recoveryHandler.handleMessage mIntentInProgress: " + mIntentInProgress);
			if (!mIntentInProgress) {
				mIntentInProgress = true;
				startActivityForResult(exception.getIntent(), REQUEST_SIGN_IN);
			}
		}
	};

	private final DaoHandler daoHandler = new DaoHandler() {
		@Override
		public void handleMessage(Message msg) {
			if (isMsgSuccess()) {
				Logger.d("FlxGplay", "GoogleLoginFragmentActivity.DaoHandler.handleMessage success");
				components().loginStateTracker().onAction(LoginStateTracker.LoginAction.GGL_LOGIN_SUCCESS, GoogleLoginFragmentActivity.this);
				showDialog(MSG_SUCCESS);
			} else if ((retryTokenFetch) && (getException().getType() == DaoException.Type.USER_ACCT)) {
				Logger.w("FlxGplay", "GoogleLoginFragmentActivity.DaoHandler.handleMessage retry");
				retryTokenFetch = false;
				getGoogleToken();
			} else {
				Logger.w("FlxGplay", "GoogleLoginFragmentActivity.DaoHandler.handleMessage error");
				showDialog(MSG_ERROR);
			}
		}
	};

	/**
	 * Shares 0 with MSG_SUCCESS and LOGIN without conflict, since those ids are used in different
	 * places.
	 */
	private static final int REQUEST_SIGN_IN = 0;
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_CANCELED = 1;
	private static final int MSG_ERROR = 2;
	/**
	 * Action values expected in EXTRA_GOOGLE_LOGIN.
	 */
	private static final int LOGIN = 0;
	private static final int LOGOUT = 1;
	private static final int LOGOUT_AND_DISCONNECT = 2;
}
