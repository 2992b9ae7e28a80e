/*
 * Profile screen that hosts ProfileFragment and sends the fragment's option picks to the
 * edit-profile, payment-method or notifications screen. It also lends a Google API client to the
 * fragment for sign-in. The client is built in onCreate, connected in onStart and disconnected in
 * onStop, so it is connected only while the activity is started. Option 9 stays on this screen and
 * runs sign-in through the fragment. Logout clears the analytics user data, sets RESULT_OK and
 * finishes.
 */
package net.elrorix.android.user.profile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;

import lat.fandango.framework.app.common.view.activity.FandangoActivity;

import net.elrorix.android.R;

import unnamed.ActivityStyler;
import unnamed.Analytics;
import unnamed.ProfileFragment;

public class ProfileActivity extends FandangoActivity implements ProfileFragment.ProfileListener, GoogleApiClient.OnConnectionFailedListener {

    public ProfileFragment profileFragment;
    /**
     * Built in each onCreate before onStart can run; onStart and onStop rely on it being non-null.
     */
    public GoogleApiClient mPlusClient;

    private void initTool() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setTitle(getString(R.string.txt_my_profile));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Positions 6, 7 and 8 map to their screens; 9 and every other value yield this activity. Only
     * the instance's class is used by the caller.
     */
    private Activity optionActivity(int position) {

        Activity activity;

        switch (position) {

            case 6:      // Edit profile
                activity = new EditProfileActivity();
                break;
            case 7:      // Payment methods
                activity = new PaymentMethodActivity();
                break;
            case 8:      // Notifications
                activity = new NotificationsActivity();
                break;
            case 9:      // SignIn
            default:
                activity = this;
        }

        return activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStyler.apply(this, false);
        setContentView(R.layout.activity_profile);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The restored fragment is looked up first, and a new one is added only if none was found.
        // So a recreated activity whose contentLayout holds no ProfileFragment still ends up with
        // one.
        if (savedInstanceState != null) {
            profileFragment = (ProfileFragment) fragmentManager.findFragmentById(R.id.contentLayout);
        }

        if (profileFragment == null) {
            profileFragment = new ProfileFragment();

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.contentLayout, profileFragment);
            transaction.commit();
        }

        // Scopes to request
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("profile"))
                .requestEmail()
                .requestProfile()
                .build();

        // Connection failures go to onConnectionFailed, which ignores them (Play services 15's
        // enableAutoManage takes only a support-library activity; onStart and onStop connect and
        // disconnect the client). The sign-in options add the profile scope, email and basic
        // profile to DEFAULT_SIGN_IN.
        mPlusClient = new GoogleApiClient.Builder(this).addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Plus.API)
                .build();

        initTool();
    }

    @Override
    public void onStart() {
        super.onStart();
        // connect returns at once; the connection completes in the background, and failures go to
        // onConnectionFailed.
        mPlusClient.connect();
    }

    @Override
    public void onStop() {
        // The client is disconnected only if it is connected, and this happens before
        // super.onStop.
        if (mPlusClient.isConnected())
            mPlusClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onProfileOptionSelected(int position) {

        // Sign-in needs the fragment and the client; if no fragment is attached, the pick is
        // dropped.
        if(position == 9) {
            if (profileFragment != null) {
                profileFragment.signIn(mPlusClient);
            }
        } else {
            Activity activity = optionActivity(position);
            // The explicit intent uses the class of the instance that optionActivity returned, for
            // example PaymentMethodActivity for position 7.
            Intent intent = new Intent(this, activity.getClass());
            startActivity(intent);
        }

    }

    @Override
    public void logout() {
        // The analytics user fields are cleared before the result is set, so the caller sees
        // RESULT_OK only after the clearing.
        Analytics.trackerEvents.setUserData(null, null, null, null, null, null, false, this);
        // RESULT_OK tells the caller that logout happened.
        setResult(RESULT_OK);
        finish();
    }

}
