/*
 * Lists the numbers from the contact_phones string array in a plain ListView; a tap on row n
 * passes the nth number to the host activity through ByPhoneListener.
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

/** The team's phone numbers; a tap asks the screen to dial one. */
public class ByPhoneFragment extends Fragment {

    public interface ByPhoneListener {
        void dialPhone(String phone);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] phones = getResources().getStringArray(R.array.contact_phones);
        ListView list = new ListView(requireContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, phones));
        // The host activity must implement ByPhoneListener, or this cast throws ClassCastException
        // on the first tap. The row position indexes phones directly because the adapter shows
        // that same array in order.
        list.setOnItemClickListener((parent, view, position, id) ->
                ((ByPhoneListener) requireActivity()).dialPhone(phones[position]));
        return list;
    }
}
