/*
 * The list starts empty and fills in when the user repository's tickets arrive, through an
 * ArrayAdapter over the array whose two-line rows show the movie name, then the theater with the
 * formatted show time. A tap reads the ticket at that position and hands its transaction id,
 * secret token, id and active flag to the activity, which must implement TicketListener. If
 * loading fails, the error is logged and a short toast appears while the fragment is still
 * attached.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import net.elrorix.android.R;

/** The signed-in user's tickets from the content API (movie; theater and show time); a ticket opens its details. */
public class TicketFragment extends Fragment {

    public interface TicketListener {
        void onTicketSelected(String transactionId, String secretToken, String dbId, boolean isActive);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(requireContext());
        Injection.provideUserRepository().getTickets(requireContext(), new HttpRequest.Callback<UserTicket[]>() {
            @Override
            public void onSuccess(UserTicket[] tickets) {
                // The reply can arrive after the fragment has left its activity, and then
                // requireContext would throw.
                if (!isAdded()) return;
                list.setAdapter(new ArrayAdapter<UserTicket>(requireContext(), android.R.layout.simple_list_item_2, android.R.id.text1, tickets) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // The super call inflates or reuses the row and writes the ticket's
                        // toString into text1, which the next lines replace.
                        View row = super.getView(position, convertView, parent);
                        UserTicket ticket = getItem(position);
                        ((TextView) row.findViewById(android.R.id.text1)).setText(ticket.getMovieName());
                        ((TextView) row.findViewById(android.R.id.text2)).setText(getString(R.string.txt_ticket_where_when,
                                ticket.getTheaterName(), DateFormatter.format(ticket.getShowTime(), getString(R.string.txt_ticket_time_format))));
                        return row;
                    }
                });
            }

            @Override
            public void onError(RequestError error) {
                // This runs before the isAdded check, so the failure is logged even after the
                // fragment is gone.
                Logger.log("tickets not loaded: " + error.getMessage());
                if (!isAdded()) return;
                Toast.makeText(requireContext(), R.string.error_unexpected, Toast.LENGTH_SHORT).show();
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            UserTicket ticket = (UserTicket) parent.getItemAtPosition(position);
            ((TicketListener) requireActivity()).onTicketSelected(ticket.getTransactionId(), ticket.getSecretToken(), ticket.getId(), ticket.isActive());
        });
        return list;
    }
}
