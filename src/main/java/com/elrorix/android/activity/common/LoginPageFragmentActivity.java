/*
 * Hosts the login screen, sets its toolbar as the action bar with an up button, and closes itself
 * with RESULT_OK when a sign-in or registration started with request code 123 reports success.
 */
package com.elrorix.android.activity.common;


import net.elrorix.android.R;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.elrorix.android.analytics.LoginStateTracker;
import com.elrorix.android.utils.Logger;

/**
 * Activity that hosts the LoginPageFragment
 */
public class LoginPageFragmentActivity extends DecoratedActionBarFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_page_fragment_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.login_page_toolbar);
        toolbar.setTitle(R.string.sign_in);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.sign_in);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a login attempt each time the activity comes to the foreground, including after
        // a return from a started sign-in activity.
        components().loginStateTracker().onAction(LoginStateTracker.LoginAction.FLX_LOGIN_ATTEMPT, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("FlxMain", "LoginPageFragmentActivity requestCode:" + requestCode + " resultCode:" + resultCode);
        // Check for successful logins, let the parent know as well; could be facebook, google or regular login
        if (resultCode == RESULT_OK && requestCode == 123) {
            setResult(RESULT_OK);
            finish();
        }
    }

    // OPTIONS MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with no items added, so the menu is allowed but empty. The up button is
        // handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes the screen without calling setResult.
                finish();
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    protected boolean isSlidingMenuEnabled() {
        return false;
    }

}
