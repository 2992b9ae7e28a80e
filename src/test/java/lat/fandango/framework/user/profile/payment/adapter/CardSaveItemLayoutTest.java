/*
 * Checks one payment-card row as it is bound to two cards in turn. setValues writes the masked
 * number, picks a brand icon and shows or hides the default check from the card's flag, and keeps
 * the listener. A delete tap hands the currently bound card to that listener. A known brand gets
 * its own drawable and an unknown one the generic card drawable.
 */
package lat.fandango.framework.user.profile.payment.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PaymentCard;

@RunWith(RobolectricTestRunner.class)
public class CardSaveItemLayoutTest {

    @Test
    public void rowShowsTheCardsBrandNumberAndDefaultMarkAndReportsItsDeletion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CardSaveItemLayout row = new CardSaveItemLayout(activity);
        List<PaymentCard> deleted = new ArrayList<>();

        PaymentCard diners = new PaymentCard("**** 3056", "DINERS", true);
        // The method reference adds each reported card to the list, so the list records every
        // delete callback.
        row.setValues(diners, deleted::add);
        assertEquals("**** 3056", row.mTxtCard.getText().toString());
        assertEquals(R.drawable.diners_club, shadowOf(row.mImgCard.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, row.mImgCheck.getVisibility());

        PaymentCard unknown = new PaymentCard("**** 0004", "Elo", false);
        // Rebinding the same row shows that setValues resets the icon and the check left by the
        // previous card.
        row.setValues(unknown, deleted::add);
        // Brand "Elo" matches no known brand here, so the generic credit-card drawable is used.
        assertEquals(R.drawable.creditcard, shadowOf(row.mImgCard.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, row.mImgCheck.getVisibility());
        row.mImgDelete.performClick();
        assertEquals(1, deleted.size());
        // assertSame proves the delete reports the card bound last, not the earlier diners card
        // bound to the same row.
        assertSame(unknown, deleted.get(0));
    }
}
