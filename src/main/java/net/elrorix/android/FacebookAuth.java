/*
 * Connects the user's Facebook account, then loads and records the matching Elrorix user. onCreate
 * runs the terms of service step, or skips it when the terms were already accepted, and
 * tosDialogListener starts Facebook authorization with a LoginDialogListener. onActivityResult
 * hands the sign-on result back to the shared Facebook object. On success LoginDialogListener
 * requests the "me" profile, and FbLoginRequestListener reads its id, fetches the user and posts
 * to one of three Handlers, which show the matching dialog on the main thread.
 */
package net.elrorix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.actionbarsherlock.view.Menu;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.FlxFbTrackingHelper;
import com.facebook.android.SessionEvents;
import com.facebook.android.Util;
import com.elrorix.android.activity.common.DecoratedSherlockActivity;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.msk.MskController;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.view.DialogBuilder;

import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs Facebook login once terms of service are accepted, then loads the Elrorix user. It always
 * finishes with RESULT_OK on success, or RESULT_CANCELED on back, any error, denial or cancel.
 */
public class FacebookAuth extends DecoratedSherlockActivity {

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog. Each one maps to one
     * outcome of the login flow.
     */
    private static final int DIALOGKEY_FB_CANCELED = 8;
    private static final int DIALOGKEY_FB_CONNECTED = 1;
    private static final int DIALOGKEY_FB_DENIED = 7;
    private static final int DIALOGKEY_FB_ERROR = 3;
    private static final int DIALOGKEY_FB_FUBAR = 6;
    /**
     * Intent extra naming a boolean. When false, a successful login finishes at once with
     * RESULT_OK instead of showing the connected dialog.
     */
    public static final String KEY_SHOW_CONNECTED_DIALOG = "KEY_SHOW_CONNECTED_DIALOG";
    public static final int REQUESTCODE_CONNECT = 123;
    /**
     * Scopes requested in normal builds. On the Google TV codepath only GTV_PERMISSIONS,
     * "offline_access", is requested.
     */
    private static final String[] PERMISSIONS = new String[] {
            "publish_actions", "email", "offline_access" };
    private static final String[] GTV_PERMISSIONS = new String[] {"offline_access" };

    /**
     * Set in FbLoginRequestListener before the connected message is posted. The connected dialog
     * reads its firstName, so that dialog can only be built after the fetch.
     */
    private User mUser;
    /**
     * Read from the "MskEntryActivity.REQUEST_CODE" extra and 0 when absent. Login attempt and
     * success are also tracked in MskController only when it accepts this code.
     */
    private int requestCode;

    private boolean showConnectedDialog = true;
    /**
     * Used both by the terms dialog and by onCreate. The positive path records acceptance, so
     * later launches skip the dialog, and then it starts Facebook authorization.
     */
    private final DialogBuilder.DialogListener tosDialogListener = new DialogBuilder.DialogListener() {
        public void onPositiveButtonClick(int which) {
            ElrorixApplication.setTosAccepted(true);
            Logger.d("FlxMain",
                    "FacebookAuth.onCreate fb authorize");
            FlxFbTrackingHelper.trackLoginAttempt();
            ElrorixApplication.sFacebook.authorize(FacebookAuth.this,
                    Properties.instance().isGoogleTvCodepath() ?
                            GTV_PERMISSIONS :
                                PERMISSIONS, new LoginDialogListener());
        }

        // The neutral button does nothing and leaves the activity open.
        public void onNeutralButtonClick(int which) {
        };

        // Declining finishes without calling setResult, so the caller gets Android's default
        // RESULT_CANCELED.
        public void onNegativeButtonClick(int which) {
            finish();
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // Missing keys keep the defaults: the connected dialog stays on and requestCode stays
            // 0.
            showConnectedDialog = extras.getBoolean(KEY_SHOW_CONNECTED_DIALOG,
                    showConnectedDialog);
            requestCode = extras.getInt("MskEntryActivity.REQUEST_CODE");
        }
        this.setContentView(R.layout.blank_gray_page);
        
        this.createActionBar();
        this.setActionBarTitle(R.string.connect_header);
        
        // When the terms were accepted earlier, the listener is called directly, so authorization
        // starts without the dialog. The 0 argument is not read by that method.
        if (ElrorixApplication.hasAcceptedTos()) {
            tosDialogListener.onPositiveButtonClick(0);
        } else {
            DialogBuilder.showTermsOfService(this, tosDialogListener);
        }
        // This tracking runs after authorization has already been started above.
        if (MskController.isRequestCodeValid(requestCode)) {
            MskController.instance().trackFbLoginAttempt();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("FlxMain", "FacebookAuth.onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("FlxMain", "FacebookAuth.onPause");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back is handled here rather than by the superclass, so the caller gets RESULT_CANCELED
        // before the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.d("FlxMain",
                "FacebookAuth.onConfigurationChanged");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("FlxMain",
                "FacebookAuth.onActivityResult authorizeCallback"
                + " requestCode:" + requestCode);
        // Facebook single sign-on returns through this activity's result, and authorizeCallback
        // passes it on to the listener given to authorize. The session check that follows only
        // logs.
        ElrorixApplication.sFacebook.authorizeCallback(requestCode, resultCode,
                data);
        if (ElrorixApplication.sFacebook.isSessionValid()) {
            Logger.d("FlxMain",
                    "FacebookAuth.onActivityResult session valid");
        } else {
            Logger.w("FlxMain",
                    "FacebookAuth.onActivityResult session not valid");
        }
    }

    /**
     * Receives the outcome of authorize. Only onComplete continues the flow; each failure reports
     * to SessionEvents and shows a dialog whose OK button cancels.
     */
    private final class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
            SessionEvents.onLoginSuccess();
            Facebook fb = ElrorixApplication.sFacebook;
            Logger.sd("FlxMain",
                    "FacebookAuth.LoginDialogListener.onComplete");
            AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(fb);
            // The profile request runs asynchronously, and FbLoginRequestListener receives the
            // reply.
            asyncRunner.request("me", new FbLoginRequestListener());
        }

        public void onFacebookError(FacebookError error) {
            SessionEvents.onLoginError(error.getMessage());
            Logger.d(
                    "FlxMain",
                    "FacebookAuth.LoginDialogListener.onFacebookError"
                    + " code:" + error.getErrorCode()
                    + " type:" + error.getErrorType()
                    + " message:" + error.getMessage());
            // Only the exact message "user_denied" counts as a denial. Any other Facebook error
            // gets the DIALOGKEY_FB_FUBAR dialog.
            if (error.getMessage().contentEquals("user_denied")) {
                showDialog(DIALOGKEY_FB_DENIED);
            } else {
                showDialog(DIALOGKEY_FB_FUBAR);
            }
        }

        public void onError(DialogError error) {
            SessionEvents.onLoginError(error.getMessage());
            Logger.d("FlxMain",
                    "FacebookAuth.LoginDialogListener.onError");
            showDialog(DIALOGKEY_FB_FUBAR);
        }

        public void onCancel() {
            SessionEvents.onLoginError("Action Canceled");
            Logger.d("FlxMain",
                    "FacebookAuth.LoginDialogListener.onCancel");
            showDialog(DIALOGKEY_FB_CANCELED);
        }
    }

    /**
     * Handles the reply to the "me" request. AsyncFacebookRunner calls it off the main thread, so
     * its outcome reaches the UI only through the three Handlers below, which were created with
     * the activity on the main thread.
     */
    public class FbLoginRequestListener extends BaseRequestListener {
        public void onComplete(final String response, final Object state) {
            JSONObject jsonProfile;
            try {
                Logger.d("FlxMain",
                        "FacebookAuth.FbLoginRequestListener Response: "
                                + response.toString());
                // A malformed reply or a missing "id" throws JSONException and leads to the error
                // dialog. A FacebookError leads to the DIALOGKEY_FB_FUBAR dialog instead.
                jsonProfile = Util.parseJson(response);

                String fbId = jsonProfile.getString("id");
                // The Facebook id is registered first; the second onFbLogin below records the
                // Elrorix display name and id.
                AccountManager.instance().onFbLogin(fbId);
                // Fetch the Elrorix user synchronously once the Facebook login is known
                ProfileDao.resetUser();
                mUser = ProfileDao.fetchUser();
                // If fetchUser returns null, the property read throws and the last catch shows the
                // error dialog.
                AccountManager.instance().onFbLogin(
                        mUser.getProperty("displayName"), mUser.id);
                // Sent only after both onFbLogin calls, so mUser is set by the time the connected
                // dialog is built.
                mFacebookConnectedDialogHandler.sendEmptyMessage(0);
            } catch (JSONException e) {
                // Shows the error dialog, which finishes the activity as canceled.
                Logger.w("FlxMain", "JSON Error in response");
                mFacebookErrorDialogHandler.sendEmptyMessage(0);
            } catch (FacebookError e) {
                Logger.w("FlxMain",
                        "Facebook Error: " + e.getMessage());
                mFacebookFubarDialogHandler.sendEmptyMessage(0);
            } catch (Exception e) {
                Logger.w("FlxMain",
                        "Exception Facebook Error: " + e.getMessage());
                // Any other exception, including a failure from the account or profile calls, also
                // ends in the error dialog.
                mFacebookErrorDialogHandler.sendEmptyMessage(0);
            }
        }

    }

    /**
     * Runs on the main thread once the user is loaded. The login success is tracked even if the
     * activity is already finishing. The MskController tracking and any dialog or result happen
     * only when it is not.
     */
    private Handler mFacebookConnectedDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.d("FlxMain",
                    "FacebookAuth.mElrorixConnectedHandler fb login success");
            FlxFbTrackingHelper.trackLoginSuccess();
            // Skips the dialog and the result when the user has already left, for example by
            // pressing back while the profile was loading.
            if (!isFinishing()) {
                if (MskController.isRequestCodeValid(requestCode)) {
                    MskController.instance().trackFbLoginSuccess();
                }
                if (showConnectedDialog) {
                    showDialog(DIALOGKEY_FB_CONNECTED);
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    };

    /**
     * Shows DIALOGKEY_FB_ERROR on the main thread unless the activity is already finishing.
     */
    private Handler mFacebookErrorDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.d("FlxMain", "FacebookAuth  DIALOGKEY_FB_ERROR");
            if (!isFinishing()) {
                showDialog(DIALOGKEY_FB_ERROR);
            }
        }
    };
    /**
     * Shows DIALOGKEY_FB_FUBAR in the same way, for a FacebookError in the profile reply.
     */
    private Handler mFacebookFubarDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.d("FlxMain", "FacebookAuth  DIALOGKEY_FB_FUBAR");
            if (!isFinishing()) {
                showDialog(DIALOGKEY_FB_FUBAR);
            }
        }
    };

    /**
     * Android builds each managed dialog on its first showDialog for that id. All of these dialogs
     * are non-cancelable, so the OK button is the only way out, and every OK sets a result before
     * finishing.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        AlertDialog dialog = null;
        switch (dialogId) {
        case DIALOGKEY_FB_CONNECTED:
            // The title is logged_in_as formatted with mUser.firstName, so this case depends on
            // mUser having been set.
            dialog = new AlertDialog.Builder(FacebookAuth.this)
            .setIcon(null)
            .setMessage(
                    getResources().getString(
                            R.string.label_fbsso_connected_dialog_message))
                    .setTitle(
                            String.format(
                                    getResources().getString(
                                            R.string.logged_in_as),
                                            mUser.firstName))
                                            .setCancelable(false)
                                            .setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton) {
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            }).create();
            break;
        case DIALOGKEY_FB_ERROR:
            dialog = new AlertDialog.Builder(FacebookAuth.this)
            .setIcon(null)
            .setMessage(
                    getResources().getString(
                            R.string.label_fbsso_error_dialog_message))
                    .setTitle(
                            getResources().getString(
                                    R.string.label_fbsso_error_dialog_title))
                                    .setCancelable(false)
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                            setResult(RESULT_CANCELED);
                                            finish();
                                        }
                                    }).create();
            break;
        case DIALOGKEY_FB_DENIED:
            dialog = new AlertDialog.Builder(FacebookAuth.this)
            .setIcon(null)
            .setMessage(
                    getResources().getString(
                            R.string.label_fbsso_denied_dialog_message))
                    .setTitle(
                            getResources().getString(
                                    R.string.label_fbsso_denied_dialog_title))
                                    .setCancelable(false)
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                            setResult(RESULT_CANCELED);
                                            finish();
                                        }
                                    }).create();
            break;
        case DIALOGKEY_FB_FUBAR:
            dialog = new AlertDialog.Builder(FacebookAuth.this)
            .setIcon(null)
            .setMessage("We were unable to log you in to Facebook.")
            .setTitle("Connection Error")
            .setCancelable(false)
            .setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }).create();
            break;
        case DIALOGKEY_FB_CANCELED:
            dialog = new AlertDialog.Builder(FacebookAuth.this)
            .setIcon(null)
            .setMessage(
                    getResources().getString(
                            R.string.label_fbsso_canceled_dialog_message))
                            .setTitle("Facebook Canceled")
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            }).create();
            break;

        // An unknown id is logged and null is returned, so no dialog appears.
        default:
            Logger.e("ElrorixCache","onCreateDialog() default:fell through dialog switch");
            break;
        }
        return dialog;
    }
    
	/**
	 * Returns true without adding items, so this activity contributes nothing to the options menu.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
