/*
 * Hosts the theater detail layout for the theater id given in the intent or saved state, and
 * builds plain-text share content for it. Assist requests are passed to the detail fragment when
 * one is present.
 */
package com.elrorix.android.activity.phone;

import android.app.assist.AssistContent;
import android.content.Intent;
import android.os.Bundle;

import com.elrorix.android.activity.common.DecoratedActionBarFragmentActivity;
import com.elrorix.android.utils.F;

import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.data.TheaterDao;
import net.elrorix.android.model.Theater;

public class TheaterFragmentActivity extends DecoratedActionBarFragmentActivity {
    private Theater mTheater;
    private long mTheaterId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createActionBar();

        // Saved state is checked first because onSaveInstanceState stores the id there; a missing
        // key gives id 0.
        Bundle extras = savedInstanceState;

        if (extras == null) {
            extras = this.getIntent().getExtras();
        }
        if (extras != null) {
            mTheaterId = extras.getLong("net.elrorix.android.EXTRA_THEATER_ID");
            mTheater = TheaterDao.getTheater(mTheaterId);
        }

        setContentView(2130903238);

        // setElevation exists only from API level 21.
        if (F.API_LEVEL_21) {
            findViewById(2131690310).setElevation(getToolbarElevation());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set again on every resume, not only in onCreate.
        setActionBarTitle(2131230802);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The id is stored even when mTheater is null, so a restore repeats the same lookup.
        outState.putLong("net.elrorix.android.EXTRA_THEATER_ID", this.mTheaterId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected Intent createShareIntent() {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, createTheaterSummary(mTheater) +
                getString(2131231266, ApiBuilder.mobileUpsell()));
        return shareIntent;
    }

    /**
     * A null theater gives an empty string, so the share text is then only the upsell.
     */
    private static String createTheaterSummary(Theater t) {
        final StringBuilder sb = new StringBuilder();

        if (t != null) {
            sb.append(t.getProperty("name")).append("\n");
            sb.append(t.getProperty("phone")).append("\n");
            sb.append(TheaterFragmentActivity.makeTheaterAddressString(t)).append("\n");
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Example output: the street, a newline, then "city, state zip".
     */
    private static String makeTheaterAddressString(Theater t) {
        return t.getProperty("street") + "\n" + t.getProperty("city") + ", " + t.getProperty("state") + " " + t.getProperty("zip");
    }

    @Override
    public void onProvideAssistContent(AssistContent outContent) {
        // Assist content is provided only when the detail fragment exists in the layout.
        TheaterInfoFragment frag = (TheaterInfoFragment) getSupportFragmentManager().findFragmentById(2131690311);
        if (frag != null) {
            frag.onProvideAssistContent(outContent);
        }
    }
}
