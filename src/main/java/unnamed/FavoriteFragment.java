/*
 * Builds a ListView in code and asks the user repository for the favourite theaters. On success,
 * each row shows a theater's name and address. Tapping a row sends that theater's id and name to
 * the host activity through FavoriteListener. The list stays empty until the answer arrives; on an
 * error, a toast is shown if the fragment is still attached.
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

/** The signed-in user's favourite theaters (name and address) from the content API; a theater opens its detail screen. */
public class FavoriteFragment extends Fragment {

    /**
     * The host activity must implement this, because the click handler casts requireActivity() to
     * it.
     */
    public interface FavoriteListener {
        void openTheaterDetail(String theaterId, String theaterName);

        void onFavoriteChanged(String movieId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(requireContext());
        Injection.provideUserRepository().getFavoriteTheaters(requireContext(), new HttpRequest.Callback<SearchTheater[]>() {
            @Override
            public void onSuccess(SearchTheater[] theaters) {
                // requireContext() throws once the fragment is detached, so a late answer is
                // dropped.
                if (!isAdded()) return;
                list.setAdapter(new ArrayAdapter<SearchTheater>(requireContext(), android.R.layout.simple_list_item_2, android.R.id.text1, theaters) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // super.getView puts the item's toString() in text1; the next two lines
                        // replace it with the name and fill text2 with the address.
                        View row = super.getView(position, convertView, parent);
                        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getName());
                        ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getAddress());
                        return row;
                    }
                });
            }

            @Override
            public void onError(RequestError error) {
                Logger.log("favorite theaters not loaded: " + error.getMessage());
                if (!isAdded()) return;
                Toast.makeText(requireContext(), R.string.error_unexpected, Toast.LENGTH_SHORT).show();
            }
        });
        // Rows exist only after a successful load, so a click always finds a loaded SearchTheater.
        list.setOnItemClickListener((parent, view, position, id) -> {
            SearchTheater theater = (SearchTheater) parent.getItemAtPosition(position);
            ((FavoriteListener) requireActivity()).openTheaterDetail(theater.getId(), theater.getName());
        });
        return list;
    }
}
