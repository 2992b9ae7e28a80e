/*
 * Shows two rows, comment and phone, and maps a tapped row's position through OPTIONS to the
 * option code it hands to the host activity.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import net.elrorix.android.R;

/** The ways to contact the app's team: a written comment (option 10) or a call (option 11). */
public class ContactFragment extends Fragment {

    public static final int OPTION_SEND_COMMENT = 10;
    public static final int OPTION_BY_PHONE = 11;

    public interface ContactListener {
        void onContactOptionSelected(int position);
    }

    /**
     * The order must match the row labels in onCreateView: row 0 is the comment label and gives
     * 10, row 1 is the phone label and gives 11.
     */
    private static final int[] OPTIONS = {OPTION_SEND_COMMENT, OPTION_BY_PHONE};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(requireContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1,
                new String[] {getString(R.string.txt_send_comment), getString(R.string.txt_by_phone)}));
        // The host activity must implement ContactListener or the cast throws; its parameter named
        // position receives the option code, not the row.
        list.setOnItemClickListener((parent, view, position, id) ->
                ((ContactListener) requireActivity()).onContactOptionSelected(OPTIONS[position]));
        return list;
    }
}
