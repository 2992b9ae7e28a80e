/*
 * Asks the user how to log in through a choice dialog, then runs the chosen login screen for a
 * result. An optional title from the intent is placed in ObjectHolder under the dialog id before
 * the dialog is shown. Whatever the login screen returns, and also when the user backs out of the
 * dialog, the activity finishes, so it acts only as a launcher.
 */
package com.elrorix.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.elrorix.android.activity.common.DecoratedActivity;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ObjectHolder;
import com.elrorix.android.view.DialogBuilder;

import net.elrorix.android.FacebookAuth;
import net.elrorix.android.ElrorixLoginPage;

public class LoginActivity extends DecoratedActivity {

    private static final int LOGIN_REQUEST = 123;
    private static final int CHOICE_FACEBOOK = 0;
    private static final int CHOICE_FLX_LOGIN = 1;
    private static final int CHOICE_FLX_CREATE = 2;

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("net.elrorix.android.EXTRA_TITLE");
        }
        if (title != null) {
            // Stored only when a title was passed, under the same string key as the dialog id that
            // is shown next.
            ObjectHolder.instance().put(String.valueOf(1000000102), title);
        }
        showDialog(1000000102, new DialogBuilder.DialogListener() {

            /**
             * Launches the chosen login activity
             * */
            @Override
            public void onPositiveButtonClick(int which) {

                // which is the index of the chosen entry, compared against the CHOICE_ constants.
                switch (which) {
                case CHOICE_FACEBOOK:
                    Intent intent = new Intent(LoginActivity.this, FacebookAuth.class);
                    startActivityForResult(intent, LOGIN_REQUEST);
                    break;

                case CHOICE_FLX_LOGIN:
                    Intent flxLoginIntent = new Intent(LoginActivity.this, ElrorixLoginPage.class);
                    startActivityForResult(flxLoginIntent, LOGIN_REQUEST);
                    break;
                // The account-creation choice and any unknown index throw
                // UnsupportedOperationException.
                case CHOICE_FLX_CREATE:
                default:
                    throw new UnsupportedOperationException();
                }
            }

            @Override
            public void onNeutralButtonClick(int which) {
                // The neutral button also closes the activity without launching a login screen.
                finish();
            }

            /**
             * Finishes this activity
             * */
            @Override
            public void onNegativeButtonClick(int which) {

                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every outcome is only logged; the result data is not read.
        if (requestCode == LOGIN_REQUEST) {
            switch (resultCode) {
            case RESULT_OK:
                Logger.d("FlxMain", "LoginActivity.onActivityResult LOGIN_REQUEST RESULT_OK");
                break;
            case RESULT_CANCELED:
                Logger.d("FlxMain", "LoginActivity.onActivityResult LOGIN_REQUEST RESULT_CANCELED");
                break;
            default:
                Logger.d("FlxMain", "LoginActivity.onActivityResult LOGIN_REQUEST " + resultCode);
            }
        } else {
            Logger.w("FlxMain", "LoginActivity.onActivityResult " + requestCode + " " + resultCode);
        }
        // The activity finishes for any request code and any result.
        finish();
    }

}
