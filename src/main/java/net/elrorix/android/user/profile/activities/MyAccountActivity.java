/*
 * Account menu screen that hosts MyAccountFragment and turns each menu item the fragment reports
 * into another screen, a web page, a store rating or no action. The fragment hands over an
 * AccountPresenter through setAccountPresenter, and refresh forwards to it, so that hand-over has
 * to happen before refresh is called. The city and login screens are started for a result with
 * request codes 3 and 2. Logout clears the analytics user data, sets RESULT_OK and finishes.
 */
package net.elrorix.android.user.profile.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import lat.fandango.framework.app.common.view.activity.FandangoActivity;
import lat.fandango.framework.app.common.view.activity.SimpleWebViewActivity;

import net.elrorix.android.R;
import net.elrorix.android.app.settings.activities.CityActivity;
import net.elrorix.android.user.login.activities.LoginActivity;

import unnamed.AccountPresenter;
import unnamed.ActivityStyler;
import unnamed.Analytics;
import unnamed.MyAccountFragment;
import unnamed.ProfileMenuItem;
import unnamed.Screen;

public class MyAccountActivity extends FandangoActivity implements MyAccountFragment.MyAccountListener, GoogleApiClient.OnConnectionFailedListener {

    public MyAccountFragment accountFragment;
    /**
     * Declared but never assigned in this class, so it stays null here.
     */
    public GoogleApiClient mPlusClient;
    public AccountPresenter accountPresenter;

    /**
     * Turns a missing target into a false return instead of an ActivityNotFoundException; it
     * returns true once startActivity has returned.
     */
    private boolean MyStartActivity(Intent aIntent) {
        try
        {
            startActivity(aIntent);
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            return false;
        }
    }

    private void initTool() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setTitle(getString(R.string.txt_my_account));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The rate-app event is tracked before openPlayStore runs, so the event is recorded even if
     * opening the store fails.
     */
    private void rankear() {
        Analytics.trackerEvents.trackRateApp();
        openPlayStore();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStyler.apply(this, false);
        setContentView(R.layout.activity_my_account);

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            // A fresh start builds the fragment through its newInstance factory; after recreation
            // the restored instance is fetched instead, so only one fragment is added.
            accountFragment = MyAccountFragment.newInstance();

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.contentLayout, accountFragment);
            transaction.commit();
        } else {
            accountFragment = (MyAccountFragment) fragmentManager.findFragmentById(R.id.contentLayout);
        }

        initTool();
    }

    @Override
    public void onMenuItemSelected(ProfileMenuItem profileMenuItem) {
        // Id 9 and any id not listed do nothing.
        switch (profileMenuItem.getId()) {
            case MyAccountFragment.ITEM_EDIT_PROFILE: {
                startActivity(new Intent(this, EditProfileActivity.class));
                break;
            }
            case MyAccountFragment.ITEM_CITY: {
                // Request code 3 marks the city picker's result and 2 marks the login's; this
                // class does not override onActivityResult, so both go to the superclass.
                startActivityForResult(new Intent(this, CityActivity.class), 3);
                break;
            }
            case MyAccountFragment.ITEM_LOGIN: {
                startActivityForResult(new Intent(this, LoginActivity.class), 2);
                break;
            }
            case MyAccountFragment.ITEM_NOTIFICATIONS: {
                startActivity(new Intent(this, NotificationsActivity.class));
                break;
            }
            case MyAccountFragment.ITEM_HELP: {
                // Help passes the url_help string, the item's own URL and Screen.FAQ; the feedback
                // case below passes null in that last slot.
                SimpleWebViewActivity.start(
                        this,
                        getString(R.string.url_help),
                        profileMenuItem.getUrl(),
                        Screen.FAQ
                );
                break;
            }
            case MyAccountFragment.ITEM_FEEDBACK: {
                SimpleWebViewActivity.start(
                        this,
                        getString(R.string.url_feedback),
                        profileMenuItem.getUrl(),
                        null
                );
                break;
            }
            case MyAccountFragment.ITEM_RATE_APP: {
                rankear();
                break;
            }
            case 9: {
                break;
            }
        }
    }

    @Override
    public void refresh() {
        // accountPresenter is set only by setAccountPresenter; if refresh comes before that call,
        // this dereferences null.
        accountPresenter.refresh();
    }

    @Override
    public void logout() {
        // Each user field is cleared with null and the flag is passed as false before the screen
        // closes.
        Analytics.trackerEvents.setUserData(null, null, null, null, null, null, false, this);
        // RESULT_OK tells the caller that logout happened.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void setAccountPresenter(AccountPresenter accountPresenter) {
        // Called from the fragment side; the activity only keeps the reference for refresh.
        this.accountPresenter = accountPresenter;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onToggle(boolean isChecked) {
    }
}
