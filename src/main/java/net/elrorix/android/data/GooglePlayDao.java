/*
 * Signs a user in with a Google account. getToken activates the DaoHandler and then, in a Runnable
 * passed to ThreadHelper.invokeLater, gets the account id and an OAuth token for the plus.login
 * and email scopes through GoogleAuthUtil. It hands both to AccountManager, loads the profile, and
 * reports the outcome through the DaoHandler. A recoverable auth error goes to the caller's
 * Handler instead when that is possible. A USER_ACCT failure during login undoes the login and
 * clears the token before the error is reported.
 */
package net.elrorix.android.data;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.elrorix.android.activity.common.DaoHandler;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ThreadHelper;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

import net.elrorix.android.model.User;

/**
 * Syncing with Google Play
 */
public class GooglePlayDao {

    /**
     * Obtains a Google token and uses it to log in through AccountManager
     * @param accountName
     * @param h handler that receives a recoverable auth exception, may be null
     * @param dh
     * @param a
     */
    @SuppressWarnings("unused")
    public static void getToken(final String accountName, final Handler h, final DaoHandler dh,
            final Activity a) {

        // Activated before the work is scheduled, so the handler is already active when any
        // success or exception message is sent.
        dh.activate();

        ThreadHelper.invokeLater(new Runnable() {
            @Override
            public void run() {
                Logger.sd("FlxGplay", "GooglePlayDao.getToken for scope oauth2:https://www.googleapis.com/auth/plus.login email");

                String id = null;
                String token = null;
                try {
                    id = GoogleAuthUtil.getAccountId(a, accountName);
                    Logger.sd("FlxGplay", "GooglePlayDao.getToken id=" + id);
                    token = GoogleAuthUtil.getToken(a, accountName,
                            "oauth2:https://www.googleapis.com/auth/plus.login email");
                    Logger.sd("FlxGplay", "GooglePlayDao.getToken token received");
                } catch (UserRecoverableAuthException e) {

                    Logger.e("FlxGplay", "GooglePlayDao.getToken", e);
                    // The Handler route is used only when a Handler was given and the activity is
                    // not finishing. The message has what 0 and carries the exception as obj, and
                    // the exception's getIntent() gives the consent screen. Otherwise the error is
                    // wrapped through DaoException.create like the other failures.
                    if ((h != null) && (!a.isFinishing())) {
                        // Let the caller ask the user for consent
                        h.sendMessage(Message.obtain(null, 0, e));
                        return;
                    } else {
                        dh.sendExceptionMessage(DaoException.create(e));
                        return;
                    }
                } catch (GoogleAuthException e) {
                    Logger.e("FlxGplay", "GooglePlayDao.getToken", e);
                    dh.sendExceptionMessage(DaoException.create(e));
                    return;
                } catch (IOException e) {
                    Logger.e("FlxGplay", "GooglePlayDao.getToken", e);
                    dh.sendExceptionMessage(DaoException.create(e));
                    return;
                }

                // Reached only when both id and token were obtained, because every failure above
                // returns first.
                ProfileDao.resetUser();
                try {
                    AccountManager.instance().onGoogleLogin(id, token);
                    User u = ProfileDao.fetchUser(a, "LC");
                    AccountManager.instance().onGoogleLoggedIn(u.id);
                    dh.sendSuccessMessage();
                } catch (DaoException e) {
                    Logger.e("FlxGplay", "GooglePlayDao.getToken", e);

                    // For a USER_ACCT failure the stored login is undone and the token is removed
                    // from the GoogleAuthUtil cache, so a later getToken call asks for a fresh
                    // token instead of reusing this one.
                    if (e.getType() == DaoException.Type.USER_ACCT) {
                        try {
                            Logger.d("FlxGplay", "GooglePlayDao.getToken clear token");
                            AccountManager.instance().onGoogleLogout();
                            GoogleAuthUtil.clearToken(a, token);
                        } catch (GoogleAuthException e1) {
                            Logger.e("FlxGplay", "GooglePlayDao.getToken", e1);
                            dh.sendExceptionMessage(DaoException.create(e1));
                            return;
                        } catch (IOException e1) {
                            Logger.e("FlxGplay", "GooglePlayDao.getToken", e1);
                            dh.sendExceptionMessage(DaoException.create(e1));
                            return;
                        }
                    }

                    // Every DaoException reaches this line unless clearing the token threw. In
                    // that case the cleanup error was already reported and the method returned.
                    dh.sendExceptionMessage(e);
                }
            }
        });
    }


}
