package unnamed;

import android.content.Context;
import android.net.Uri;

/** The signed-in user's data on the content API: profile, notification settings, favourite theaters, cards and tickets. */
public class UserRepository {

    // The signed-in user's favourite theaters, stored cards and tickets (Favorite, PaymentMethod and Ticket screens)

    public void getFavoriteTheaters(Context context, HttpRequest.Callback<SearchTheater[]> callback) {
        new ContentRepository(context).get("content/user/favorite-theaters?" + signedIn(context), SearchTheater[].class, callback);
    }

    public void getCards(Context context, HttpRequest.Callback<PaymentCard[]> callback) {
        new ContentRepository(context).get("content/user/cards?" + signedIn(context), PaymentCard[].class, callback);
    }

    /** Removes the stored card; the callback gets the cards left. */
    public void removeCard(Context context, PaymentCard card, HttpRequest.Callback<PaymentCard[]> callback) {
        new ContentRepository(context).post("content/user/cards", signedIn(context) + "&remove=" + Uri.encode(card.getCardNumber()),
                PaymentCard[].class, callback);
    }

    public void getTickets(Context context, HttpRequest.Callback<UserTicket[]> callback) {
        new ContentRepository(context).get("content/user/tickets?" + signedIn(context), UserTicket[].class, callback);
    }

    /** One ticket by its id, which the content API gives only with its transaction id and secret token. */
    public void getTicket(Context context, String dbId, String transactionId, String secretToken, HttpRequest.Callback<UserTicket> callback) {
        new ContentRepository(context).get("content/user/tickets/" + Uri.encode(dbId) + "?" + signedIn(context) + "&transaction_id="
                + Uri.encode(transactionId) + "&secret_token=" + Uri.encode(secretToken), UserTicket.class, callback);
    }

    // The signed-in user's profile and notification settings (MyAccount, EditProfile and Notifications screens)

    public void getProfile(Context context, HttpRequest.Callback<UserProfile> callback) {
        new ContentRepository(context).get("content/user/profile?" + signedIn(context), UserProfile.class, callback);
    }

    public void updateProfile(Context context, UserProfile profile, HttpRequest.Callback<UserProfile> callback) {
        new ContentRepository(context).post("content/user/profile", signedIn(context) + "&firstName=" + Uri.encode(profile.firstName)
                + "&lastName=" + Uri.encode(profile.lastName) + "&email=" + Uri.encode(profile.email), UserProfile.class, callback);
    }

    public void getNotifications(Context context, HttpRequest.Callback<NotificationSetting[]> callback) {
        new ContentRepository(context).get("content/user/notifications?" + signedIn(context), NotificationSetting[].class, callback);
    }

    public void setNotifications(Context context, NotificationSetting[] settings, HttpRequest.Callback<NotificationSetting[]> callback) {
        StringBuilder form = new StringBuilder(signedIn(context));
        for (NotificationSetting setting : settings) {
            form.append('&').append(Uri.encode(setting.id)).append('=').append(setting.enabled);
        }
        new ContentRepository(context).post("content/user/notifications", form.toString(), NotificationSetting[].class, callback);
    }

    private static String signedIn(Context context) {
        String token = RateMovieKt.accessToken(context);
        return "access_token=" + (token == null ? "" : Uri.encode(token));
    }
}
