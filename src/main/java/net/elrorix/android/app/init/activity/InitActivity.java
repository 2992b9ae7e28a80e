/*
 * Acts as the start-up screen: it shows InitFragment, optionally runs app-wide initialization,
 * syncs the clock against an NTP host on every resume, and then routes the user elsewhere. In
 * onStart a non-empty "deep_link" extra is opened as an ACTION_VIEW intent and the screen closes.
 * Otherwise a 2000 ms delayed task on the shared handler opens HomeActivity when a city is saved,
 * or the location onboarding when none is. onStop clears that handler, so the route is taken only
 * if the screen stays started for the whole delay. Request code 1300 ties onActivityResult to the
 * city pickers and repeats the CityActivity prompt until it returns RESULT_OK.
 */
package net.elrorix.android.app.init.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.instacart.library.truetime.TrueTime;

import java.io.IOException;

import lat.fandango.framework.app.common.view.activity.FandangoActivity;

import net.elrorix.android.R;
import net.elrorix.android.app.home.activity.HomeActivity;
import net.elrorix.android.app.onboarding.activities.OnboardingLocationActivity;
import net.elrorix.android.app.settings.activities.CityActivity;

import unnamed.ActivityStyler;
import unnamed.AppInitializer;
import unnamed.CityLocation;
import unnamed.DeepLinkChecker;
import unnamed.DialogBuilder;
import unnamed.DialogHelper;
import unnamed.InitActionListener;
import unnamed.InitActionListenerImpl;
import unnamed.InitFragment;
import unnamed.Injection;
import unnamed.Logger;
import unnamed.UserPreferencesDAO;
import unnamed.UserPreferencesProvider;
import unnamed.InitFragment.InitFragmentListener;

public class InitActivity extends FandangoActivity implements InitFragmentListener
{

    public static final String URL_SCHEME = DeepLinkChecker.getUrlScheme();

    /**
     * Created by getActionListener together with the listener, so it is non-null once onCreate has
     * called getActionListener.
     */
    public InitFragment initFragment;
    public InitActionListener mInitActionListener;

    public UserPreferencesDAO userPreferencesDAO;

    /**
     * Holds only the delayed routing task; onStop removes everything posted to it.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        ActivityStyler.apply(this, false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_init);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Must run before the transaction below: getActionListener is what creates initFragment,
        // so without it replace would receive a null fragment.
        mInitActionListener = getActionListener();

        // replace, not add: a restored copy (which has no listener) gives way to initFragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.contentLayout,initFragment);
        transaction.commit();

        // Assigned before tryToOpenChooseCity in onStart and the initialization check below,
        // because both read it.
        userPreferencesDAO = UserPreferencesProvider.getInstance().getUserPreferencesDAO(this);

        // When the stored preference disables it, AppInitializer is skipped, and the routing in
        // onStart still happens.
        if (userPreferencesDAO.isInitializationEnabled()) {
            AppInitializer.AppInitializerHolder.initialize(getApplicationContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task starts on every resume, so each return to this screen repeats the sync; an
        // IOException from the NTP request is only printed.
        new TimeSyncTask().execute();
    }

    // Synchronizes the clock against an NTP host in the background
    public class TimeSyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            try {
                TrueTime.build().withNtpHost("time.apple.com").withLoggingEnabled(true).initialize();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * The city is read when the delay fires, not when it is scheduled, so a city saved during the
     * 2 seconds is seen.
     */
    private void tryToOpenChooseCity(){
        // The no-argument Handler binds to the creating thread's looper. Since it is created with
        // the activity, that is the main thread.
        handler.postDelayed(() -> {
            // A null selected city means none has been chosen yet; a non-null one goes straight to
            // HomeActivity.
            if(userPreferencesDAO.getSelectedCity() != null)
                runOnUiThread(() -> {
                    openHomeActivity();
                    finish();
                });
            else
                runOnUiThread(() -> {
                    // Request code 1300 matches the check in onActivityResult.
                    startActivityForResult(new Intent(this, OnboardingLocationActivity.class), 1300);
                    finish();
                });
        }, 2000L);
    }

    /**
     * Checks for existence of deep link intent, creates an intent for the
     * link and starts it.
     */
    @Override
    public void onStart() {
        super.onStart();

        //checks for existence of deep link
        if(getIntent().getExtras() != null){
            String deepLinkUrl = getIntent().getStringExtra("deep_link");
            // Only a non-empty string counts; a null or "" extra falls through to the normal
            // delayed routing.
            if (!TextUtils.isEmpty(deepLinkUrl)) {
                Logger.debug("handleDeepLink url %s", deepLinkUrl);
                try {
                    Intent deepLinkIntent =
                            new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl));
                    this.startActivity(deepLinkIntent);
                    // finish and return skip tryToOpenChooseCity, so no delayed route competes
                    // with the deep link.
                    finish();
                    return;
                } catch (Exception e) {
                    // If starting the link throws, for example when no activity handles the URI,
                    // the exception is reported and the normal routing below still runs.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        tryToOpenChooseCity();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A null token removes every pending callback, so the route cannot fire while stopped;
        // onStart schedules a fresh one when the screen returns.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void confirmLocation(CityLocation cityLocation) {
        // Shows a yes/no dialog titled with the app name, with the city's name formatted into the
        // message.
        DialogBuilder.with( this ).show(getString(R.string.appName), getString(R.string.msg_location_confirmation,cityLocation.getName()), getString(R.string.txt_yes),
                getString(R.string.txt_no), new DialogHelper.DialogListener() {

                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onPositiveClick() {
                    }
                });
    }

    public InitActionListener getActionListener()
    {
        // Builds the listener and its InitFragment as a pair; once set, later calls return the
        // same listener and leave initFragment unchanged.
        if(mInitActionListener == null)
        {
            initFragment = new InitFragment();
            // The listener gets this activity, the new fragment and the init repository supplied
            // by Injection.
            mInitActionListener = new InitActionListenerImpl(this,initFragment, Injection.provideInitRepository());
        }
        return mInitActionListener;
    }

    public void openHomeActivity()
    {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1300 is handled; CityActivity reports RESULT_OK when the city changed
        // and RESULT_CANCELED otherwise, and a back press also yields RESULT_CANCELED.
        if(requestCode == 1300){
            if(resultCode == Activity.RESULT_OK){
                openHomeActivity();
                finish();
            }
            else{
                // Any non-OK result shows a reminder and reopens CityActivity with the same code,
                // so the loop continues until a city is picked.
                Toast.makeText(this,getString(R.string.change_location_should_select_city), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this,CityActivity.class);
                startActivityForResult(intent, 1300);
            }
        }
    }
}
