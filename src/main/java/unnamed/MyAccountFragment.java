/*
 * Builds the account menu from the profile that an AccountPresenter passes to showUser, and routes
 * taps on its entries. onCreateView inflates the layout, wires the clicks, and hands the host
 * activity a new AccountPresenter with this fragment as its view. Every call to showUser rebuilds
 * the whole list: a login entry when there is no profile, the profile entries when there is one,
 * and then the shared entries. A tapped entry that carries a screen class starts that activity.
 * Every other entry goes to the host's onMenuItemSelected. The profile screen is started for a
 * result, so a logout made there reaches the host's logout.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.R;
import net.elrorix.android.user.profile.activities.ContactActivity;
import net.elrorix.android.user.profile.activities.FavoriteActivity;
import net.elrorix.android.user.profile.activities.ProfileActivity;
import net.elrorix.android.user.profile.activities.TicketActivity;

/**
 * The account menu: the signed-in user's name and email over the entries. The entries that the account screen routes go
 * to its listener; the profile, favourite theaters, tickets and contact entries open their screens from here, and a
 * logout reported by the profile screen goes to the listener.
 */
public class MyAccountFragment extends Fragment implements AccountPresenter.AccountView {

    /**
     * The host activity must implement this interface, because listener() casts requireActivity()
     * to it.
     */
    public interface MyAccountListener {
        void onMenuItemSelected(ProfileMenuItem profileMenuItem);

        void refresh();

        void logout();

        void setAccountPresenter(AccountPresenter accountPresenter);

        void onToggle(boolean isChecked);
    }

    /**
     * These ids are stored in each ProfileMenuItem, and open() and the host's onMenuItemSelected
     * branch on them.
     */
    public static final int ITEM_LOGIN = 0;
    public static final int ITEM_PROFILE = 1;
    public static final int ITEM_FAVORITES = 2;
    public static final int ITEM_TICKETS = 3;
    public static final int ITEM_CITY = 4;
    public static final int ITEM_FEEDBACK = 5;
    public static final int ITEM_EDIT_PROFILE = 6;
    public static final int ITEM_NOTIFICATIONS = 8;
    public static final int ITEM_RATE_APP = 12;
    public static final int ITEM_CONTACT = 13;
    public static final int ITEM_HELP = 15;

    /**
     * Ties the profile screen's result back to onActivityResult; it is the only activity here
     * started for a result.
     */
    private static final int PROFILE_REQUEST_CODE = 1;

    private TextView nameText;
    private TextView emailText;
    private ListView menu;

    public static MyAccountFragment newInstance() {
        return new MyAccountFragment();
    }

    /**
     * The host is looked up on every call rather than kept in a field, so this only works while
     * the fragment is attached; requireActivity throws otherwise.
     */
    private MyAccountListener listener() {
        return (MyAccountListener) requireActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_account, container, false);
        nameText = view.findViewById(R.id.myAccountName);
        emailText = view.findViewById(R.id.myAccountEmail);
        menu = view.findViewById(R.id.myAccountMenu);
        // The adapter holds ProfileMenuItem objects, so getItemAtPosition returns one and the cast
        // holds.
        menu.setOnItemClickListener((parent, item, position, id) -> open((ProfileMenuItem) parent.getItemAtPosition(position)));
        // A new presenter is made each time the view is created, with this instance as its
        // AccountView, so its showUser calls reach the views just found.
        listener().setAccountPresenter(new AccountPresenter(requireContext(), this, new UserRepository()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // back from the login, the profile editor or the city picker: the user and the menu are read again
        listener().refresh();
    }

    @Override
    public void showUser(UserProfile profile) {
        // showUser can arrive after the fragment is detached, and getString and requireContext
        // below would throw then.
        if (!isAdded()) {
            return;
        }
        nameText.setVisibility(profile == null ? View.GONE : View.VISIBLE);
        emailText.setVisibility(profile == null ? View.GONE : View.VISIBLE);
        if (profile != null) {
            nameText.setText(profile.firstName + " " + profile.lastName);
            emailText.setText(profile.email);
        }
        // Example: when signed out the list has 6 entries (login, city, contact, help, feedback,
        // rate); when signed in it has 10 (5 profile entries plus the same 5 shared ones).
        List<ProfileMenuItem> items = new ArrayList<>();
        if (profile == null) {
            items.add(item(ITEM_LOGIN, R.string.login_elrorix, null, null));
        } else {
            items.add(item(ITEM_PROFILE, R.string.txt_my_profile, null, ProfileActivity.class));
            items.add(item(ITEM_EDIT_PROFILE, R.string.txt_edit_profile, null, null));
            items.add(item(ITEM_NOTIFICATIONS, R.string.txt_profile_notification, null, null));
            items.add(item(ITEM_FAVORITES, R.string.txt_favorites, null, FavoriteActivity.class));
            items.add(item(ITEM_TICKETS, R.string.txt_account_tickets, null, TicketActivity.class));
        }
        items.add(item(ITEM_CITY, R.string.txt_account_chang_city, null, null));
        items.add(item(ITEM_CONTACT, R.string.txt_account_contact_us, null, ContactActivity.class));
        // Help and feedback carry a web address but no screen, so open() passes them to the host.
        items.add(item(ITEM_HELP, R.string.txt_help, getString(R.string.url_help), null));
        items.add(item(ITEM_FEEDBACK, R.string.txt_profile_feedback, getString(R.string.url_feedback), null));
        items.add(item(ITEM_RATE_APP, R.string.txt_rate_app, null, null));
        // simple_list_item_1 shows each entry's toString, which is its title.
        menu.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, items));
    }

    private ProfileMenuItem item(int id, int title, String url, Class<? extends Activity> screen) {
        return new ProfileMenuItem(id, getString(title), url, screen);
    }

    private void open(ProfileMenuItem item) {
        // Entries with no screen (login, edit profile, notifications, city, help, feedback, rate)
        // are the host's to handle.
        if (item.getScreen() == null) {
            listener().onMenuItemSelected(item);
            return;
        }
        Intent intent = new Intent(requireContext(), item.getScreen());
        // Only the profile screen is started for a result, because its logout has to come back
        // here.
        if (item.getId() == ITEM_PROFILE) {
            startActivityForResult(intent, PROFILE_REQUEST_CODE);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the profile screen ends with RESULT_OK after a logout
        if (requestCode == PROFILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Only a RESULT_OK from the profile request counts as a logout; a cancel or any other
            // request does nothing.
            listener().logout();
        }
    }
}
