/*
 * Follows one ticket purchase from launch to close. The static launch builds an intent on a caller
 * activity, and the purchase activity, started from that intent, loads the checkout URL with the
 * four ids as query parameters. Its web client then decides which links stay in the page: checkout
 * links do, an outside link opens a dialog, and the done link lets Back close the activity.
 * Without the T-id extra, the activity finishes at once.
 */
package lat.fandango.framework.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.elrorix.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FandangoPurchaseActivityTest {

    /**
     * A plain activity acts as the caller, and its shadow records the intent the launch method
     * starts.
     */
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void purchaseLoadsItsPageGoesBackThroughTheCheckoutAndClosesAfterTheDoneLink() {
        FandangoPurchaseActivity.launch(caller, "http://tickets.example/checkout", "770001", "T42", "theater9", "2026-12-16");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        FandangoPurchaseActivity purchase = Robolectric.buildActivity(FandangoPurchaseActivity.class, intent).setup().get();
        WebView web = purchase.findViewById(R.id.buyTickets_webview_content);
        // The base URL gets mid, tid, theaterId and date appended in that order, each from a
        // launch argument.
        assertEquals("http://tickets.example/checkout?mid=770001&tid=T42&theaterId=theater9&date=2026-12-16",
                shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link under the checkout path returns false, so the web view loads it itself and Back
        // then stays within the purchase.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://tickets.example/checkout/seats"));
        purchase.onBackPressed();
        assertFalse(purchase.isFinishing());

        assertTrue(client.shouldOverrideUrlLoading(web, "https://payments.example/terms"));
        // Idling the main looper runs the posted work so the dialog for the outside link is
        // showing before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());

        assertTrue(client.shouldOverrideUrlLoading(web, "movieapp://purchase/done"));
        // Once the done link has been seen, Back finishes the activity instead of staying in the
        // page.
        purchase.onBackPressed();
        assertTrue(purchase.isFinishing());

        // The same intent without the T-id extra makes the activity finish during setup.
        intent.removeExtra("param_tid");
        assertTrue(Robolectric.buildActivity(FandangoPurchaseActivity.class, intent).setup().get().isFinishing());
    }
}
