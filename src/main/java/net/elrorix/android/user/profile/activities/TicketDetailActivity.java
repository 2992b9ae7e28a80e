/*
 * Shows one ticket: onCreate sets up the toolbar and the active or past label from the "is_active"
 * extra at once, defaulting to past when it is missing, then asks the user repository for the
 * ticket with the "db_id", "ticket_id" and "secret_token" extras. The detail views are filled only
 * in the success callback; on error the message is logged, a short toast appears and those views
 * keep what the layout holds.
 */
package net.elrorix.android.user.profile.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import lat.fandango.framework.app.common.view.activity.FandangoActivity;

import net.elrorix.android.R;

import unnamed.ActivityStyler;
import unnamed.DateFormatter;
import unnamed.HttpRequest;
import unnamed.Injection;
import unnamed.Logger;
import unnamed.RequestError;
import unnamed.UserTicket;

/**
 * One of the signed-in user's tickets, loaded from the content API with the identifiers TicketActivity passes: the
 * movie, theater, show time, seats and confirmation number, and whether the show is still to come.
 */
public class TicketDetailActivity extends FandangoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStyler.apply(this, false);
        setContentView(R.layout.activity_ticket_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // These calls rely on setSupportActionBar having run first, since only then does
        // getSupportActionBar return this toolbar's action bar.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setTitle(getString(R.string.txt_ticket_detail));

        ((TextView) findViewById(R.id.ticketStatusText)).setText(
                getIntent().getBooleanExtra("is_active", false) ? R.string.txt_ticket_active : R.string.txt_ticket_past);
        Injection.provideUserRepository().getTicket(this, getIntent().getStringExtra("db_id"), getIntent().getStringExtra("ticket_id"),
                getIntent().getStringExtra("secret_token"), new HttpRequest.Callback<UserTicket>() {
                    // Runs after the request ends, filling every detail view from the ticket. The
                    // theater view puts the name and address on two lines, and the seats are
                    // joined with ", ", e.g. F7 and F8 become "F7, F8" inside the seats string.
                    @Override
                    public void onSuccess(UserTicket ticket) {
                        ((TextView) findViewById(R.id.ticketMovieText)).setText(ticket.getMovieName());
                        ((TextView) findViewById(R.id.ticketTheaterText)).setText(ticket.getTheaterName() + "\n" + ticket.getTheaterAddress());
                        ((TextView) findViewById(R.id.ticketTimeText)).setText(
                                DateFormatter.format(ticket.getShowTime(), getString(R.string.txt_ticket_time_format)));
                        ((TextView) findViewById(R.id.ticketSeatsText)).setText(getString(R.string.txt_ticket_seats, TextUtils.join(", ", ticket.getSeats())));
                        ((TextView) findViewById(R.id.ticketConfirmationText)).setText(
                                getString(R.string.txt_ticket_confirmation, ticket.getTransactionId()));
                    }

                    @Override
                    public void onError(RequestError error) {
                        Logger.log("ticket not loaded: " + error.getMessage());
                        // TicketDetailActivity.this is needed because a bare this here would be
                        // the callback object, not a Context.
                        Toast.makeText(TicketDetailActivity.this, R.string.error_unexpected, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
