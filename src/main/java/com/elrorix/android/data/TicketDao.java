/*
 * Keeps the upcoming-ticket response in a static in-memory cache and refreshes it from the server
 * on a background thread. It also offers two fire-and-forget calls: one links a retail user ID,
 * and one fetches that ID back into the application. getTicketUpcoming answers either from the
 * cache on the calling thread or after a background fetch, through the success or error Handler.
 * The cache lives in volatile statics shared between threads, and resetTicketUpcoming clears it so
 * the next request fetches again.
 */
package com.elrorix.android.data;

import android.os.Handler;
import android.os.Message;

import com.elrorix.android.di.DiWrap;
import com.elrorix.android.model.gson.TicketUpcomingResponse;
import com.elrorix.android.model.gson.utils.ResponseBuilder;
import com.elrorix.android.net.RestClient;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ThreadHelper;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.data.DaoException;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketDao {

    /**
     * A null value means nothing has been fetched yet, the cache was reset, or the last fetch
     * returned null.
     */
    private static volatile TicketUpcomingResponse ticketUpcomingResponse;
    /**
     * Wall-clock milliseconds of the last non-null fetch. It starts at 0, which counts as expired.
     */
    private static volatile long lastRefreshTime;

    public static void getTicketUpcoming(final Handler successHandler, final Handler errorHandler) {
        // The volatile field is read once so that the check and the delivery use the same object.
        final TicketUpcomingResponse cached = ticketUpcomingResponse;
        if (cached == null || shouldRefresh()) {
            ThreadHelper.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        TicketUpcomingResponse response = fetchTicketUpcoming();
                        // The result is stored even when it is null, so a null response also
                        // empties the cache.
                        TicketDao.ticketUpcomingResponse = response;
                        if (response != null) {
                            lastRefreshTime = System.currentTimeMillis();
                            // successHandler is used without a null check, so it must be non-null;
                            // errorHandler may be null.
                            successHandler.sendMessage(Message.obtain(null, 0, response));
                        } else if (errorHandler != null) {
                            DaoException de = DaoException.create(DaoException.Type.SERVER_API, "null response");
                            errorHandler.sendMessage(Message.obtain(null, 0, de));
                        }
                    } catch (DaoException de) {
                        Logger.w("FlxMain", "TicketDao.getTicketUpcoming " + de.getMessage());
                        if (errorHandler != null) {
                            errorHandler.sendMessage(Message.obtain(null, 0, de));
                        }
                    }
                }
            });
        } else {
            // The cached path calls handleMessage directly and synchronously on the caller's
            // thread. The fetch path uses sendMessage, which queues the message on the handler's
            // looper.
            successHandler.handleMessage(Message.obtain(null, 0, cached));
        }
    }

    private static TicketUpcomingResponse fetchTicketUpcoming() throws DaoException {
        RestClient client = new RestClient(ApiBuilder.ticketUpcoming());
        String jstring;
        try {
            jstring = client.get(false).getResponse();
        } catch (IOException e) {
            Logger.e("FlxMain", "TicketDao.getTicketUpcoming", e);
            throw DaoException.create(e);
        }

        // A non-success HTTP code, or a body that DaoException recognises as an error, becomes a
        // DaoException built from that body.
        if (!client.isResponseCodeSuccess() || DaoException.hasError(jstring)) {
            DaoException de = DaoException.create(jstring);
            throw de;
        }

        try {
            return ResponseBuilder.createTicketUpcomingResponse(jstring);
        } catch (JsonSyntaxException je) {
            Logger.e("FlxMain", "TicketDao.getTicketUpcoming", je);
            throw DaoException.create(je);
        }
    }

    private static boolean shouldRefresh() {
        boolean isLoggedIn = AccountManager.instance().hasUserSession() || DiWrap.elrorixComponentStaticDontUseThis().sharedPrefs().getHasPurchasedTicket();
        // 1000 * 60 * 30 = 1,800,000 ms, or 30 minutes. For example, a fetch at time T counts as
        // fresh until T + 1,800,000.
        boolean inAppCacheNotExpired = lastRefreshTime + (1000 * 60 * 30) > System.currentTimeMillis();
        // A refresh is forced only for a user with a session or a purchased ticket, and only after
        // 30 minutes. Otherwise a non-null cache is reused until it is reset.
        return isLoggedIn && !inAppCacheNotExpired;
    }

    public static TicketUpcomingResponse getCachedTicketUpcomingResponse() {
        return ticketUpcomingResponse;
    }

    /**
     * lastRefreshTime is left as it is; the null cache alone forces the next fetch.
     */
    public static void resetTicketUpcoming() {
        Logger.d("FlxMain", "TicketDao.resetTicketUpcoming");
        TicketDao.ticketUpcomingResponse = null;
    }

    /**
     * The link request runs in the background, and a failure is only logged; the caller gets no
     * result.
     */
    public static void linkRetailUser(final String retailUserId) {
        ThreadHelper.invokeLater(new Runnable() {
            public void run() {
                try {
                    RestClient.postTo(ApiBuilder.ticketLinkRetailUser(retailUserId));
                } catch (IOException e) {
                    Logger.w("FlxApi", "TicketDao.linkRetailUser", e);
                }
            }
        });
    }

    public static void fetchRetailUser() {
        Runnable fetchUser = new Runnable() {
            @Override
            public void run() {
                Logger.d("FlxApi", "TicketDao.fetchRetailUser");
                RestClient client = new RestClient(ApiBuilder.ticketRetailUser());
                String jstring;
                try {
                    jstring = client.get().getResponse();
                } catch (IOException ie) {
                    Logger.w("FlxApi", "TicketDao.fetchRetailUser", ie);
                    return;
                }
                if (!client.isResponseCodeSuccess() || DaoException.hasError(jstring)) {
                    Logger.e("FlxApi", "TicketDao.fetchRetailUser error: " + jstring);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(jstring);
                    String retailUserId = json.optString("retailUserId");
                    // optString returns "" when the key is missing, so a missing ID leaves the
                    // stored retail user ID unchanged.
                    if (!"".equals(retailUserId)) {
                        ElrorixApplication.setRetailUserId(retailUserId);
                    }
                } catch (JSONException je) {
                    Logger.w("FlxApi", "TicketDao.fetchRetailUser", je);
                }
            }
        };
        DiWrap.elrorixComponentStaticDontUseThis().threadHelper().invokeReuse(fetchUser, "fetchRetailUser");
    }

}
