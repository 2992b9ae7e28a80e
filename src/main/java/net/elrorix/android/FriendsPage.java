/*
 * Shows the signed-in user's friends in a list, after first sending a user who is not marked as
 * connected to ConnectRatePage and finishing if that flow does not return OK. On resume it shows a
 * progress dialog and schedules a timer task that fetches the user and friend list off the UI
 * thread. That task then posts to updateHandler, which either shows a retry dialog or rebuilds the
 * shared mData list through updatePage. The list holds an ad row first, then users sorted by rated
 * count or by last name with one-letter String section headers. The user field is written on the
 * timer thread and read on the UI thread.
 */
package net.elrorix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.elrorix.android.ads.AdView;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.LastNameComparator;
import net.elrorix.android.model.RatedCountComparator;
import net.elrorix.android.model.User;

public class FriendsPage extends ElrorixListActivity {

    /**
     * Intent extra holding the sort mode; zero or negative values fall back to SORT_ALPHABETICAL,
     * and any value other than SORT_REVIEW_COUNT also sorts alphabetically in sortUsers.
     */
    public static final String KEY_SORT_FRIENDS = "SORT_FRIENDS";
    public static final int SORT_ALPHABETICAL = 1; // default
    public static final int SORT_REVIEW_COUNT = 2;
    private static final int DIALOG_NETWORK_FAIL = 1;
    private static final int DIALOG_FRIENDS = 2;

    private int sortType = SORT_ALPHABETICAL;
    private User user;
    /**
     * Rows backing the adapter: an AdView, then either a no-friends String or the output of
     * sortUsers, which mixes String headers and User objects. updatePage refills it in place, so
     * the adapter keeps the same list.
     */
    private ArrayList<Object> mData;

    private ListView mFriendsList;
    /**
     * Null until onCreate decides; onResume unboxes it and starts loading only when it is true.
     */
    private Boolean isConnected;
    /**
     * Created in onResume, then cancelled and nulled in onDestroy; scheduleUpdatePageTask does
     * nothing while it is null.
     */
    private Timer timer;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Logger.d("FlxMain", "FriendsPage.onCreate");
        createActionBar();
        setActionBarTitle(R.string.my_friends_title);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(KEY_SORT_FRIENDS)) {
            sortType = bundle.getInt(KEY_SORT_FRIENDS);
            if (sortType <= 0) {
                sortType = SORT_ALPHABETICAL;
            }
        }

        mFriendsList = getListView();
        mFriendsList.setBackgroundResource(R.color.white);
        mFriendsList.setCacheColorHint(getResources().getColor(R.color.white));
        mFriendsList.setDividerHeight(0);

        mData = new ArrayList<Object>();
        ListAdapter mAdapter = new FriendsListAdapter(this, mData);
        setListAdapter(mAdapter);

        // isConnected is still null in a fresh instance, so any extras bundle triggers this check;
        // getBoolean gives false when the IsConnected key is missing, which sends the user to
        // ConnectRatePage with request code 2.
        if (bundle != null && isConnected == null) {
            Logger.d("FlxMain", "FriendsPage.onCreate has extras");
            isConnected = bundle.getBoolean("net.elrorix.IsConnected");
            if (isConnected == null || !isConnected) {
                Intent intent = new Intent(this, ConnectRatePage.class);
                intent.putExtra("net.elrorix.RequestCode", 2);
                startActivityForResult(intent, 2);
            }
        } else {
            // With no extras the page assumes a connection and fills the list at once; since user
            // is still null this shows only the ad and the no-friends row until the fetch
            // scheduled in onResume completes.
            isConnected = Boolean.TRUE;
            updatePage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Android delivers this result before onResume, so setting isConnected here lets the
        // following onResume start the fetch; any other outcome cancels and closes this page as
        // well.
        if (resultCode == RESULT_OK && requestCode == 2) {
            isConnected = Boolean.TRUE;
            // Set IS_CONNECTED=TRUE so it doesn't show connect/rate page again.
            Intent intent = getIntent();
            intent.putExtra("net.elrorix.IsConnected", Boolean.TRUE);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onPause() {
        Logger.d("FlxMain", "FriendsPage.onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.d("FlxMain", "FriendsPage.onResume");
        super.onResume();
        // Each resume reshows the progress dialog and schedules a new fetch; the fetch skips work
        // already done because user and its friends are kept between runs.
        if (isConnected) {
            if (timer == null) {
                timer = new Timer();
            }
            showDialog(DIALOG_FRIENDS);
            scheduleUpdatePageTask();
        }
    }

    @Override
    public void onDestroy() {
        Logger.d("FlxMain", "FriendsPage.onDestroy");
        super.onDestroy();
        // Cancelling and nulling the timer drops pending tasks and turns later
        // scheduleUpdatePageTask calls, such as a Retry tap, into no-ops.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = null;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case (DIALOG_NETWORK_FAIL):
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("The network connection failed. Press Retry to make another attempt.");
            builder.setTitle("Network Error");
            builder.setCancelable(false);
            // Retry repeats the onResume steps: show progress and schedule another fetch, which
            // requests only the parts of user that are still null.
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    showDialog(DIALOG_FRIENDS);
                    scheduleUpdatePageTask();
                }
            });
            // Cancel has no listener, so it only dismisses the dialog and leaves whatever
            // updatePage last drew.
            builder.setNegativeButton(getResources().getString(R.string.label_cancel), null);
            dialog = builder.create();
            break;
        case (DIALOG_FRIENDS):
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog).setMessage(getResources().getString(R.string.loading));
            ((ProgressDialog) dialog).setIndeterminate(true);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            break;
        default:
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog).setMessage(getResources().getString(R.string.loading));
            ((ProgressDialog) dialog).setIndeterminate(true);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }

        return dialog;
    }

    /** handles the result of the background fetch on the UI thread */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Created with the activity on the UI thread, so messages are handled there; a missing
            // user or friend list means a fetch failed, so the progress dialog is removed and the
            // retry dialog shown unless the page is closing.
            Logger.d("FlxMain", "FriendsPage.updateHandler");
            if (user == null || user.friends == null) {
                removeDialog(DIALOG_FRIENDS);
                if (!FriendsPage.this.isFinishing()) {
                    showDialog(DIALOG_NETWORK_FAIL);
                }
            } else {
                updatePage();
            }
        }
    };

    private void scheduleUpdatePageTask() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread about 100 ms after scheduling. The user is fetched only
                // when it or its friend list is missing, and friends only when the user has an id;
                // a failed step leaves the field null, which updateHandler treats as a network
                // failure.
                if ((user == null) || (user.friends == null)) {
                    try {
                        user = ProfileDao.fetchUser();
                    } catch (DaoException de) {
                        Logger.e("FlxMain", "FriendsPage.scheduleUpdatePageTask (failed to get user data)", de);
                        user = null; // Just to be sure
                    }
                }
                if (user != null && user.id != null && user.friends == null) {
                    try {
                        user.friends = ProfileDao.getFriends(user.id, -1);
                    } catch (DaoException de) {
                        Logger.e("FlxMain", "FriendsPage.scheduleUpdatePageTask (failed to get review data)", de);
                    }
                }
                // Posts whether or not the fetches succeeded; updateHandler reads the outcome from
                // the user field, not from the message.
                updateHandler.sendEmptyMessage(0);
            }
        };

        if (timer != null) {
            timer.schedule(task, 100L);
        }
    }

    /** update UI from the UI thread */
    private void updatePage() {
        // The ad row always comes first; a missing or empty friend list yields a single no-friends
        // String row instead of users.
        mData.clear();
        mData.add(new AdView(this, "MyFriends"));

        if ((user == null) || (user.friends == null) || (user.friends.isEmpty())) {
            mData.add(getResources().getString(R.string.no_friends));
        } else {
            List<Object> friends = (List<Object>) sortUsers(user.friends);
            mData.addAll(friends);
        }
        // The adapter wraps this same mData list, so redrawing the views is enough to show the new
        // rows.
        getListView().invalidateViews();
        removeDialog(DIALOG_FRIENDS);
        Trackers.instance().track("/friendsmovies/friends", "Friends Page");
    }

    @SuppressWarnings("unchecked")
    private List<?> sortUsers(List<User> friends) {
        List<User> users = null;
        if (SORT_REVIEW_COUNT == sortType) {
            Collections.sort(friends, new RatedCountComparator());
            users = friends;
        } else { // SORT_ALPHABETICAL
            Collections.sort(friends, new LastNameComparator());
            List<Object> result = new ArrayList<Object>();
            List<Object> otherSection = new ArrayList<Object>();
            // Starting at "#" means the first lettered user always opens a header, since "#" is
            // not a letter and never matches one.
            String prevLetter = "#";
            for (Iterator<User> i = friends.iterator(); i.hasNext();) {
                User u = i.next();
                if ((u.lastName != null) && (u.lastName.length() > 0)) {
                    String letter = u.lastName.toUpperCase().substring(0, 1);
                    if (Character.isLetter(letter.charAt(0))) {
                        if (!letter.equals(prevLetter)) {
                            prevLetter = letter;
                            result.add(prevLetter);
                        }
                        result.add(u);
                    } else {
                        // add to end
                        otherSection.add(u);
                    }
                } // else lastName is null or has a length of 0 characters
                else {
                    otherSection.add(u);
                }
            }
            if (!otherSection.isEmpty()) {
                result.add("#");
                result.addAll(otherSection);
            }
            // The mixed list is cast through List<?> to the declared type; its elements are not
            // all User, and updatePage treats it as List<Object>.
            users = (List<User>) (List<?>) result;
        }
        return users;
    }
}
