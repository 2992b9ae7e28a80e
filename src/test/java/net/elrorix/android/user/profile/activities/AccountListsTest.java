package net.elrorix.android.user.profile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import lat.fandango.framework.user.profile.payment.adapter.CardSaveItemLayout;

import net.elrorix.android.ContentApiServer;
import net.elrorix.android.Screens;
import net.elrorix.android.content.theater.activity.TheaterDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PaymentCard;

@RunWith(RobolectricTestRunner.class)
public class AccountListsTest {

    @Before
    public void startApi() throws Exception {
        ContentApiServer.start();
    }
    private static List<String> shows(Activity screen, String... texts) throws InterruptedException {
        List<String> shown = Screens.waitForTexts(screen, texts);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(texts)));
        return shown;
    }

    @Test
    public void favoriteListsTheUsersTheatersAndOpensOne() throws Exception {
        Screens.signInSession("jwren", "lantern42");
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
        Screens.signInSession("jwren", "lantern42");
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
        Screens.signInSession("jwren", "lantern42");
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
