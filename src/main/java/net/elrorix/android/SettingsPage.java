/*
 * Builds the settings screen: it shows which account kind is signed in, the location, the
 * rating-source and trailer-quality choices and the notification switches, and it persists each
 * change the user makes. onCreate only looks up views and attaches click listeners. onResume calls
 * populateDynamicViews, which reads the stored values into the views and only then attaches the
 * switch listeners. One onClick routes taps by view id to login screens, managed dialogs or
 * outside links. onCheckedChanged writes switch changes back to shared preferences or push
 * settings. Handlers fed to the location picker, the geocoder and the profile fetch call back into
 * the same refresh methods, so any async result redraws its part of the page.
 */
package net.elrorix.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.elrorix.android.activity.common.DecoratedActionBarFragmentActivity;
import com.elrorix.android.activity.common.FacebookLogin;
import com.elrorix.android.activity.common.GoogleLoginFragmentActivity;
import com.elrorix.android.data.AccountFacade;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.gp.GooglePlayHelper;
import com.elrorix.android.utils.LocationFacade;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.location.LocationControl;
import com.elrorix.android.utils.rate.AppRater;

import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.User;

/**
 * One activity serves as the listener for every clickable row and every switch, so both callbacks
 * dispatch on the view id, and a new control needs a case in the matching switch statement.
 */
public class SettingsPage extends DecoratedActionBarFragmentActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView versionText;
    private View adminLayout;
    private View facebookLayout;
    private View elrorixLayout;
    private View netflixLogin;
    private View locationLayout;
    private View notifTicketView;
    private TextView facebookBtn;
    private TextView facebookStatus;
    private TextView elrorixBtn;
    private TextView elrorixStatus;
    private TextView locationText;
    private Switch ratingsRtCheck;
    private Switch ratingsElrorixCheck;
    private Switch notifWtsCheck;
    private Switch notifTicketCheck;
    private Switch notifPromoCheck;
    private TextView netflixLoginBtn;
    private TextView netflixLoginMessage;
    private View netflixLoginButton;
    private View qualityLayout;
    private TextView qualitySubtext;
    private View acctSep1;
    private View acctSep2;
    private TextView googlePlusBtn;
    private TextView googlePlusStatus;
    private View googlePlusLayout;
    /**
     * Decides whether the Google row can appear. It is set in onCreate and rechecked in onResume
     * only while false, so once true it stays true for this activity instance, and it is saved to
     * the bundle so a recreated page keeps it.
     */
    private boolean isGplusEnabled;

    /**
     * Any message, whatever its content, rebuilds only the account rows.
     */
    private final Handler socialHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initializeSocialViews();
        }
    };

    /**
     * Handed to the location picker; any message it gets reruns the full refresh, so a newly
     * picked location shows when the picker reports back.
     */
    private final Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            populateDynamicViews();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_page);
        createActionBar();
        // The version shows in the action bar title, which is why the in-layout version text is
        // hidden just below.
        setActionBarTitle("Settings - Version " + ElrorixApplication.getVersionName());

        boolean fromBundleGplus = false;
        // A saved true value keeps the Google row available after recreation even if the
        // availability check below returns false at that moment.
        if (savedInstanceState != null) {
            fromBundleGplus = savedInstanceState.getBoolean(KEY_GPLUS_ENABLED);
            Logger.d("FlxMain", "SettingsPage.onCreate bundle " + fromBundleGplus);
        }
        // Either source is enough, so a page that once found the services keeps the row after
        // recreation.
        isGplusEnabled = GooglePlayHelper.isPlayServicesAvailable(this) || fromBundleGplus;

        versionText = (TextView) findViewById(R.id.version_text);
        versionText.setVisibility(View.GONE);

        versionText = (TextView) findViewById(R.id.version_text);
        versionText.setVisibility(View.GONE);
        // The admin panel is always wired here, but populateDynamicViews shows it only when the
        // admin state is non-zero.
        adminLayout = findViewById(R.id.admin_panel);
        View adminButton = findViewById(R.id.admin_button);
        adminButton.setOnClickListener(this);
        View adminExperimentButton = findViewById(R.id.admin_experiment_button);
        adminExperimentButton.setOnClickListener(this);
        View adminTixProdButton = findViewById(R.id.admin_tix_prod_button);
        adminTixProdButton.setOnClickListener(this);
        View adminTixCommstgButton = findViewById(R.id.admin_commstg_tix_button);
        adminTixCommstgButton.setOnClickListener(this);
        // These two separators are shown only while no account is connected and hidden once one
        // is, in initializeSocialViews.
        acctSep1 = findViewById(R.id.setting_acct_separator_1);
        acctSep2 = findViewById(R.id.setting_acct_separator_5);

        // Each account row is both the click target and the parent used to find its status text
        // and button label, so those lookups search inside the row, not the whole page.
        facebookLayout = findViewById(R.id.fb_settings_item);
        facebookLayout.setOnClickListener(this);
        facebookStatus = (TextView) facebookLayout
                .findViewById(R.id.fb_acct_status);
        facebookBtn = (TextView) facebookLayout
                .findViewById(R.id.fb_login_text);

        elrorixLayout = findViewById(R.id.flx_settings_item);
        elrorixLayout.setOnClickListener(this);
        elrorixStatus = (TextView) elrorixLayout
                .findViewById(R.id.flx_acct_status);
        elrorixBtn = (TextView) elrorixLayout
                .findViewById(R.id.flx_login_text);

        googlePlusLayout = findViewById(R.id.setting_google_item);
        googlePlusLayout.setOnClickListener(this);
        googlePlusStatus = (TextView) googlePlusLayout
                .findViewById(R.id.google_acct_status);
        googlePlusBtn = (TextView) googlePlusLayout
                .findViewById(R.id.google_login_text);

        // For this row the click target is the inner login item rather than the whole row, and its
        // listener is attached in initializeNetflixViews only for the supported locales.
        netflixLogin = findViewById(R.id.netflix_settings_row);
        netflixLoginMessage = (TextView) netflixLogin
                .findViewById(R.id.netflix_acct_status);
        netflixLoginButton = netflixLogin.findViewById(R.id.setting_login_item);
        netflixLoginBtn = (TextView) netflixLogin
                .findViewById(R.id.netflix_login_text);

        locationLayout = findViewById(R.id.location_setting);
        locationLayout.setOnClickListener(this);
        locationText = (TextView) findViewById(R.id.location_text);

        // The switch listeners are not attached here; populateDynamicViews sets their checked
        // state first and attaches the listeners afterwards.
        ratingsRtCheck = (Switch) findViewById(R.id.setting_ratings_rt_toggle);

        ratingsElrorixCheck = (Switch) findViewById(R.id.setting_ratings_flx_toggle);

        qualityLayout = findViewById(R.id.setting_trailer_quality);
        qualityLayout.setOnClickListener(this);
        qualitySubtext = (TextView) qualityLayout
                .findViewById(R.id.quality_subtitle);

        notifWtsCheck = (Switch) findViewById(R.id.setting_notification_wts_toggle);

        // The ticket row view is kept apart from its switch so populateDynamicViews can control
        // the row's visibility.
        notifTicketView = findViewById(R.id.setting_notifications_ticket_row);
        notifTicketCheck = (Switch) findViewById(R.id.setting_notification_ticket_toggle);
        notifPromoCheck = (Switch) findViewById(R.id.setting_notification_promos_toggle);

        TextView tellaFriendText = (TextView) findViewById(R.id.tell_a_friend);
        tellaFriendText.setOnClickListener(this);

        TextView rateText = (TextView) findViewById(R.id.rate_this);
        rateText.setOnClickListener(this);

        TextView faqText = (TextView) findViewById(R.id.faq);
        faqText.setOnClickListener(this);

        TextView ppText = (TextView) findViewById(R.id.privacy_policy);
        ppText.setOnClickListener(this);

        TextView tosText = (TextView) findViewById(R.id.tos);
        tosText.setOnClickListener(this);

        TextView feedbackText = (TextView) findViewById(R.id.feedback);
        feedbackText.setOnClickListener(this);

        // hidden when the sliding menu is not enabled
        if (!slidingMenuDecorator.isEnabled()) {
            findViewById(R.id.setting_notifications_location_row).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a page view on every resume, not just on first creation.
        components().gaTracker().track("/mymovies/settings", "My Movies - Settings"); // GA
        // A page that started without the services rechecks them here, so the Google row can
        // appear after the user comes back from an update prompt.
        if(!isGplusEnabled) {
            GooglePlayHelper.checkPlayServicesUpdate(this);
            isGplusEnabled = GooglePlayHelper.isPlayServicesAvailable(this);
        }
        populateDynamicViews();
        ElrorixApplication.setLastTab(-1);
    }

    /**
     * Bundle key that carries isGplusEnabled across recreation; onCreate reads the same key.
     */
    private static final String KEY_GPLUS_ENABLED = "KEY_GPLUS_ENABLED";
     
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.d("FlxMain", "SettingsPage.onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Written after the superclass call so the flag travels with the rest of the saved state.
        outState.putBoolean(KEY_GPLUS_ENABLED, isGplusEnabled);
    }

    @Override
    protected void onStop() {
        Logger.d("FlxMain", "SettingsPage.onStop");
        super.onStop();
        // Location work stops whenever the page is no longer visible, and onResume starts it again
        // through populateDynamicViews.
        components().locationControl().stopLocation();
    }

    /**
     * Reloads every view that depends on stored state, and it runs on each resume and whenever
     * mRefreshHandler gets a message. The order matters: each switch is set to its stored value
     * before its listener is attached, so on the first pass the initial sync does not write
     * anything back.
     */
    private void populateDynamicViews() {
        // Only an admin state of exactly 0 hides the panel; every other value shows it.
        if (ElrorixApplication.getAdminState() == 0) {
            adminLayout.setVisibility(View.GONE);
        } else {
            adminLayout.setVisibility(View.VISIBLE);
        }
        initializeNetflixViews();
        initializeSocialViews();

        // Update the location string
        locationText.setText("");
        // The text is cleared first so an old place name does not linger while the async geocode
        // below is still running.
        Location location = components().locationControl().getCurrentUserThenRealLocation();
        // A zero latitude or longitude counts as no location. For example, 0.0, 12.5 shows the red
        // prompt even though the object is not null.
        if (location == null || location.getLatitude() == 0.0
                || location.getLongitude() == 0.0) {
            locationText.setText(R.string.location_msg);
            locationText.setTextColor(Color.RED);
        } else {
            // Geocoding returns through a Handler built here on the UI thread, so the callback may
            // touch views directly. The Address arrives in msg.obj.
            components().locationControl().getGeocodedLocation(location,
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // A null Address means the lookup gave nothing usable, so the same red
                        // prompt as the no-location case is shown.
                        Address address = (Address) msg.obj;
                        if (address == null) {
                            locationText.setText(R.string.location_msg);
                            locationText.setTextColor(Color.RED);
                        } else {
                            locationText.setText(LocationControl.getLocationDisplay(address));
                            locationText.setTextColor(getResources().getColor(
                                    R.color.primary_text));
                        }
                        return true;
                    }
                }), null
            );
        }
        // The click listener is attached again on each refresh; onCreate already attached the same
        // listener, so this changes nothing.
        locationLayout.setOnClickListener(this);

        // Update the movie ratings selection
        switch (ElrorixApplication.getMovieRatingType()) {
        // Type 0 means only the Elrorix switch is on, 1 only RT, 2 both, 3 neither. A value
        // outside 0 to 3 leaves both switches as they were.
        case 0:
            ratingsElrorixCheck.setChecked(true);
            ratingsRtCheck.setChecked(false);
            break;
        case 1:
            ratingsElrorixCheck.setChecked(false);
            ratingsRtCheck.setChecked(true);
            break;
        case 2:
            ratingsElrorixCheck.setChecked(true);
            ratingsRtCheck.setChecked(true);
            break;
        case 3:
            ratingsElrorixCheck.setChecked(false);
            ratingsRtCheck.setChecked(false);
            break;
        }
        // Attached after the checked states are set so the sync above does not call
        // setRatingChecked on the first pass.
        ratingsElrorixCheck.setOnCheckedChangeListener(this);
        ratingsRtCheck.setOnCheckedChangeListener(this);

        // Trailer quality
        String[] arrayOptions = getResources().getStringArray(R.array.quality_options);
        // The HD flag picks the array index: true gives option 0, false gives option 1. The
        // quality dialog uses the same mapping.
        qualitySubtext.setText(arrayOptions[components().sharedPrefs().getTrailerQualityHd() ? 0 : 1]);

        // The stored flag and the switch are in the same sense here; onCheckedChanged writes
        // isChecked straight back.
        notifWtsCheck.setChecked(components().sharedPrefs().getWtsNotificationsEnabled());
        notifWtsCheck.setOnCheckedChangeListener(this);

        // The ticket row is always made visible here, whatever the layout's starting visibility.
        notifTicketView.setVisibility(View.VISIBLE);
        notifTicketCheck.setChecked(components().sharedPrefs().getTicketingNotificationsEnabled());
        notifTicketCheck.setOnCheckedChangeListener(this);
        // The switch shows the inverse of the stored promo opt status, and onCheckedChanged writes
        // the inverse back, so the two stay in step.
        notifPromoCheck.setChecked(!components().mobilePush().getOptStatus("promo"));
        notifPromoCheck.setOnCheckedChangeListener(this);
    }

    /**
     * shows/hides connect via netflix option
     */
    private void initializeNetflixViews() {
        // The row is only offered for US or Canada locales; for any other locale it is hidden and
        // never gets a click listener.
        if (LocationFacade.isUsLocale() || LocationFacade.isCanadaLocale()) {
            netflixLoginButton.setOnClickListener(this);
            // A non-null user id counts as connected. The logout dialog clears that id, after
            // which this shows the connect text.
            if (AccountFacade.getNetflixUserId() != null) {
                netflixLoginMessage.setText(R.string.connected_netflix);
                netflixLoginBtn.setText(R.string.netflix_logout);
            } else {
                netflixLoginMessage.setText(R.string.not_connected);
                netflixLoginBtn.setText(R.string.netflix_connect);
            }
        } else {
            netflixLogin.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the three account rows from the current session. With no session every row offers a
     * connect action. With a session only the row of the matching kind stays and shows the user's
     * email with a disconnect label. It runs on refresh, after the logout dialogs and when
     * mFetchResultHandler gets a message.
     */
    private void initializeSocialViews() {
        User user;
        // No session at all means every row offers a connect action, and each row is made visible
        // again in case an earlier signed-in pass hid it.
        if (!AccountManager.instance().hasUserSession()) {
            String connectAccount = getResources().getString(
                    R.string.not_connected);
            facebookStatus.setText(connectAccount);
            facebookBtn.setText(R.string.connect);
            facebookLayout.setVisibility(View.VISIBLE);

            elrorixStatus.setText(connectAccount);
            elrorixBtn.setText(R.string.connectFlx);
            elrorixLayout.setVisibility(View.VISIBLE);

            // Even when signed out, the Google row appears only when isGplusEnabled is true.
            if (isGplusEnabled) {
                googlePlusStatus.setText(connectAccount);
                googlePlusBtn.setText(R.string.connectGoogle);
                googlePlusLayout.setVisibility(View.VISIBLE);
            } else {
                googlePlusLayout.setVisibility(View.GONE);
            }
            
            // The separators are shown only in this signed-out layout, where several rows stand
            // together.
            acctSep1.setVisibility(View.VISIBLE);
            acctSep2.setVisibility(View.VISIBLE);

        } else {
            // The checks run in a fixed order: Facebook, then Elrorix, then Google. If a session
            // exists but none of the three match, the rows keep their current text and visibility,
            // and only the separators below are hidden.
            user = AccountManager.getUser();
            // The matching row is not made visible again here; it relies on its visibility from
            // the layout or from an earlier signed-out pass.
            if (AccountManager.instance().hasFacebookUserSession()) {
                facebookStatus.setText(user.email);
                facebookBtn.setText(R.string.disconnect);
                elrorixLayout.setVisibility(View.GONE);
                googlePlusLayout.setVisibility(View.GONE);
            } else if (AccountManager.instance().hasElrorixUserSession()) {
                elrorixStatus.setText(user.email);
                elrorixBtn.setText(R.string.disconnectFlx);
                facebookLayout.setVisibility(View.GONE);
                googlePlusLayout.setVisibility(View.GONE);
            } else if (AccountManager.instance().hasGooglePlusSession()) {
                googlePlusStatus.setText(user.email);
                googlePlusBtn.setText(R.string.disconnectGoogle);
                elrorixLayout.setVisibility(View.GONE);
                facebookLayout.setVisibility(View.GONE);
            }
            
            // Hidden because at most one account row stays visible while a session exists.
            acctSep1.setVisibility(View.GONE);
            acctSep2.setVisibility(View.GONE);
        }
    }

    /**
     * IDs for the managed dialogs that onCreateDialog builds. Each showDialog call in this class
     * must use one of them, or the call falls through to the superclass.
     */
    private static final int I_DIALOG_FACEBOOK_LOGOUT = 10;
    private static final int I_DIALOG_ELRORIX_LOGOUT = 11;
    private static final int I_DIALOG_NETFLIX_LOGOUT = 12;
    private static final int I_DIALOG_GOOGLE_PICKER = 14;
    private static final int I_DIALOG_GOOGLE_LOGOUT = 15;
    private static final int I_DIALOG_GOOGLE_DISCONNECT = 16;
    private static final int I_DIALOG_TRAILER_QUALITY = 17;

    /**
     * Builds each dialog once per id under the deprecated managed-dialog API, and the platform
     * caches the result. Only the trailer-quality dialog is removed after use, so it is the only
     * one rebuilt with fresh data each time it opens.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // The logout dialogs share the title_logout and message_logout templates; the platform
        // name is formatted into each one.
        String platform = "";
        AlertDialog l_alertDialog = null;
        switch (id) {
        case I_DIALOG_FACEBOOK_LOGOUT:
            AlertDialog.Builder facebook_logout = new AlertDialog.Builder(this);
            platform = "Facebook";
            String title = String.format(getResources().getString(
                    R.string.title_logout), platform);
            String msg = String.format(getResources().getString(
                    R.string.message_logout), platform);
            facebook_logout.setTitle(title);
            facebook_logout.setMessage(msg);
            facebook_logout.setCancelable(true);
            facebook_logout.setPositiveButton(
                    getResources().getString(R.string.logout),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            // The rows are redrawn right after logout so the Facebook row goes
                            // back to its connect state without waiting for a resume.
                            AccountManager.instance().fbLogout();
                            initializeSocialViews();
                        }
                    });
            facebook_logout.setNegativeButton(
                    getResources().getString(R.string.cancel), null);
            l_alertDialog = facebook_logout.create();
            return l_alertDialog;
        case I_DIALOG_ELRORIX_LOGOUT:
            AlertDialog.Builder elrorix_logout = new AlertDialog.Builder(this);
            platform = "Elrorix";
            title = String.format(
                    getResources().getString(R.string.title_logout), platform);
            msg = String.format(
                    getResources().getString(R.string.message_logout), platform);
            elrorix_logout.setTitle(title);
            elrorix_logout.setMessage(msg);
            elrorix_logout.setCancelable(true);
            elrorix_logout.setPositiveButton(
                    getResources().getString(R.string.logout),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            // Ends the Elrorix session, then redraws the account rows at once, as
                            // the Facebook case does.
                            AccountManager.instance().onFlxLogout();
                            initializeSocialViews();
                        }
                    });
            elrorix_logout.setNegativeButton(
                    getResources().getString(R.string.cancel), null);
            l_alertDialog = elrorix_logout.create();
            return l_alertDialog;
        case I_DIALOG_NETFLIX_LOGOUT:
            AlertDialog.Builder netflix_logout = new AlertDialog.Builder(this);
            platform = "Netflix";
            title = String.format(
                    getResources().getString(R.string.title_logout), platform);
            msg = String.format(
                    getResources().getString(R.string.message_logout), platform);
            netflix_logout.setTitle(title);
            netflix_logout.setMessage(msg);
            netflix_logout.setCancelable(true);
            netflix_logout.setPositiveButton(
                getResources().getString(R.string.logout),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        // clears access tokens
                        ElrorixApplication.setNetflixOAuthToken(null);
                        ElrorixApplication.setNetflixOAuthTokenSecret(null);
                        ElrorixApplication.setNetflixUserId(null);
                        // Only the connection row is redrawn; the account rows are not affected by
                        // this logout.
                        initializeNetflixViews();
                    }
                });
            netflix_logout.setNegativeButton(
                    getResources().getString(R.string.cancel), null);
            l_alertDialog = netflix_logout.create();
            return l_alertDialog;

        case I_DIALOG_GOOGLE_PICKER: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // A two-item picker: item 0 opens the sign-out confirmation and item 1 opens the
            // unlink confirmation. Any other index does nothing.
            builder.setItems(R.array.google_account_options,
                new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case 0: {
                        showDialog(I_DIALOG_GOOGLE_LOGOUT);
                        break;
                    }
                    case 1: {
                        showDialog(I_DIALOG_GOOGLE_DISCONNECT);
                        break;
                    }
                    default:
                        break;
                    }
                }
            });
            l_alertDialog = builder.create();
            return l_alertDialog;
        }
        case I_DIALOG_GOOGLE_LOGOUT: {
            AlertDialog.Builder google_logout = new AlertDialog.Builder(this);
            platform = "Google";
            title = String.format(getResources().getString(R.string.title_logout), platform);
            msg = String.format(getResources().getString(R.string.message_logout), platform);
            google_logout.setTitle(title);
            google_logout.setMessage(msg);
            google_logout.setCancelable(true);
            google_logout.setPositiveButton(
                    getResources().getString(R.string.signout),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            // Sign-out runs in the Google login activity with mode 1, so the
                            // account rows here update only on the next resume.
                            logoutGoogle();
                        }
                    });
            google_logout.setNegativeButton(getResources().getString(R.string.cancel), null);
            l_alertDialog = google_logout.create();
            return l_alertDialog;
        }
        case I_DIALOG_GOOGLE_DISCONNECT: {
            AlertDialog.Builder unlinkBuilder = new AlertDialog.Builder(this);
            platform = "Google";
            title = String.format(getResources().getString(R.string.title_unlink_account), platform);
            msg = String.format(getResources().getString(R.string.message_unlink_account), platform);
            unlinkBuilder.setTitle(title);
            unlinkBuilder.setMessage(msg);
            unlinkBuilder.setCancelable(true);
            unlinkBuilder.setPositiveButton(
                    getResources().getString(R.string.signout),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            // Unlinking also runs in the Google login activity, with mode 2.
                            logoutDisconnectGoogle();
                        }
                    });
            unlinkBuilder.setNegativeButton(getResources().getString(R.string.cancel), null);
            l_alertDialog = unlinkBuilder.create();
            return l_alertDialog;
        }
        case I_DIALOG_TRAILER_QUALITY: {
            AlertDialog.Builder qualityDialogBuilder = new AlertDialog.Builder(this);
            qualityDialogBuilder.setTitle(R.string.preferred_quality);
            // Numbers correspond to the order of the options in the arrays file
            qualityDialogBuilder.setSingleChoiceItems(R.array.quality_options,
                        components().sharedPrefs().getTrailerQualityHd() ?
                        0 : 1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 stores HD as true and any other choice stores false, the
                            // inverse of the mapping used for the preselected item above.
                            components().sharedPrefs().setTrailerQualityHd(which == 0);
                            // Confirmation in UI
                            TextView qualitySubtext = (TextView) findViewById(R.id.quality_subtitle);
                            String[] arrayOptions = getResources().getStringArray(R.array.quality_options);
                            // The chosen label is looked up by the same index and shown at once,
                            // so the subtitle matches without a full refresh.
                            qualitySubtext.setText(arrayOptions[which]);
                            // Removing the dialog rather than dismissing it makes the next
                            // showDialog rebuild it, so the preselected item reflects the value
                            // just saved instead of the cached one.
                            removeDialog(I_DIALOG_TRAILER_QUALITY);
                        }
                    });
            l_alertDialog = qualityDialogBuilder.create();
            return l_alertDialog;
        }
        default:
            // An unknown id is passed to the superclass, which decides what to return.
            return super.onCreateDialog(id);
        }
    }

    /**
     * The three Google methods differ only in the EXTRA_GOOGLE_LOGIN value: 0 here, 1 for sign-out
     * and 2 for unlink. The login activity reads that value to choose its action.
     */
    private void loginGoogle() {
        Intent gpLoginIntent = new Intent(this, GoogleLoginFragmentActivity.class);
        gpLoginIntent.putExtra("EXTRA_GOOGLE_LOGIN", 0);
        startActivity(gpLoginIntent);
    }

    private void logoutGoogle() {
        Intent gpLoginIntent = new Intent(this, GoogleLoginFragmentActivity.class);
        gpLoginIntent.putExtra("EXTRA_GOOGLE_LOGIN", 1);
        startActivity(gpLoginIntent);
    }
    
    private void logoutDisconnectGoogle() {
        Intent gpLoginIntent = new Intent(this, GoogleLoginFragmentActivity.class);
        gpLoginIntent.putExtra("EXTRA_GOOGLE_LOGIN", 2);
        startActivity(gpLoginIntent);
    }

    @Override
    public void onDestroy() {
        Logger.d("FlxMain", "SettingsPage.onDestroy");
        super.onDestroy();
        // Clears the login state tracker when the page is destroyed.
        components().loginStateTracker().resetState();
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onClick(View v) {
        // Each account case acts only when its own kind of session exists, which opens a logout
        // dialog, or when there is no session at all, which starts that kind of login. A tap on
        // one row while another kind is signed in does nothing.
        switch (v.getId()) {
        case R.id.admin_tix_prod_button:
            // The admin buttons switch the API source: 0 for this button, 9 for the other. Each
            // shows a toast to confirm the switch.
            ElrorixApplication.setAdminApiSource(0);
            Toast.makeText(this, "Switched to production endpoint",
                    Toast.LENGTH_LONG).show();
            break;
        case R.id.admin_commstg_tix_button:
            ElrorixApplication.setAdminApiSource(9);
            Toast.makeText(this, "Switched to commstaging8 endpoint",
                    Toast.LENGTH_LONG).show();
            break;
        case R.id.admin_experiment_button:
            Starter.launchAdminExperiments(this);
            break;
        case R.id.admin_button:
            Starter.launchAdminPage(this);
            break;

        case R.id.fb_settings_item:
            // Facebook login starts a plain activity with no result, so the row changes only when
            // onResume refreshes the page.
            if (AccountManager.instance().hasFacebookUserSession()) {
                showDialog(I_DIALOG_FACEBOOK_LOGOUT);
            } else if (!AccountManager.instance().hasUserSession()) {
                Intent intent = new Intent(this, FacebookLogin.class);
                startActivity(intent);
            }
            break;
        case R.id.flx_settings_item:
            if (AccountManager.instance().hasElrorixUserSession()) {
                showDialog(I_DIALOG_ELRORIX_LOGOUT);
            } else if (!AccountManager.instance().hasUserSession()) {
                // Request code 123 must match the check in onActivityResult, which refreshes the
                // user after a Elrorix login.
                Starter.launchLoginPageForResult(this, "elrorix", 123);
            }
            break;
        case R.id.setting_google_item:
            // A connected Google account first gets the picker dialog to choose between sign-out
            // and unlink, not a direct confirmation.
            if (AccountManager.instance().hasGooglePlusSession()) {
                showDialog(I_DIALOG_GOOGLE_PICKER);
            } else if (!AccountManager.instance().hasUserSession()) {
                loginGoogle();
            }
            break;
        case R.id.setting_login_item:
            // A null user id starts the auth activity and records the login attempt; otherwise the
            // tap asks to disconnect.
            if (AccountFacade.getNetflixUserId() == null) {
                components().netflixTracker().onNetflixLogin();
                Intent intent = new Intent(this, NetflixAuth.class);
                startActivity(intent);
            } else {
                showDialog(I_DIALOG_NETFLIX_LOGOUT);
            }
            break;
        case R.id.location_setting:
            // mRefreshHandler is handed over so the picker can trigger a full refresh once a
            // location is chosen.
            Starter.launchLocationPicker(this, mRefreshHandler);
            break;
        case R.id.setting_trailer_quality:
            showDialog(I_DIALOG_TRAILER_QUALITY);
            break;
        case R.id.tell_a_friend:
            // Every link row logs the same category, action and label strings; only the final
            // value says which row was tapped.
            components().gaTracker().trackEvent("/main/phone", // category
                    "Main - Phone", // action
                    "MainPhoneActionBar", // label
                    "TellAFriend"); // value
            // The chooser lets the user pick the app that sends the share intent.
            startActivity(Intent.createChooser(createShareIntent(),
                    "Share via"));
            break;
        case R.id.rate_this:
            components().gaTracker().trackEvent("/main/phone", // category
                    "Main - Phone", // action
                    "MainPhoneActionBar", // label
                    "RateThisApp"); // value
            // Rating opens the app store page through AppRater.
            AppRater.launchAppStore(this);
            break;
        case R.id.feedback:
            components().gaTracker().trackEvent("/main/phone", // category
                    "Main - Phone", // action
                    "MainPhoneActionBar", // label
                    "Feedback"); // value
            Starter.launchFeedbackForm(this);
            break;
        case R.id.faq:
            components().gaTracker().trackEvent("/main/phone", // category
                    "Main - Phone", // action
                    "MainPhoneActionBar", // label
                    "FAQ"); // value
            // The FAQ address comes from ApiBuilder and opens through Starter, while the privacy
            // policy and terms below come from string resources and open with a plain ACTION_VIEW
            // intent.
            Starter.launchBrowser(ApiBuilder.faq(), this);
            break;
        case R.id.privacy_policy:
            components().gaTracker().trackEvent("/main/phone", // category
                    "Main - Phone", // action
                    "MainPhoneActionBar", // label
                    "PrivacyPolicy"); // value
            // The address is read from resources and parsed into a Uri that any viewer for it can
            // open.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(getResources().getString(R.string.PRIVACY_POLICY_URL))));
            break;
        case R.id.tos:
            components().gaTracker().trackEvent("/main/phone", // category
                    "Main - Phone", // action
                    "MainPhoneActionBar", // label
                    "TermsOfService"); // value
            // This is the last case, so it needs no break.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(getResources().getString(R.string.TOS_URL))));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
        // Both rating switches go to one handler. The stored value encodes the pair, so it is
        // worked out again from both switches instead of from isChecked alone.
        case R.id.setting_ratings_rt_toggle:
        case R.id.setting_ratings_flx_toggle:
                        setRatingChecked();
            break;
        case R.id.setting_notification_wts_toggle:
            // WTS and ticketing notifications store isChecked as is.
            components().sharedPrefs().setWtsNotificationsEnabled(isChecked);
            break;
        case R.id.setting_notification_ticket_toggle:
            components().sharedPrefs().setTicketingNotificationsEnabled(isChecked);
            break;
        case R.id.setting_notification_promos_toggle:
            // The promo opt status is stored inverted, matching the read in populateDynamicViews.
            components().mobilePush().setOptStatus("promo",
                    !isChecked);
            break;
        }
    }
    
    /**
     * Inverse of the switch in populateDynamicViews. Example: RT on and Elrorix off gives 1, and
     * both off leaves the default 3.
     */
    private void setRatingChecked() {
        // Both states are read fresh from the views, so the result is right whichever switch fired
        // the callback.
        boolean rtCheckedState = ratingsRtCheck.isChecked();
        boolean flxCheckedState = ratingsElrorixCheck.isChecked();
        int ratingType = 3;
        if(rtCheckedState && flxCheckedState) {
            ratingType = 2;
        } else if (rtCheckedState && !flxCheckedState) {
            ratingType = 1;
        } else if (!rtCheckedState && flxCheckedState) {
            ratingType = 0;
        }
        // The value is saved at once with no confirmation; populateDynamicViews reads it back on
        // the next refresh.
        ElrorixApplication.setMovieRatingType(ratingType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful Elrorix login (request code 123) triggers the user fetch. Other
        // results, including cancel, leave the rows unchanged until the next resume.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            // The same handler is given for both handler arguments, so whichever message the fetch
            // sends back redraws the account rows.
            ProfileDao.fetchUser(this, mFetchResultHandler, mFetchResultHandler, "LBA");
        }
    }

    /**
     * Built with a Callback on the thread that creates the activity, so initializeSocialViews runs
     * on the UI thread. Returning true marks each message as handled.
     */
    private Handler mFetchResultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            initializeSocialViews();
            return true;
        }
    });
}
