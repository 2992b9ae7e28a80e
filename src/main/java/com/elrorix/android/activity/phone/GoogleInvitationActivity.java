/*
 * Shows a Google+ event invitation together with the movie it concerns, signs the user in through
 * PlusClient and sends an accept or decline reply. onCreate reads the event id, movie id, title
 * and body from the launching intent, picks a layout depending on Google+ support, and draws the
 * movie either from the cached copy or after an asynchronous fetch. The client connects in onStart
 * and disconnects in onStop; once connected, getGoogleToken asks GooglePlusDao for a token, and
 * success swaps the sign-in panel for the invitation panel and rebuilds the menu so Accept and
 * Decline appear. The chosen reply is kept in the status field so calendarHandler can pick the
 * toast after joinEvent returns.
 */
package com.elrorix.android.activity.phone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrorix.android.activity.common.DaoHandler;
import com.elrorix.android.activity.common.DecoratedSherlockActivity;
import com.elrorix.android.analytics.GplusTracker;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.data.MovieDaoNew;
import com.elrorix.android.gp.GooglePlusHelper;
import com.elrorix.android.utils.ErrorDialog;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.UrlHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;

import net.elrorix.android.R;
import net.elrorix.android.data.GooglePlusDao;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.User;

public class GoogleInvitationActivity extends DecoratedSherlockActivity
implements View.OnClickListener,
GooglePlayServicesClient.ConnectionCallbacks,
GooglePlayServicesClient.OnConnectionFailedListener {
    /**
     * Passed to startResolutionForResult; onActivityResult reconnects only when a result returns
     * with this code and RESULT_OK.
     */
    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;

    private PlusClient mPlusClient;
    /**
     * Last failed connection result, kept so a later tap on the sign-in button can launch its
     * resolution; null means no failure is pending.
     */
    private ConnectionResult mConnectionResult;
    private ProgressDialog mConnectionProgressDialog;

    private View signInButton;
    /**
     * Set once in onCreate; when false, neither the client nor the sign-in views are created, so
     * onStart and onStop check it before touching mPlusClient.
     */
    private boolean isGplusSupported;
    private View viewInvite;
    private View invitationLayout;

    private ProgressBar throbber;

    private String eventId;
    /**
     * Starts as "tentative"; accept and decline overwrite it before calling joinEvent, and
     * calendarHandler reads it afterwards to choose the toast text.
     */
    private String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        eventId = intent.getStringExtra("net.elrorix.android.EXTRA_EVENT_ID");
        // A missing extra yields 0, which is still passed to MovieDao.getMovie below.
        long movieId = intent.getLongExtra("net.elrorix.android.EXTRA_MOVIE_ID", 0);
        String joinTitle = intent.getStringExtra("net.elrorix.android.EXTRA_TITLE");
        String joinBody = intent.getStringExtra("net.elrorix.android.EXTRA_MSG");

        isGplusSupported = GooglePlusHelper.isGooglePlusSupported();
        if (isGplusSupported) {
            setContentView(R.layout.google_invitation_page);
            createActionBar();
            setActionBarTitle(R.string.welcome);

            throbber = (ProgressBar) findViewById(R.id.throbber);
            signInButton = findViewById(R.id.sign_in_button);
            signInButton.setOnClickListener(this);
            viewInvite = findViewById(R.id.view_invite);
            invitationLayout = findViewById(R.id.invitation_layout);
            // Hidden until toggleSignInVisibility below decides the real state from the current
            // session.
            setInvitationVisibility(View.GONE);

            // The activity serves as both connection and failure callback; the actual connect
            // happens later in onStart.
            mPlusClient = GooglePlusHelper.instantiatePlusClient(this, this, this);
            mConnectionProgressDialog = new ProgressDialog(this);
            mConnectionProgressDialog.setMessage(getString(R.string.signing_in_status));

            if (joinTitle != null) {
                TextView eventView = (TextView) findViewById(R.id.event_title);
                eventView.setText(UrlHelper.urlDecode(joinTitle));
            }

            if (joinBody != null) {
                TextView eventView = (TextView) findViewById(R.id.event_body);
                eventView.setText(UrlHelper.urlDecode(joinBody));
            }
            toggleSignInVisibility();

            // The result is dereferenced at once, so getMovie must return non-null for any id,
            // including 0; an unparsed movie is fetched and drawn later by movieHandler.
            Movie m = MovieDao.getMovie(movieId);
            if (!m.isDetailsApiParsed()) {
                components().apis().movieNew().fetchMovie(movieId, movieHandler);
            } else {
                createMovieViews(m);
            }

            status = "tentative";
        } else {
            // Unsupported devices get only the event title; mPlusClient, the handlers' views and
            // the menu session stay unset.
            setContentView(R.layout.google_invitation_unsupported);
            createActionBar();
            setActionBarTitle(R.string.welcome);

            if (joinTitle != null) {
                TextView eventView = (TextView) findViewById(R.id.event_title);
                eventView.setText(UrlHelper.urlDecode(joinTitle));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isGplusSupported) {
            // The outcome arrives through onConnected or onConnectionFailed.
            mPlusClient.connect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GplusTracker.onInvitationOpen();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isGplusSupported) {
            mPlusClient.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending movie and join results are cancelled when the page is destroyed.
        movieHandler.cancel();
        calendarHandler.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode,
            Intent intent) {
        // After the user finishes the external resolution screen, the stale result is dropped and
        // the connection retried; any other outcome keeps mConnectionResult, so the next sign-in
        // tap launches resolution again.
        if (requestCode == REQUEST_CODE_RESOLVE_ERR
                && responseCode == Activity.RESULT_OK) {
            mConnectionResult = null;
            mPlusClient.connect();
        }
    }

    /**
     * Receives the fetched movie; on failure the error dialog is shown and the movie views stay
     * empty.
     */
    private final DaoHandler movieHandler = new DaoHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (isMsgSuccess()) {
                Logger.d("FlxMain", "GoogleInvitationActivity.movieHandler success");
                GoogleInvitationActivity.this.createMovieViews((Movie) getMsgObj());
            } else {
                ErrorDialog.handleException(getException(), GoogleInvitationActivity.this);
            }
        }
    };

    /**
     * A missing title leaves the view's existing text; with no thumbnail the placeholder is shown,
     * and a null bitmap leaves the poster view unchanged.
     */
    private void createMovieViews(Movie m) {
        String title = m.getProperty("title");
        if (title != null) {
            TextView movieTitleView = (TextView) findViewById(R.id.movie_name);
            movieTitleView.setText(title);
        }

        ImageView moviePoster = (ImageView) findViewById(R.id.movie_poster);
        if (m.getThumbnailPoster() == null) {
            moviePoster.setImageResource(R.drawable.noposter);
        } else {
            Bitmap bitmap = m.getThumbnailBackedProfileBitmap(moviePoster);
            if (bitmap != null) {
                moviePoster.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * The two panels are always opposite; invalidateOptionsMenu re-runs onCreateOptionsMenu so
     * Accept and Decline exist only with a session.
     */
    private void toggleSignInVisibility() {
        if (AccountManager.instance().hasGooglePlusSession(mPlusClient)) {
            setSignInVisibility(View.GONE);
            setInvitationVisibility(View.VISIBLE);
        } else {
            setSignInVisibility(View.VISIBLE);
            setInvitationVisibility(View.GONE);
        }
        invalidateOptionsMenu();
    }

    /**
     * The sign-in prompt and its button always share one visibility.
     */
    private void setSignInVisibility(int visibility) {
        viewInvite.setVisibility(visibility);
        signInButton.setVisibility(visibility);
    }

    private void setInvitationVisibility(int visibility) {
        invitationLayout.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.sign_in_button:
            // Taps while already connected do nothing.
            if (!mPlusClient.isConnected()) {
                if (mConnectionResult == null) {
                    // No failure recorded yet: showing the dialog makes onConnectionFailed, which
                    // checks isShowing, launch the resolution as soon as a failure arrives.
                    mConnectionProgressDialog.show();
                } else {
                    try {
                        mConnectionResult.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
                    } catch (IntentSender.SendIntentException e) {
                        // If the resolution intent cannot be sent, the result is discarded and a
                        // plain reconnect is tried.
                        mConnectionResult = null;
                        mPlusClient.connect();
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Resolution starts immediately only when the user has already tapped sign-in (dialog
        // showing); otherwise the result is just stored for a later tap.
        if (mConnectionProgressDialog.isShowing()) {
            mConnectionProgressDialog.dismiss();
            if (result.hasResolution()) {
                try {
                    result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
                } catch (IntentSender.SendIntentException e) {
                    mPlusClient.connect();
                }
            }
        }
        // Stored in every case, including after resolution was launched.
        mConnectionResult = result;
    }

    @Override
    public void onConnected() {
        Logger.d("FlxGplus", "GoogleInvitationActivity.onConnected");
        getGoogleToken();
    }

    @Override
    public void onDisconnected() {
        Logger.d("FlxGplus", "GoogleInvitationActivity.onDisconnected");
    }

    /**
     * Handles the token request from getGoogleToken; failure shows the error and logs out of
     * Google+ so the sign-in panel returns.
     */
    private final DaoHandler daoHandler = new DaoHandler() {
        @Override
        public void handleMessage(Message msg) {
            mConnectionProgressDialog.dismiss();
            if (this.isMsgSuccess()) {
                toggleSignInVisibility();
            } else {
                ErrorDialog.handleException(this.getException(),
                        GoogleInvitationActivity.this);
                logoutGoogle();
            }
        }
    };

    private final DaoHandler calendarHandler = new DaoHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Hides the throbber shown by accept or decline, on success or failure.
            throbber.setVisibility(View.GONE);
            if (isMsgSuccess()) {
                String msgObj = (String) getMsgObj();
                String s =  eventId;
                int toastStringId = 0;
                // "accepted" or "declined" picks the message; any other status leaves the id at 0
                // and no toast is shown. On failure the page stays open so the user can pick
                // again.
                if (status == "accepted") {
                    toastStringId = R.string.event_accepted;
                } else if (status == "declined") {
                    toastStringId = R.string.event_declined;
                }
                if (toastStringId > 0) {
                    Toast.makeText(GoogleInvitationActivity.this,
                            getString(toastStringId),
                            Toast.LENGTH_LONG).show();
                }
                finish();
            } else {
                ErrorDialog.handleException(getException(),
                        GoogleInvitationActivity.this);
            }
        }
    };

    /**
     * The dialog stays up while the token is requested and daoHandler dismisses it; if the account
     * name or person is unavailable it is dismissed at once and the panels stay as they were.
     */
    private void getGoogleToken() {
        mConnectionProgressDialog.show();

        String accountName = mPlusClient.getAccountName();
        Person p = mPlusClient.getCurrentPerson();

        if (accountName != null && p != null) {
            Logger.sd("FlxGplus", "GoogleInvitationActivity.onConnected person=" + p.getDisplayName());
            Logger.sd("FlxGplus", "GoogleInvitationActivity.onConnected account=" + accountName);
            Logger.sd("FlxGplus", "GoogleInvitationActivity.onConnected id=" + p.getId());

            GooglePlusDao.getToken(p.getId(), accountName, this.daoHandler, this);
        } else {
            mConnectionProgressDialog.dismiss();
        }
    }

    private void logoutGoogle() {
        // Clearing the default account before disconnecting and reconnecting makes the client come
        // back without a remembered account; the local Google session is then dropped and the
        // panels refreshed.
        mPlusClient.clearDefaultAccount();
        mPlusClient.disconnect();
        mPlusClient.connect();

        AccountManager.instance().onGoogleLogout();
        toggleSignInVisibility();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without a session nothing is inflated, but returning true still shows the empty menu.
        if (AccountManager.instance().hasGooglePlusSession(mPlusClient)) {
            getSupportMenuInflater().inflate(R.menu.decline_accept_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
        case R.id.menuDecline:
            decline();
            break;
        case R.id.menuAccept:
            accept();
            break;
        default:
            consumed = false;
        }
        return consumed;
    }

    /**
     * The user id is parsed with Long.parseLong, so a non-numeric id throws NumberFormatException.
     * Without a session the panels are just refreshed, showing sign-in again.
     */
    private void accept() {
        if (AccountManager.instance().hasGooglePlusSession(mPlusClient)) {
            User user = AccountManager.instance().getUser();
            status = "accepted";
            GooglePlusDao.joinEvent(Long.parseLong(user.getId()),
                    eventId,
                    mPlusClient.getAccountName(),
                    status,
                    calendarHandler);
            throbber.setVisibility(View.VISIBLE);
            GplusTracker.onInvitationAccept();
        } else {
            toggleSignInVisibility();
        }
    }

    /**
     * Mirrors accept with the "declined" status and the decline tracking event.
     */
    private void decline() {
        if (AccountManager.instance().hasGooglePlusSession(mPlusClient)) {
            User user = AccountManager.instance().getUser();
            status = "declined";
            GooglePlusDao.joinEvent(Long.parseLong(user.getId()),
                    eventId,
                    mPlusClient.getAccountName(),
                    status,
                    calendarHandler);
            throbber.setVisibility(View.VISIBLE);
            GplusTracker.onInvitationDecline();
        } else {
            toggleSignInVisibility();
        }
    }
}
