/*
 * Drives the theater list's location picker. At the starting location the list shows a nearby
 * theater; a postal code typed into the picker dialog must then replace the list with theaters
 * near that code and be stored as the user's zip.
 */
package com.elrorix.android.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.Screens;
import net.elrorix.android.TheaterListPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationSettingsFragmentTest {

    @Test
    public void aPostalCodeTypedInThePickerMovesTheTheaterListThere() throws Exception {
        Screens.ready();
        // The list is expected to show Riverside Twelve at this location before the picker is
        // used.
        Screens.atMapleFalls();
        Activity page = Screens.open(new Intent(RuntimeEnvironment.getApplication(), TheaterListPage.class));
        Screens.waitForTexts(page, "Riverside Twelve");

        page.findViewById(R.id.theater_list_locale).performClick();
        Screens.waitForTexts(page, t -> ShadowDialog.getLatestDialog() != null, 5000);
        // The picker's views live in the dialog's own window, so they are looked up from the
        // dialog's decor view, not from the page's.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) picker.findViewById(R.id.location_entry_edit)).setText("98101");
        picker.findViewById(R.id.update_location_button).performClick();

        // Both conditions must hold in the same poll, so a list that shows the new theater while
        // still holding the old one does not pass.
        List<String> texts = Screens.waitForTexts(page,
                t -> t.contains("Harbor City Grand") && !t.contains("Riverside Twelve"), 20000);
        assertTrue(texts.toString(), texts.contains("Harbor City Grand"));
        assertFalse(texts.toString(), texts.contains("Riverside Twelve"));
        // The code is stored application-wide and read back through the static getter.
        assertEquals("98101", ElrorixApplication.getUserZip());
    }
}
