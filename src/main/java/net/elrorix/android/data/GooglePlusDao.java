package net.elrorix.android.data;

import android.content.Context;

import com.elrorix.android.activity.common.DaoHandler;

/**
 * Calendar events and invitations through the user's Google+ account. Google+ sign-in is not
 * available in this build, so every call reports that the user is not signed in.
 */
public class GooglePlusDao {

    private static void notSignedIn(DaoHandler handler) {
        handler.sendExceptionMessage(DaoException.create(DaoException.Type.USER_ACCT, "Not signed in to Google+"));
    }

    /**
     * On success the handler gets the new event's id.
     */
    public static void createEvent(long userId, long movieId, long theaterId, String showtime, DaoHandler handler) {
        notSignedIn(handler);
    }

    public static void joinEvent(long userId, String eventId, String accountName, String status, DaoHandler handler) {
        notSignedIn(handler);
    }

    public static void getToken(String personId, String accountName, DaoHandler handler, Context context) {
        notSignedIn(handler);
    }
}
