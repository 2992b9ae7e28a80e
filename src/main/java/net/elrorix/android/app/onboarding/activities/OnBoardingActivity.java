/*
 * Runs the onboarding screen, choosing from the "onboarding_type" extra between the step fragment,
 * which is driven by a lazily built presenter, and the skip fragment. Callbacks from the fragments
 * and the presenter walk the user through locating (by GPS or by a city picked in CityActivity)
 * and logging in (through LoginActivity). Results come back in onActivityResult, keyed by the
 * request constants. The flags, auth type and highest step are gathered in fields and sent to
 * analytics before the screen leaves. The path through finishOnBoardingAction reaches HomeActivity
 * only once preferences hold a city with an id; until then it reopens the city picker.
 */
package net.elrorix.android.app.onboarding.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.facebook.CallbackManager;

import java.util.Arrays;
import java.util.List;

import lat.fandango.framework.app.common.ConstantRequestImpl;
import lat.fandango.framework.app.common.view.activity.FandangoActivity;

import net.elrorix.android.R;
import net.elrorix.android.app.home.activity.HomeActivity;
import net.elrorix.android.app.settings.activities.CityActivity;
import net.elrorix.android.user.login.activities.LoginActivity;

import unnamed.AuthFlow;
import unnamed.AuthResult;
import unnamed.AuthType;
import unnamed.LocationPermissions;
import unnamed.OnBoardingDependencies;
import unnamed.OnBoardingFragment;
import unnamed.OnBoardingPresenter;
import unnamed.OnBoardingPresenterImpl;
import unnamed.OnBoardingSkipFragment;
import unnamed.OnBoardingStep;
import unnamed.OnboardingAnalytics;
import unnamed.UserPreferencesDAO;
import unnamed.UserPreferencesProvider;
import unnamed.ActivityStyler;

public class OnBoardingActivity extends FandangoActivity implements OnBoardingFragment.OnBoardingFragmentListener,
        OnBoardingSkipFragment.OnBoardingSkipListener, OnBoardingStep.OnBoardingStepListener, AuthFlow.AuthCallback {

    public static final List<String> PERMISSIONS = Arrays.asList("email", "public_profile");
    /**
     * Request codes for activities started from here. Any result whose code matches none of them
     * is passed to the Facebook callbackManager in onActivityResult.
     */
    private static final int TRADITIONAL_LOGIN_REQUEST = 1000;
    private static final int LOCATION_GLOBAL_REQUEST = 1100;
    private static final int LOCATION_SAVED_REQUEST = 1200;
    private static final int SELECT_CITY_REQUEST = 1300;

    public UserPreferencesDAO userPreferencesDAO;
    public OnBoardingPresenter onBoardingPresenter;
    public OnBoardingFragment onBoardingFragment;
    /**
     * Is -1 when the extra is absent. Any value other than 0 or 1 leaves the content layout
     * without a fragment.
     */
    public int mOnBoardingType;
    public int maxOnboardingStep = 0;
    public boolean didAuth = false;
    public boolean didLocate = false;
    public boolean didSkip = false;
    public AuthType onboardingAuthType = null;
    /**
     * Holds the last locate code, 30 or 20, so that onRequestPermissionsResult can retry locateMe
     * with the same code once permission is granted.
     */
    public int locateRequestCode;

    public CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        ActivityStyler.apply(this, false);
        setContentView(R.layout.activity_on_boarding);

        // Must be created before any result arrives, because unmatched request codes are forwarded
        // to it.
        callbackManager = CallbackManager.Factory.create();

        mOnBoardingType = getIntent().getIntExtra("onboarding_type", -1);

        // getOnBoardingPresenter has to run first because it is what creates onBoardingFragment;
        // adding the fragment before that would add null.
        if (mOnBoardingType == 0) {
            onBoardingPresenter = getOnBoardingPresenter();
            getSupportFragmentManager().beginTransaction().add(R.id.contentLayout, onBoardingFragment).commit();

        } else if (mOnBoardingType == 1){
            OnBoardingSkipFragment onBoardingSkipFragment = new OnBoardingSkipFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.contentLayout, onBoardingSkipFragment).commit();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelling the city picker shows a toast and reopens it with the same code, so this
        // branch repeats until the user chooses a city.
        if (requestCode == SELECT_CITY_REQUEST){

            if (resultCode == RESULT_OK){
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(this, getString(R.string.change_location_should_select_city), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, CityActivity.class);
                startActivityForResult(intent, SELECT_CITY_REQUEST);
            }

        }
        else if (requestCode == LOCATION_GLOBAL_REQUEST){
            if(resultCode == RESULT_OK){
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, TRADITIONAL_LOGIN_REQUEST);
            } else {
                Toast.makeText(this, getString(R.string.change_location_should_select_city), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, CityActivity.class);
                startActivityForResult(intent, LOCATION_GLOBAL_REQUEST);
            }

        } else if (requestCode == LOCATION_SAVED_REQUEST) {
            if(resultCode == RESULT_OK){
                getOnBoardingPresenter().useSavedLocation();
            } else {
                Toast.makeText(this, getString(R.string.txt_should_select_city), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, CityActivity.class);
                startActivityForResult(intent, LOCATION_SAVED_REQUEST);
            }

        } else if (requestCode == TRADITIONAL_LOGIN_REQUEST) {

            // Only a successful login acts; a cancelled login leaves the user on the onboarding
            // screen. onAuthComplete does not read its argument, so passing null is harmless
            // there.
            if(resultCode == RESULT_OK) {
                didAuth = true;
                onboardingAuthType = AuthType.TRADITIONAL;
                onAuthComplete(null);
            }

        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Ignores requestCode and grantResults and checks the current permission state instead. A
        // denial therefore does nothing, while a grant retries the locate that was pending, using
        // the stored code.
        if (LocationPermissions.wasGranted(this)) {
            locateMe(locateRequestCode);
        }

    }

    //  FRAGMENT LISTENER METHODS

    /**
     * Request location (GPS) permission
     */
    @Override
    public void requestLocationPermission() {
        LocationPermissions.requestPermission(this);
    }

    /**
     * Invoked when user taps the Locate Me button
     */
    @Override
    public void onLocateMeClicked() {
        // The value 30 is the code that onStepResult treats as a completed Locate Me. Without
        // permission nothing starts here; the stored code lets the permission callback resume the
        // locate.
        final int requestCode = 30; // request code for Locate Me button
        locateRequestCode = requestCode;
        if (LocationPermissions.isGranted(this)) {
            locateMe(requestCode);
        }
    }

    /**
     * Invoked to continue with the saved location
     */
    @Override
    public void onUseSavedLocation() {
        getOnBoardingPresenter().useSavedLocation();
    }

    /**
     * Invoked when user chooses to continue with login
     */
    @Override
    public void onContinueWithLogin() {
        userPreferencesDAO = UserPreferencesProvider.getInstance().getUserPreferencesDAO(this);

        // Same test as in finishOnBoardingAction: a missing city or a city without an id means
        // locate first, with code 20. When the presenter later reports step 20, this method runs
        // again, and if a city is stored by then it opens LoginActivity.
        if (userPreferencesDAO.getLocation().getCity() == null || userPreferencesDAO.getLocation().getCity().getId() == null){
            final int requestCode = 20;
            locateRequestCode = requestCode;
            if (LocationPermissions.isGranted(this)) {
                locateMe(requestCode);
            }
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, TRADITIONAL_LOGIN_REQUEST);
        }

    }

    /**
     * Invoked when the OnBoarding process is completed
     */
    @Override
    public void onBoardingFinished() {
        sendOnboardingEvent();
        finishOnBoardingAction();
    }

    /**
     * Goes straight to HomeActivity without the saved-city check that finishOnBoardingAction
     * makes.
     */
    public void onAuthComplete(AuthResult authResult) {
        sendOnboardingEvent();
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /*-- END FRAGMENT LISTENER METHODS --*/

    @Override
    public void onSkipChanged(boolean skipChecked) {
        // Callback from the skip fragment. The skip flag is set before the event is sent so that
        // analytics records it.
        didSkip = skipChecked;
        sendOnboardingEvent();
        finishOnBoardingAction();
    }

    @Override
    public void onStepResult(int code){
        // Only code 30 sets didLocate; codes 10 and 20 take other paths, and any other code is
        // ignored.
        if(code == 30){ // code 30 == "Locate Me" button tapped
            didLocate = true;
            getOnBoardingPresenter().onLocationSet();

        } else if (code == 10){ // code 10 == use saved location
            getOnBoardingPresenter().useSavedLocation();

        } else if (code == 20){ // code 20 == continue with login
            onContinueWithLogin();
        }

    }

    @Override
    public void onLocationError(String errorMsg, int code){

        // Codes 10 and 20 open the city picker with the request code that routes its result back
        // to the matching branch of onActivityResult. Any other code only shows the message, which
        // is shown in every case.
        switch (code){
            case 10: // code 10 == saved location request, open city picker
                Intent intentUseSavedLocation = new Intent(this, CityActivity.class);
                startActivityForResult(intentUseSavedLocation, LOCATION_SAVED_REQUEST);
                break;
            case 20: // code 20 == continue with login request, open city picker
                Intent intentContinueWithLogin = new Intent(this, CityActivity.class);
                startActivityForResult(intentContinueWithLogin, LOCATION_GLOBAL_REQUEST);
                break;
            default:
                break;
        }

        showMessage(errorMsg);
    }

    @Override
    public void onMaxStepChanged(int currentMaxStep, int newMaxStep) {
        // currentMaxStep is ignored, so the field keeps whatever value was reported last.
        maxOnboardingStep = newMaxStep;
    }

    public OnBoardingPresenter getOnBoardingPresenter(){
        // Builds the fragment and the presenter together, so the presenter is always wired to the
        // fragment held in onBoardingFragment.
        if (onBoardingPresenter == null){

            onBoardingFragment = new OnBoardingFragment();
            onBoardingPresenter = new OnBoardingPresenterImpl(this, OnBoardingDependencies.getStepListeners(),
                    onBoardingFragment, OnBoardingDependencies.getUserService(this, new ConstantRequestImpl()));
        }

        return onBoardingPresenter;
    }

    private void locateMe(int requestCode) {
        // A fresh ConstantRequestImpl supplies the constants on each call. The request code
        // travels with the locate and comes back through onStepResult or onLocationError.
        getOnBoardingPresenter().locate(new ConstantRequestImpl().getConstants(), requestCode);
    }

    private void finishOnBoardingAction(){
        userPreferencesDAO = UserPreferencesProvider.getInstance().getUserPreferencesDAO(this);

        // For example, a stored city whose id is null still opens the picker, and the result is
        // handled under SELECT_CITY_REQUEST.
        if(userPreferencesDAO.getLocation().getCity() == null || userPreferencesDAO.getLocation().getCity().getId() == null) {
            Intent intent = new Intent(this, CityActivity.class);
            startActivityForResult(intent, SELECT_CITY_REQUEST);
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }

    }

    private void sendOnboardingEvent() {
        // Sends the field values as they stand at the moment of the call, which is why callers set
        // flags such as didSkip or didAuth before calling it.
        OnboardingAnalytics.INSTANCE.track(didLocate, didAuth, onboardingAuthType, maxOnboardingStep, didSkip);
    }

    private void showMessage(String message) {
        // Uses the application context, so the toast is not bound to this activity.
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

}
