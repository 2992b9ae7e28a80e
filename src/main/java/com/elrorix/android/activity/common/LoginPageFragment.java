/*
 * Drives the sign-in screen: a username and password login, buttons that start Facebook and Google
 * sign-in activities, and a link to account registration. A local login goes through loginElrorix,
 * the Terms of Service check, tosDialogListener, then loginElrorixHandler. That handler hands the
 * network calls to ThreadHelper.invokeLater and posts the outcome to loginUserHandler. The two
 * handlers share isLoggingIn so that only one login runs at a time, and success finishes the
 * activity with RESULT_OK. A starttype extra in the activity's intent can start one of the
 * sign-ins as soon as the activity is created.
 */
package com.elrorix.android.activity.common;


import net.elrorix.android.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrorix.android.analytics.LoginStateTracker;
import com.elrorix.android.analytics.StateTracker;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.gp.GooglePlayHelper;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ThreadHelper;
import com.elrorix.android.view.DialogBuilder;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Starter;
import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.User;

/**
 * UI Screen for the login page.
 */
public class LoginPageFragment extends BaseFragment {

    private TextView errorText;
    private ProgressBar throbber;
    private EditText usernameField;
    private EditText passwordField;
    /**
     * True from the start of a login until loginUserHandler has handled its result. While it is
     * true, further login requests are ignored.
     */
    private boolean isLoggingIn;
    /**
     * The group between the sign-in options, hidden when starttype is "elrorix".
     */
    private LinearLayout orGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("FlxMain", "LoginPageFragment.onCreate");
        View view = inflater.inflate(R.layout.login_page, container, false);

        errorText = (TextView) view.findViewById(R.id.login_page_error_message);
        throbber = (ProgressBar) view.findViewById(R.id.login_page_throbber);

        // Screen for Elrorix, Facebook and Google sign-in. The Facebook and Google flows and
        // registration all report back through request code 123.
        usernameField = (EditText) view.findViewById(R.id.login_page_username);
        passwordField = (EditText) view.findViewById(R.id.login_page_password);
        passwordField.setOnEditorActionListener(loginPageEditorAction);
        View loginElrorix = view.findViewById(R.id.login_page_elrorix_login_button);
        loginElrorix.setOnClickListener(loginPageClickListener);
        View loginFacebook = view.findViewById(R.id.login_page_facebook_login_button);
        loginFacebook.setOnClickListener(loginPageClickListener);
        View loginGoogle = view.findViewById(R.id.login_page_google_login_button);
        loginGoogle.setOnClickListener(loginPageClickListener);

        // The Google button appears only when Play services are available, the same check
        // onActivityCreated makes before calling loginGoogle.
        if (GooglePlayHelper.isPlayServicesAvailable(getContext())) {
            loginGoogle.setVisibility(View.VISIBLE);
        } else {
            loginGoogle.setVisibility(View.GONE);
        }

        orGroup = (LinearLayout) view.findViewById(R.id.login_page_or_group);

        TextView elrorixRegister = (TextView) view.findViewById(R.id.login_page_elrorix_register_button);
        elrorixRegister.setOnClickListener(loginPageClickListener);

        TextView tosPrivacyView = (TextView) view.findViewById(R.id.login_page_tos_privacy);
        // The string resource holds HTML, and LinkMovementMethod makes its links tappable.
        tosPrivacyView.setText(Html.fromHtml(getResources().getString(R.string.login_page_tos_privacy)));
        tosPrivacyView.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // The "starttype" extra is removed from the activity's intent, so it acts only once.
            // "elrorix" hides the alternatives, "facebook" and "google" start that login at once,
            // and other values do nothing. Without the extra, a Play services update check runs.
            if (extras != null && extras.containsKey("starttype")) {
                final String startType = extras.getString("starttype");
                intent.removeExtra("starttype");
                if (startType.equals("elrorix")) {
                    // Just hide the OR part of the login framing.
                    orGroup.setVisibility(View.GONE);
                } else if (startType.equals("facebook")) {
                    loginFacebook();
                } else if (startType.equals("google")) {
                    if (GooglePlayHelper.isPlayServicesAvailable(getContext())) {
                        loginGoogle();
                    } else {
                        GooglePlayHelper.checkPlayServicesUpdate(getActivity());
                    }
                }
            } else {
                GooglePlayHelper.checkPlayServicesUpdate(getActivity());
            }
        } else {
            GooglePlayHelper.checkPlayServicesUpdate(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the login state tracker each time this fragment is destroyed.
        components().loginStateTracker().resetState();
    }

    /**
     * Invoked directly with a null message from tosDialogListener, not through the message queue.
     * It therefore runs on the caller's thread and never reads the message. Both fields are
     * trimmed, and empty values are still sent.
     */
    private final Handler loginElrorixHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            String username = usernameField.getText().toString();
            if (username != null) {
                username = username.trim();
            } else {
                username = "";
            }
            String password = passwordField.getText().toString();
            if (password != null) {
                password = password.trim();
            } else {
                password = "";
            }
            if (!isLoggingIn) {
                if (ElrorixApplication.isConnected()) {
                    // Setting the flag before handing off the work blocks a second tap while this
                    // attempt is still running.
                    isLoggingIn = true;
                    final String finalUsername = username;
                    final String finalPassword = password;
                    errorText.setVisibility(View.GONE);
                    throbber.setVisibility(View.VISIBLE);
                    ThreadHelper.invokeLater(new Runnable() {
                        public void run() {
                            Message msg = Message.obtain();
                            try {
                                User user = ProfileDao.loginUser(finalUsername, finalPassword, "FLX");
                                // Success needs a non-null user with a non-empty id. Any other
                                // user, with no exception, leaves msg.obj null, and
                                // loginUserHandler then shows no error.
                                if (user != null && user.id != null && user.id.length() > 0) {
                                    msg.obj = true;
                                }
                                // Runs after every login call that did not throw. A DaoException
                                // here does not replace an earlier success.
                                ProfileDao.fetchUser(getContext(), "LB");
                            } catch (DaoException de) {
                                if (msg.obj == null) {
                                    msg.obj = de;
                                }
                            }
                            // The message is sent in every case, so the throbber is always hidden
                            // and isLoggingIn is always cleared.
                            loginUserHandler.sendMessage(msg);
                        }
                    });
                } else {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("The device has no connection to the Internet. Please verify the settings.");
                    errorText.requestFocus();
                    isLoggingIn = false;
                }
            }
        }
    };

    private final Handler loginUserHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            throbber.setVisibility(View.GONE);
            // Comparing against Boolean true lets a null obj or a DaoException fall through. A
            // null obj matches neither branch.
            if (Boolean.valueOf(true).equals(msg.obj)) {
                // Logged in, update the AccountManager state.
                AccountManager.instance().onFlxLogin();
                components().loginStateTracker().onAction(
                        LoginStateTracker.LoginAction.FLX_LOGIN_SUCCESS,
                        getActivity());
                Activity activity = getActivity();
                if (!isFinishing()) {
                    errorText.setVisibility(View.GONE);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            } else if (msg.obj instanceof DaoException) {
                DaoException de = (DaoException) msg.obj;
                Activity activity = getActivity();
                if (!isFinishing()) {
                    String errorMessage;
                    // Account errors carry a message that is shown as it is. Every other type
                    // falls back to the generic server error string.
                    if (de.getType() == DaoException.Type.USER_ACCT) {
                        errorMessage = de.getMessage();
                    } else {
                        errorMessage = getString(R.string.generic_server_error);
                    }
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(errorMessage);
                    // The result is set to RESULT_CANCELED, but the activity is not finished, so
                    // the user can try again.
                    activity.setResult(Activity.RESULT_CANCELED);
                }
            }
            // Cleared after every result, including the null-obj case, so the next tap can start a
            // new attempt.
            isLoggingIn = false;
        }
    };

    /**
     * Applies proper event to the appropriate View.
     */
    private final TextView.OnEditorActionListener loginPageEditorAction = new TextView.OnEditorActionListener() {
        // Only the GO action on the password field starts a login and reports the action as
        // handled. Anything else returns false and keeps the default handling.
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            boolean result = false;
            switch (textView.getId()) {
                case R.id.login_page_password:
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        loginElrorix();
                        result = true;
                    }
                    break;
                default:
                    break;
            }
            return result;
        }
    };

    /**
     * Applies proper event to the appropriate View.
     */
    private final View.OnClickListener loginPageClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.login_page_elrorix_login_button:
                    loginElrorix();
                    break;
                case R.id.login_page_elrorix_register_button:
                    // The registration attempt is tracked before the registration page opens.
                    components().stateTracker().onAction(StateTracker.Action.ATTEMPT_FLX_REG);
                    Starter.launchFlxHtmlPageForResult(ApiBuilder.registerAccount(), getString(R.string.create_a_elrorix_account), getActivity(), 123);
                    break;
                case R.id.login_page_facebook_login_button:
                    loginFacebook();
                    break;
                case R.id.login_page_google_login_button:
                    loginGoogle();
                    break;
                default:
                    break;
            }
        }
    };

    private void loginFacebook() {
        Intent facebookIntent = new Intent(getActivity(), FacebookLogin.class);
        // Started from the activity rather than the fragment, so the result goes to the activity's
        // onActivityResult.
        getActivity().startActivityForResult(facebookIntent, 123);
    }

    private void loginGoogle() {
        Intent googleIntent = new Intent(getActivity(), GoogleLoginFragmentActivity.class);
        googleIntent.putExtra("EXTRA_GOOGLE_LOGIN", 0);
        getActivity().startActivityForResult(googleIntent, 123);
    }

    /**
     * Initiates a Elrorix login attempt using the values from the respective text entry boxes.
     */
    private void loginElrorix() {
        // Each call records a login attempt, before the Terms of Service check and whether or not
        // the login then goes ahead.
        components().loginStateTracker().onAction(LoginStateTracker.LoginAction.FLX_LOGIN_ATTEMPT, getActivity());
        if (ElrorixApplication.hasAcceptedTos()) {
            // With the terms already accepted, the positive callback is called directly with
            // dialog id 0, and no dialog is shown.
            tosDialogListener.onPositiveButtonClick(0);
        } else {
            // Present the Terms of Service dialog.
            DialogBuilder.showTermsOfService(getActivity(), tosDialogListener);
        }
    }

    /**
     * Click listener for Terms of Service dialog.
     */
    private final DialogBuilder.DialogListener tosDialogListener = new DialogBuilder.DialogListener() {
        // Accepting stores the flag, so later logins skip the dialog, and starts the login at
        // once.
        public void onPositiveButtonClick(int dialogId) {
            ElrorixApplication.setTosAccepted(true);
            loginElrorixHandler.handleMessage(null);
        }

        // Declining does nothing: no login starts and isLoggingIn is left unchanged.
        public void onNegativeButtonClick(int dialogId) {
        }

        public void onNeutralButtonClick(int dialogId) {
        }
    };

}
