/*
 * Shows the user's profile screen: links to their movie lists and friends, connect and disconnect
 * rows for a social account (Facebook or the app's own login), and a Netflix queue. onCreate
 * builds all sections once. onResume compares the current account IDs from AccountFacade with
 * lastNetflixUserId and lastSocialUserId and rebuilds only a section whose ID changed. One shared
 * click listener routes every row by view ID to a page or to a logout dialog, and those dialogs,
 * built in onCreateDialog, clear stored credentials. Facebook logout completion is passed back to
 * the main thread through mFacebookHandler.
 */
package net.elrorix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FbBaseRequestListener;
import com.facebook.android.SessionEvents;
import com.elrorix.android.data.AccountFacade;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.utils.LocationFacade;

import java.io.IOException;
import java.net.MalformedURLException;

import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.User;

public class MyProfilePage extends ElrorixActivity {
    /**
     * Dialog IDs are passed to showDialog and matched in onCreateDialog, so each must stay
     * distinct.
     */
    private static final int DIALOG_LOGOUT_FACEBOOK = 0;
    private static final int DIALOG_LOGOUT_ELRORIX = 1;
    private static final int DIALOG_LOGOUT_NETFLIX = 2;
    private static final int DIALOG_WINDOWREFRESH = 3;
    private static final int DIALOG_PRIVACY = 4;
    /**
     * Created on the first Facebook logout tap and reused after that.
     */
    AsyncFacebookRunner mAsyncRunner;
    /**
     * Single listener for every clickable row; it dispatches on the clicked view's ID. A row works
     * only if its ID has a case here and one of the initialize methods attached this listener to
     * it.
     */
    private final View.OnClickListener homepageOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The user counts as connected when a platform username exists. Each list page
            // receives this flag as the "net.elrorix.IsConnected" extra.
            boolean isLoggedIn = false;
            if (ElrorixApplication.getPlatformUsername() != null) {
                isLoggedIn = true;
            }
            Intent intent;
            switch (v.getId()) {
            case R.id.mymovies_panel_wts:
                intent = new Intent(MyProfilePage.this, MoviesIWantToSeePage.class);
                intent.putExtra("net.elrorix.IsConnected", isLoggedIn);
                startActivity(intent);
                break;

            case R.id.mymovies_panel_rated:
                intent = new Intent(MyProfilePage.this, MyRatedPage.class);
                intent.putExtra("net.elrorix.IsConnected", isLoggedIn);
                startActivity(intent);
                break;

            case R.id.mymovies_panel_friendratings:
                intent = new Intent(MyProfilePage.this, FriendsRatedPage.class);
                intent.putExtra("net.elrorix.IsConnected", isLoggedIn);
                startActivity(intent);
                break;

            case R.id.myFriends:
                intent = new Intent(MyProfilePage.this, FriendsPage.class);
                intent.putExtra("net.elrorix.IsConnected", isLoggedIn);
                startActivity(intent);
                break;

            case R.id.mymovies_panel_netflix:
                intent = new Intent(MyProfilePage.this, NetflixQueuePage.class);
                // REORDER_TO_FRONT brings an existing queue page forward instead of stacking a
                // second instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;

            case R.id.settingsNetflixLogin:
                // With no stored Netflix user ID the tap starts authorization; otherwise it asks
                // for logout confirmation.
                if (AccountFacade.getNetflixUserId() == null) {
                    intent = new Intent(MyProfilePage.this, NetflixAuth.class);
                    startActivity(intent);
                } else {
                    showDialog(DIALOG_LOGOUT_NETFLIX);
                }
                break;

            /**
             * Facebook login/logout
             */
            case R.id.mymovies_panel_fb:
                // lastSocialUserId, recorded by initializeSocialViews, decides between login and
                // logout here and in the app-login case below.
                if (lastSocialUserId == null) {
                    intent = new Intent(MyProfilePage.this, FacebookAuth.class);
                    startActivity(intent);
                } else {
                    // With a valid session, the asynchronous Facebook logout starts at once. The
                    // confirmation dialog is shown either way, and its Logout button clears the
                    // stored Facebook identity.
                    if (ElrorixApplication.sFacebook.isSessionValid()) {
                        SessionEvents.onLogoutBegin();
                        if (mAsyncRunner == null) {
                            mAsyncRunner = new AsyncFacebookRunner(ElrorixApplication.sFacebook);
                        }
                        mAsyncRunner.logout(MyProfilePage.this, new LogoutRequestListener());
                    }
                    showDialog(DIALOG_LOGOUT_FACEBOOK);
                }
                break;

            /**
             * Elrorix login/logout
             */
            case R.id.settingsElrorixLogin:
                if (lastSocialUserId == null) {
                    intent = new Intent(MyProfilePage.this, ElrorixLoginPage.class);
                    startActivity(intent);
                } else {
                    showDialog(DIALOG_LOGOUT_ELRORIX);
                }
                break;
            }
        }
    };
    /**
     * The friends row becomes clickable and visible only when initializeSocialViews has a user to
     * show.
     */
    private TextView friendsList;
    /**
     * Account IDs the views were last built for, or null for none. onResume compares them against
     * current values to skip rebuilds when nothing changed.
     */
    private String lastNetflixUserId;
    private String lastSocialUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.myprofile_page);

        // Also builds the Netflix and social sections, which records both last IDs. The first
        // onResume therefore usually finds no change and skips rebuilding.
        initializeStaticViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        String currNetflixUserId = AccountFacade.getNetflixUserId();
        // Rebuild when an ID appears, disappears or changes. For example, last "a" and current
        // null rebuilds; both null skips; both "a" skips.
        if ((currNetflixUserId == null && lastNetflixUserId != null)
                || (currNetflixUserId != null && !currNetflixUserId.equals(lastNetflixUserId))) {
            lastNetflixUserId = currNetflixUserId;
            initializeNetflixViews();
        }

        String currSocialUserId = AccountFacade.getSocialUserId();
        if ((currSocialUserId == null && lastSocialUserId != null)
                || (currSocialUserId != null && !currSocialUserId.equals(lastSocialUserId))) {
            lastSocialUserId = currSocialUserId;
            initializeSocialViews();
        }

        // Runs on every resume, whether or not any section was rebuilt.
        trackPage();
    }

    private void initializeStaticViews() {
        // click listeners for movie lists
        TextView wantToSeeText = (TextView) findViewById(R.id.mymovies_panel_wts);
        wantToSeeText.setOnClickListener(homepageOnClickListener);
        wantToSeeText.setFocusable(true);

        TextView ratedText = (TextView) findViewById(R.id.mymovies_panel_rated);
        ratedText.setOnClickListener(homepageOnClickListener);
        ratedText.setFocusable(true);

        TextView friendRatedText = (TextView) findViewById(R.id.mymovies_panel_friendratings);
        friendRatedText.setOnClickListener(homepageOnClickListener);
        friendRatedText.setFocusable(true);

        // Only looked up here; its listener and visibility are set in initializeSocialViews.
        friendsList = (TextView) findViewById(R.id.myFriends);

        initializeNetflixViews();
        initializeSocialViews();
    }

    private void initializeNetflixViews() {
        RelativeLayout netflixLogin = (RelativeLayout) findViewById(R.id.settingsNetflixLogin);
        TextView netflixQueue = (TextView) findViewById(R.id.mymovies_panel_netflix);
        // The Netflix section is offered only in US or Canada locales. Elsewhere both rows are
        // hidden and lastNetflixUserId is not updated by this method.
        if (LocationFacade.isUsLocale() || LocationFacade.isCanadaLocale()) {
            netflixLogin.setOnClickListener(homepageOnClickListener);
            netflixLogin.setFocusable(true);

            TextView netflixLoginMessage = (TextView) findViewById(R.id.settingsNetflixStatus);
            ImageView netflixLoginButton = (ImageView) findViewById(R.id.settingsNetflixConnect);

            // The assignment in the condition records the current ID as lastNetflixUserId while
            // choosing between the connected and disconnected layout.
            if ((lastNetflixUserId = AccountFacade.getNetflixUserId()) != null) {
                netflixQueue.setVisibility(View.VISIBLE);
                netflixQueue.setOnClickListener(homepageOnClickListener);
                netflixQueue.setFocusable(true);
                netflixLoginMessage.setText(getResources().getString(R.string.logout_of_netflix));
                netflixLoginButton.setImageResource(R.drawable.logout_elrorix);
            } else {
                netflixLoginMessage.setText(getResources().getString(R.string.connect_your_account));
                netflixLoginButton.setImageResource(R.drawable.login_elrorix);
                netflixQueue.setVisibility(View.GONE);
            }
        } else {
            netflixQueue.setVisibility(View.GONE);
            netflixLogin.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the Facebook row, the app-login row and the profile header from
     * AccountFacade.getSocialUser(). With no user, both login rows show a connect prompt and the
     * header is hidden. With a user, the row of the platform AccountManager reports shows "logged
     * in as" with a logout icon, the other row is hidden, and the header shows name, counts and
     * picture.
     */
    private void initializeSocialViews() {
        RelativeLayout facebookLayout = (RelativeLayout) findViewById(R.id.mymovies_panel_fb);
        facebookLayout.setOnClickListener(homepageOnClickListener);
        facebookLayout.setFocusable(true);
        ImageView facebookIcon = (ImageView) facebookLayout.findViewById(R.id.mymovies_image_login);
        TextView facebookStatus = (TextView) facebookLayout.findViewById(R.id.settings_facebook_status);

        RelativeLayout elrorixLayout = (RelativeLayout) findViewById(R.id.settingsElrorixLogin);
        elrorixLayout.setOnClickListener(homepageOnClickListener);
        elrorixLayout.setFocusable(true);
        ImageView elrorixIcon = (ImageView) elrorixLayout.findViewById(R.id.settingsElrorixConnect);
        TextView elrorixStatus = (TextView) elrorixLayout.findViewById(R.id.settingsElrorixStatus);

        RelativeLayout userProfile = (RelativeLayout) findViewById(R.id.mymovies_header);

        User user = AccountFacade.getSocialUser();
        // Recorded before the null check so onResume has a baseline even without a user. When a
        // user exists, user.getId() replaces it below.
        lastSocialUserId = AccountFacade.getSocialUserId();

        if (user == null) {
            userProfile.setVisibility(View.GONE);

            // allow login/connect
            String connectAccount = getResourceString(R.string.connect_your_account);

            facebookStatus.setText(connectAccount);
            facebookIcon.setImageResource(R.drawable.button_fblogin);
            // Both rows are made visible again because a previous build with a user may have
            // hidden one of them.
            facebookLayout.setVisibility(View.VISIBLE);

            elrorixStatus.setText(connectAccount);
            elrorixIcon.setImageResource(R.drawable.login_elrorix);
            elrorixLayout.setVisibility(View.VISIBLE);
        } else {
            // display user
            friendsList.setOnClickListener(homepageOnClickListener);
            friendsList.setFocusable(true);
            friendsList.setVisibility(View.VISIBLE);

            lastSocialUserId = user.getId();
            String text = getResources().getString(R.string.logged_in_as);

            // allow logoff
            if (AccountManager.isPlatformFacebook()) {
                // logged_in_as is a format string that takes the display name.
                facebookStatus.setText(String.format(text, user.displayName));
                facebookIcon.setImageResource(R.drawable.button_fblogout);
                elrorixLayout.setVisibility(View.GONE);
            } else if (AccountManager.isPlatformElrorix()) {
                elrorixStatus.setText(String.format(text, user.displayName));
                elrorixIcon.setImageResource(R.drawable.logout_elrorix);
                facebookLayout.setVisibility(View.GONE);
            }

            userProfile.setVisibility(View.VISIBLE);

            // display additional stats
            TextView headerStatus = (TextView) userProfile.findViewById(R.id.mymovies_header_username);
            headerStatus.setText(user.displayName);
            TextView profileFriendsText = (TextView) userProfile.findViewById(R.id.profileFriends);
            // Each count is joined to a resource label. For example, friendCount 12 gives "12 "
            // followed by the profile_friends string.
            profileFriendsText.setText(user.friendCount + " " + getResourceString(R.string.profile_friends));
            TextView profileRatedText = (TextView) userProfile.findViewById(R.id.profileRatings);
            profileRatedText.setText(user.ratingCount + " " + getResourceString(R.string.profile_ratings));
            TextView profileWantToSeeText = (TextView) userProfile.findViewById(R.id.profileWantToSee);
            profileWantToSeeText.setText(user.wtsCount + " " + getResourceString(R.string.profile_wts));

            ImageView thumbnailFrame = (ImageView) userProfile.findViewById(R.id.mymovies_frame);
            if (AccountManager.isPlatformElrorix()) {
                thumbnailFrame.setBackgroundResource(R.drawable.elrorix_frame);
            } else if (AccountManager.isPlatformFacebook()) {
                thumbnailFrame.setBackgroundResource(R.drawable.mymovies_image_frame);
            }
            ImageView userIcon = (ImageView) userProfile.findViewById(R.id.mymovies_image);
            // The ImageView is passed to getProfileBitmap. When null comes back, the icon keeps
            // whatever image it already has.
            Bitmap b = user.getProfileBitmap(userIcon);
            if (b != null) {
                userIcon.setImageBitmap(b);
            }
        }
    }

    /**
     * Android calls this only the first time showDialog uses an ID and reuses that dialog
     * afterward, so titles and messages are fixed at first creation. An unmatched ID returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder;
        switch (id) {
        case DIALOG_WINDOWREFRESH:
            dialog = new AlertDialog.Builder(this).setMessage("Refresh the window").setTitle("Window Refresh")
                    .setCancelable(true).setNegativeButton(getResources().getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).create();
            break;
        case DIALOG_LOGOUT_ELRORIX:
            // elrorix dialog
            builder = new AlertDialog.Builder(this);
            // The title and message resources are format strings filled with the service name,
            // which also happens in the Facebook and Netflix cases.
            String titleText = String.format(getResources().getString(R.string.mymovies_logout_dialog_title), "Elrorix");
            String messageText = String.format(getResources().getString(R.string.mymovies_logout_dialog_message), "Elrorix");
            builder.setTitle(titleText);
            builder.setMessage(messageText);
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.label_logout), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Clears the app login's username, session key and ID, resets the cached
                    // profile, then closes this page.
                    ElrorixApplication.setElrorixUsername(null);
                    ElrorixApplication.setElrorixSessionKey(null);
                    ElrorixApplication.setElrorixId(null);
                    ProfileDao.resetUser();
                    finish();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            dialog = builder.create();
            break;
        case DIALOG_LOGOUT_FACEBOOK:
            // Facebook dialog
            builder = new AlertDialog.Builder(this);
            titleText = String.format(getResources().getString(R.string.mymovies_logout_dialog_title), "Facebook");
            messageText = String.format(getResources().getString(R.string.mymovies_logout_dialog_message), "Facebook");
            builder.setTitle(titleText);
            builder.setMessage(messageText);
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.label_logout), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Clears the stored Facebook name and ID, runs AccountManager's Facebook
                    // logout, resets the cached profile, then closes this page.
                    ElrorixApplication.setFacebookUsername(null);
                    ElrorixApplication.setFacebookId(null);
                    AccountManager.instance().fbLogout();
                    ProfileDao.resetUser();
                    finish();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            dialog = builder.create();
            break;
        case DIALOG_LOGOUT_NETFLIX:
            builder = new AlertDialog.Builder(this);
            titleText = String.format(getResources().getString(R.string.mymovies_logout_dialog_title), "Netflix");
            messageText = String.format(getResources().getString(R.string.mymovies_logout_dialog_message), "Netflix");
            builder.setTitle(titleText);
            builder.setMessage(messageText);
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.label_logout), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The Netflix logout keeps the page open. After token, secret and user ID are
                    // cleared, initializeNetflixViews redraws that section from the current
                    // Netflix ID.
                    ElrorixApplication.setNetflixOAuthToken(null);
                    ElrorixApplication.setNetflixOAuthTokenSecret(null);
                    ElrorixApplication.setNetflixUserId(null);
                    initializeNetflixViews();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            dialog = builder.create();
            break;
        case DIALOG_PRIVACY:
            // privacy policy dialog
            dialog = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.tag_privacy_policy)).setTitle(getResources().getString(R.string.privacy_policy))
                    .setCancelable(true).setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).setCancelable(true).setPositiveButton(getResources().getString(R.string.privacy_policy), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The privacy dialog's positive button opens the terms-of-service URL
                            // with an ACTION_VIEW intent, handled by whatever app claims that URL.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_termsofservice)));
                            startActivity(intent);
                        }
                    }).create();
            break;
        }
        return dialog;
    }

    @Override
    protected String getAnalyticsTag() {
        return "/homepage/my-profile";
    }

    @Override
    protected String getAnalyticsTitle() {
        return "Homepage - My Profile";
    }

    /**
     * AsyncFacebookRunner calls onComplete on its background thread when the logout request
     * finishes. Posting to mFacebookHandler moves the final logout and the finish event onto the
     * main thread.
     */
    private class LogoutRequestListener extends FbBaseRequestListener {
        @Override
        public void onComplete(final String response) {
            mFacebookHandler.post(new Runnable() {
                public void run() {
                    // callback should be run in the original thread,
                    // not the background thread

                    try {
                        ElrorixApplication.sFacebook.logout(MyProfilePage.this);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Runs after both catch blocks, so session listeners hear that logout finished
                    // even when the logout call threw.
                    SessionEvents.onLogoutFinish();
                }
            });
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so Runnables posted to it run
     * on that thread.
     */
    private final Handler mFacebookHandler = new Handler();
}
