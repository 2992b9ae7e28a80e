/*
 * Login screen. The options-menu login item first asks for terms-of-service acceptance if needed,
 * then reads the username and password fields and signs in on a background thread. loginHandler's
 * handleMessage is called directly, not through a message queue; it trims both fields, blocks a
 * second attempt while isLoggingIn is set, and either starts the worker or shows an offline error.
 * The worker posts a Message to loginUserHandler whose obj is Boolean true on success or the
 * DaoException on failure. That handler hides the progress bar, sets the activity result and
 * clears isLoggingIn.
 */
package net.elrorix.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.elrorix.android.activity.common.DecoratedSherlockActivity;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.msk.MskController;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.DialogBuilder;

import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.User;

public class ElrorixLoginPage extends DecoratedSherlockActivity {

    private TextView errorText;
    private ProgressBar throbber;
    /**
     * Set when a worker thread starts and cleared by loginUserHandler, or at once when offline; it
     * blocks overlapping logins.
     */
    private boolean isLoggingIn;
    /**
     * Stays 0 when the intent has no extras, and Bundle.getInt also gives 0 when the key is
     * missing.
     */
    private int requestCode;
    /**
     * Accepting records the choice and runs the login step at once on the calling thread; the
     * negative and neutral buttons leave the page unchanged.
     */
    private final DialogBuilder.DialogListener tosDialogListener = new DialogBuilder.DialogListener() {
        @Override
        public void onPositiveButtonClick(int which) {
            ElrorixApplication.setTosAccepted(true);
            ElrorixLoginPage.this.loginHandler.handleMessage(null);
        };

        @Override
        public void onNegativeButtonClick(int which) {
            // Do nothing
        };

        @Override
        public void onNeutralButtonClick(int which) {
            // Do nothing
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("FlxMain", "ElrorixLoginPage.onCreate");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.requestCode = extras.getInt("MskEntryActivity.REQUEST_CODE");
        }
        this.setContentView(R.layout.elrorix_login);
        createActionBar();
        setActionBarTitle(R.string.login_elrorix);
        errorText = (TextView) findViewById(R.id.elrorixLoginError);
        throbber = (ProgressBar) findViewById(R.id.throbber);

        // The attempt is tracked only for request codes that MskController accepts.
        if (MskController.isRequestCodeValid(requestCode)) {
            MskController.instance().trackFlxLoginAttempt();
        }
    }

    /**
     * When the terms were accepted earlier, the dialog is skipped by calling the positive-button
     * path directly.
     */
    private void login() {
        if (ElrorixApplication.hasAcceptedTos()) {
            tosDialogListener.onPositiveButtonClick(0);
        } else {
            DialogBuilder.showTermsOfService(this, tosDialogListener);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.login_page_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menuLogin:
            login();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    private final Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            EditText usernameEditText = (EditText) findViewById(R.id.usernameField);
            String username = usernameEditText.getText().toString();
            if (username != null) {
                username = username.trim();
            } else {
                username = "";
            }
            EditText passwordEditText = (EditText) findViewById(R.id.passwordField);
            String password = passwordEditText.getText().toString();
            if (password != null) {
                password = password.trim();
            } else {
                password = "";
            }

            // This check comes after the fields are read; a tap during a running login returns
            // here and changes nothing.
            if (isLoggingIn) {
                return;
            }
            if (ElrorixApplication.isConnected()) {
                isLoggingIn = true;
                // clear out error text and show the throbber
                final String fUsername = username;
                final String fPassword = password;
                errorText.setVisibility(View.GONE);
                throbber.setVisibility(View.VISIBLE);
                // Network calls run off the UI thread; the result goes back to loginUserHandler,
                // whose Handler is bound to the thread that built the activity.
                new Thread() {
                    @Override
                    public void run() {
                        Message msg = Message.obtain();
                        try {
                            User user = ProfileDao.loginUser(fUsername, fPassword, "FLX");
                            // Success needs a user with a non-empty id; otherwise obj stays null.
                            if ((user != null) && (user.id != null)
                                    && (user.id.length() > 0)) {
                                msg.obj = true;
                            }
                            // fetchUser runs even when the id check failed; if it throws after a
                            // success, the catch keeps obj as true, so the login still counts.
                            ProfileDao.fetchUser();
                        } catch (DaoException de) {
                            if (msg.obj == null) {
                                msg.obj = de;
                            }
                        }
                        // If nothing threw and the id check failed, obj is null, so
                        // loginUserHandler only hides the progress bar and clears isLoggingIn,
                        // with no error shown.
                        loginUserHandler.sendMessage(msg);
                    }
                }.start();
            } else {
                errorText.setVisibility(View.VISIBLE);
                errorText
                        .setText("The device has no connection to the Internet. Please verify the settings.");
                errorText.invalidate();
                isLoggingIn = false;
            }
        }
    };

    private final Handler loginUserHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            throbber.setVisibility(View.GONE);
            // Boolean.valueOf(true).equals handles a null obj without throwing.
            if (Boolean.valueOf(true).equals(msg.obj)) {
                errorText.setVisibility(View.GONE);
                setResult(Activity.RESULT_OK);
                Trackers.instance().track("/elrorix/login/dialog", "Elrorix - Login");
                if (MskController.isRequestCodeValid(requestCode)) {
                    MskController.instance().trackFlxLoginSuccess();
                }
                ElrorixLoginPage.this.finish();

            } else if (msg.obj instanceof DaoException) {
                DaoException de = (DaoException) msg.obj;
                String errorType;
                // An account error shows the exception's own message; any other DaoException type
                // shows the generic login_error string.
                if (de.getType() == DaoException.Type.USER_ACCT) {
                    errorType = de.getMessage();
                } else {
                    errorType = getString(R.string.login_error);
                }
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(errorType);
                setResult(Activity.RESULT_CANCELED);
            }
            isLoggingIn = false;
        }
    };

}
