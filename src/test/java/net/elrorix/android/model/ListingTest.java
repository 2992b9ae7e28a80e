/*
 * Checks when a showtime counts as elapsed and how a start after midnight is labelled with the
 * evening before. It also checks that an unreadable date gives no display time and is not counted
 * as elapsed.
 */
package net.elrorix.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListingTest {

    private static Listing at(Date start) throws Exception {
        // Formats local time without a zone, using the same pattern as the literal dates in the
        // second test.
        String iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(start);
        // A ticketUrl of JSONObject.NULL must come out as a null field.
        return new Listing(5501, new JSONObject().put("date", iso).put("ticketUrl", JSONObject.NULL));
    }

    @Test
    public void aShowtimeElapsesAtItsStartOrHalfAnHourLaterWithGrace() throws Exception {
        Listing tenMinutesAgo = at(new Date(System.currentTimeMillis() - 10 * 60000L));
        assertTrue(tenMinutesAgo.hasElapsed());
        // With grace, a showing that started ten minutes ago is not yet elapsed, but one that
        // started forty minutes ago is, which fits the half-hour cutoff.
        assertFalse(tenMinutesAgo.hasElapsed(true));
        assertTrue(at(new Date(System.currentTimeMillis() - 40 * 60000L)).hasElapsed(true));
        assertFalse(at(new Date(System.currentTimeMillis() + 60000L)).hasElapsed());
        assertNull(tenMinutesAgo.ticketUrl);
    }

    @Test
    public void startsAfterMidnightNameTheEveningTheyBelongTo() throws Exception {
        // A 01:30 start is labelled with the evening before, while a 04:00 start gets no label.
        Listing late = new Listing(5501, new JSONObject().put("date", "2026-12-16T01:30:00"));
        assertEquals("(Tuesday night)", late.getMidnightDisclaimer());
        assertEquals("01:30 AM", late.getDisplayTime());
        assertNull(new Listing(5501, new JSONObject().put("date", "2026-12-16T04:00:00")).getMidnightDisclaimer());
        Listing broken = new Listing(5501, new JSONObject().put("date", "tonight"));
        // An unparseable date gives no display time rather than throwing.
        assertNull(broken.getDisplayTime());
        assertFalse(broken.hasElapsed());
    }
}
