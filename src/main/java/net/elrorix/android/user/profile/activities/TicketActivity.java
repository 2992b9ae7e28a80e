/*
 * Lists the user's tickets through TicketFragment and opens TicketDetailActivity for the ticket
 * picked there. onCreate sets the layout, adds the fragment on a fresh start or fetches the
 * restored one, and then sets up the toolbar. The picked ticket's transaction id, secret token,
 * database id and active flag are passed to the detail screen as intent extras.
 */
package net.elrorix.android.user.profile.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import lat.fandango.framework.app.common.view.activity.FandangoActivity;

import net.elrorix.android.R;

import unnamed.ActivityStyler;
import unnamed.TicketFragment;

public class TicketActivity extends FandangoActivity implements TicketFragment.TicketListener {

    public TicketFragment ticketFragment;

    private void initTool() {
        // The up arrow appears in the display flags, but setDisplayHomeAsUpEnabled is not called
        // and no options handler exists in this activity.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setTitle(getResources().getString(R.string.txt_account_tickets));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStyler.apply(this, false);

        setContentView(R.layout.activity_ticket);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null bundle is a fresh start; otherwise the restored fragment is fetched, so only one
        // TicketFragment sits in contentLayout.
        if (savedInstanceState == null) {
            ticketFragment = new TicketFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.contentLayout, ticketFragment);
            transaction.commit();
        } else {
            ticketFragment = (TicketFragment) fragmentManager.findFragmentById(R.id.contentLayout);
        }

        initTool();
    }

    @Override
    public void onResume() {
        // Adds nothing beyond the superclass behavior.
        super.onResume();
    }

    @Override
    public void onTicketSelected(String transactionId, String secretToken, String dbId, boolean isActive) {

        // TICKET DETAIL
        Intent intent = new Intent(this, TicketDetailActivity.class);
        // The extra keys "ticket_id", "secret_token" and "db_id" carry strings, and "is_active"
        // carries a boolean; a reader has to use the same keys and types, or it gets null or its
        // default.
        intent.putExtra("ticket_id", transactionId);
        intent.putExtra("secret_token", secretToken);
        intent.putExtra("db_id", dbId);
        intent.putExtra("is_active", isActive);
        startActivity(intent);

    }

}
