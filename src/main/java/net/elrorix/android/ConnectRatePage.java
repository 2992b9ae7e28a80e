/*
 * Offers Facebook, Google and Elrorix sign-in plus an Elrorix registration link, and each option
 * starts a child page with request code 123. When that child page returns RESULT_OK, this page
 * passes RESULT_OK to its own caller and closes. The caller therefore only has to check this
 * page's result.
 */
package net.elrorix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrorix.android.analytics.StateTracker;
import com.elrorix.android.gp.GooglePlayHelper;
import com.elrorix.android.utils.Logger;

import net.elrorix.android.data.ApiBuilder;

/**
 * Prompts the user to log in with an account or to register one.
 */
public class ConnectRatePage extends ElrorixActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedState) {
        Logger.d("FlxMain", "ConnectRatePage.onCreate");
        super.onCreate(savedState);
        setContentView(R.layout.connect_rate_page);
        createActionBar();
        setActionBarTitle(R.string.connect_rate_page_title);

        // Dither the background.
        ScrollView ll = (ScrollView) findViewById(R.id.connect_rate_body_wrap);
        ll.getBackground().setDither(true);

        ImageView fbLogin = (ImageView) findViewById(R.id.connect_rate_fb_login);
        fbLogin.setOnClickListener(this);

        ImageView fxLogin = (ImageView) findViewById(R.id.connect_rate_fx_login);
        fxLogin.setOnClickListener(this);

        ImageView gpLogin = (ImageView) findViewById(R.id.connect_rate_gp_login);
        gpLogin.setOnClickListener(this);
        // The Google option appears only when Play Services are available; otherwise it is set to
        // GONE, so it takes no space and the other options close the gap.
        if (GooglePlayHelper.isPlayServicesAvailable(this)) {
            gpLogin.setVisibility(View.VISIBLE);
        } else {
            gpLogin.setVisibility(View.GONE);
        }

        TextView fxSignup = (TextView) findViewById(R.id.connect_rate_fx_signup);
        fxSignup.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        Logger.d("FlxMain", "ConnectRatePage.onResume");
        super.onResume();
    }

    @Override
    public void onClick(View target) {
        switch (target.getId()) {
            case R.id.connect_rate_fb_login:
                // The string argument picks the login provider. All three login buttons and the
                // sign-up link share request code 123, which onActivityResult checks.
                Starter.launchLoginPageForResult(this, "facebook", 123);
                break;
            case R.id.connect_rate_gp_login:
                Starter.launchLoginPageForResult(this, "google", 123);
                break;
            case R.id.connect_rate_fx_login:
                Starter.launchLoginPageForResult(this, "elrorix", 123);
                break;
            case R.id.connect_rate_fx_signup:
                // Recorded before the registration page opens, so an attempt is counted even if
                // the user abandons it.
                components().stateTracker().onAction(StateTracker.Action.ATTEMPT_FLX_REG);
                Starter.launchFlxHtmlPageForResult(ApiBuilder.registerAccount(), getString(R.string.signup_page_title),
                        this,
                        123);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("FlxMain", "ConnectRatePage requestCode:" + requestCode + " resultCode:" + resultCode);
        // Any other result, such as a cancelled login, leaves this page open so the user can pick
        // another option.
        if (resultCode == RESULT_OK && requestCode == 123) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu show, though no items are added here.
        return true;
    }
}
