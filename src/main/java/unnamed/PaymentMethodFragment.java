/*
 * Lists the signed-in user's stored cards in a ListView built in code. A single callback, show,
 * serves both loading and deleting. Each success replaces the adapter with the array it is given,
 * so after removeCard the list shows the cards the repository returned. Each row is a
 * CardSaveItemLayout given its card and this fragment, so its delete action comes back to
 * onDelete. With no access token the host is told to close, and the empty list is still returned.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import lat.fandango.framework.user.profile.payment.adapter.CardSaveItemLayout;

import net.elrorix.android.R;

/**
 * The signed-in user's stored cards from the content API, each row with its delete button; a deleted card is removed
 * there and the cards left are shown. Without a signed-in user there are no cards, and the screen is closed.
 */
public class PaymentMethodFragment extends Fragment implements CardSaveItemLayout.OnCardActionListener {

    public interface PaymentMethodListener {
        void onClose();
    }

    private ListView list;

    /**
     * Shared by getCards and removeCard, so both answers render the same way and both errors show
     * the same toast.
     */
    private final HttpRequest.Callback<PaymentCard[]> show = new HttpRequest.Callback<PaymentCard[]>() {
        @Override
        public void onSuccess(PaymentCard[] cards) {
            if (!isAdded()) return;
            // The resource id is 0 because getView builds every row itself instead of inflating
            // one.
            list.setAdapter(new ArrayAdapter<PaymentCard>(requireContext(), 0, cards) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A recycled row is reused as it is; the cast holds because this adapter only
                    // ever creates CardSaveItemLayout rows.
                    CardSaveItemLayout row = convertView != null ? (CardSaveItemLayout) convertView : new CardSaveItemLayout(getContext());
                    row.setValues(getItem(position), PaymentMethodFragment.this);
                    return row;
                }
            });
        }

        @Override
        public void onError(RequestError error) {
            Logger.log("cards not loaded: " + error.getMessage());
            if (!isAdded()) return;
            Toast.makeText(requireContext(), R.string.error_unexpected, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(requireContext());
        // A null access token means nobody is signed in, so no cards are requested.
        if (RateMovieKt.accessToken(requireContext()) == null) {
            ((PaymentMethodListener) requireActivity()).onClose();
        } else {
            Injection.provideUserRepository().getCards(requireContext(), show);
        }
        return list;
    }

    @Override
    public void onDelete(PaymentCard card) {
        // The card comes from the row's delete button, and the answer refreshes the list through
        // show.
        Injection.provideUserRepository().removeCard(requireContext(), card, show);
    }
}
