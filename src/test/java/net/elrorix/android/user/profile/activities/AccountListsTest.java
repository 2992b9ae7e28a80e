package net.elrorix.android.user.profile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import lat.fandango.framework.user.login.data.dao.AuthSharedPrefDaoImpl;
import lat.fandango.framework.user.profile.payment.adapter.CardSaveItemLayout;

import net.elrorix.android.ContentApiServer;
import net.elrorix.android.Screens;
import net.elrorix.android.content.theater.activity.TheaterDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AuthSession;
import unnamed.LocalStorage;
import unnamed.PaymentCard;

@RunWith(RobolectricTestRunner.class)
public class AccountListsTest {

    @Before
    public void startApi() throws Exception {
        ContentApiServer.start();
    }

    /** Signs jwren in at the content API and keeps the session as the login screen does. */
    private static void signIn() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("elrorix.api.host") + "/tokens.json").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("login=jwren&password=lantern42".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            String token = new Gson().fromJson(in, JsonObject.class).get("token").getAsString();
            new AuthSharedPrefDaoImpl(new LocalStorage(RuntimeEnvironment.getApplication()))
                    .saveSession(new AuthSession(token, "refresh", 3600, "2030-01-01"));
        }
    }

    private static List<String> shows(Activity screen, String... texts) throws InterruptedException {
        List<String> shown = Screens.waitForTexts(screen, texts);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(texts)));
        return shown;
    }

    @Test
    public void favoriteListsTheUsersTheatersAndOpensOne() throws Exception {
        signIn();
        FavoriteActivity favorite = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        List<String> texts = shows(favorite, "Favorite theaters", "Riverside Twelve", "Harbor City Grand", "400 Pier St, Harbor City");
        assertFalse(texts.contains("Bijou on Fifth"));
        Intent theater = Screens.click(favorite, "Harbor City Grand");
        assertEquals(TheaterDetailActivity.class.getName(), theater.getComponent().getClassName());
        assertEquals("5504", theater.getStringExtra("theaterId"));
        assertEquals("Harbor City Grand", theater.getStringExtra("theaterName"));
    }

    @Test
    public void paymentMethodListsTheStoredCardsAndRemovesOneAndClosesWithoutAUser() throws Exception {
        assertTrue(Robolectric.buildActivity(PaymentMethodActivity.class).setup().get().isFinishing());
        signIn();
        PaymentMethodActivity payment = Robolectric.buildActivity(PaymentMethodActivity.class).setup().get();
        shows(payment, "My cards", "**** 1111", "**** 4444", "**** 5904");
        ((CardSaveItemLayout) Screens.find(payment, v -> v instanceof CardSaveItemLayout
                && "**** 4444".equals(((PaymentCard) v.getTag()).getCardNumber()))).mImgDelete.performClick();
        assertFalse(Screens.waitForTexts(payment, t -> !t.contains("**** 4444"), 10000).contains("**** 4444"));

        PaymentMethodActivity again = Robolectric.buildActivity(PaymentMethodActivity.class).setup().get();
        List<String> left = shows(again, "**** 1111", "**** 5904");
        assertFalse(left.contains("**** 4444"));
    }

    @Test
    public void ticketListsTheUsersTicketsAndOneOpensItsDetails() throws Exception {
        signIn();
        TicketActivity tickets = Robolectric.buildActivity(TicketActivity.class).setup().get();
        shows(tickets, "My tickets", "The Lantern Keepers", "Quarry Road");
        Intent detail = Screens.click(tickets, "Quarry Road");
        assertEquals(TicketDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertFalse(detail.getBooleanExtra("is_active", true));

        TicketDetailActivity ticket = Robolectric.buildActivity(TicketDetailActivity.class, detail).setup().get();
        shows(ticket, "Quarry Road", "Past show", "Bijou on Fifth\n5 Fifth Ave, Maple Falls", "Seats: C4",
                "Confirmation number: RB3X8D");
    }
}
