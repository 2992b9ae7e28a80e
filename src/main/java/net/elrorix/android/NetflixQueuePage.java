/*
 * Shows the user's Netflix queues as tabs in a pager. It starts with a single instant tab and asks
 * NetflixDao for the available queues. When the reply lists both the disc available and disc saved
 * queues, hasDvdQueue is set and the adapter grows to three tabs. Each tab is a
 * NetflixQueueFragment created from its position, and the network error dialog's Retry refreshes
 * every queue fragment at once.
 */
package net.elrorix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.widget.Toast;

import com.elrorix.android.activity.common.NetflixQueueFragment;
import com.elrorix.android.utils.F;

import java.util.ArrayList;
import java.util.Arrays;

import net.elrorix.android.data.NetflixDao;

public class NetflixQueuePage extends TabViewPager {

    // Set once the available queues are known to include the DVD queues
    private boolean hasDvdQueue = false;
    private FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public int getCount() {
            // The count must match hasDvdQueue, and the pager only sees a change after
            // notifyDataSetChanged, which the success handler calls once the flag is set.
            return (hasDvdQueue) ? 3 : 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String string;
            // Positions 0 to 2 map to the instant, disc and saved-disc titles; any other position
            // falls back to the unknown title.
            switch (position) {
            case 0:
                string = getString(R.string.nf_instant);
                break;
            case 1:
                string = getString(R.string.nf_dvd);                
                break;
            case 2:
                string = getString(R.string.nf_dvd_saved);
                break;
            default:
                string = getString(R.string.nf_unknown);
                break;
            }
            return string;
        }

        @Override
        public Fragment getItem(int position) {
            // The position is handed to the fragment factory, so this index and the titles above
            // must stay in the same order.
            return NetflixQueueFragment.createInstance(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.netflix_queue_title);
        // View.setElevation exists only from API level 21, so older devices skip the call.
        if (F.API_LEVEL_21) {
            this.findViewById(R.id.tab_strip).setElevation(getToolbarElevation());
        }
        // The reply arrives later on one of the two handlers; until then only one tab shows.
        NetflixDao.fetchAvailableQueues(queueSuccessHandler, queueErrorHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this page as the last tab each time it comes to the front.
        ElrorixApplication.setLastTab(8);
    }

    @Override
    protected boolean isTopLevel() {
        return true;
    }

    @Override
    protected PagerAdapter getAdapter() {
        return fragmentPagerAdapter;
    }

    private Handler queueSuccessHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj must be a String[] of queue paths. The DVD tabs appear only when both disc
            // paths are present; either one alone keeps a single tab.
            ArrayList<String> queueList = new ArrayList<String>(
                    Arrays.asList((String[]) msg.obj));
            if (queueList.contains("/queues/disc/available")
                    && queueList.contains("/queues/disc/saved")) {
                hasDvdQueue = true;
                fragmentPagerAdapter.notifyDataSetChanged();
            }
            return true;
        }
    });

    private Handler queueErrorHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A failure only shows a toast, and the single instant tab remains.
            Toast.makeText(NetflixQueuePage.this,
                    "Unable to load your queues.",
                    Toast.LENGTH_SHORT).show();
            return true;
        }
    });

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 1:
            ProgressDialog loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getResources().getString(R.string.loading));
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(true);
            dialog = loadingDialog;
            break;
        case 2:
            AlertDialog.Builder ab = new AlertDialog.Builder(this).setMessage(
                    "The network connection failed. Press Retry to make another attempt.")
                    .setTitle("Network Error")
                    .setCancelable(false)
                    .setPositiveButton("Retry",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // Refreshes every attached NetflixQueueFragment, so all tabs
                                    // retry, not just the visible one.
                                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                                        if (fragment instanceof NetflixQueueFragment) {
                                            ((NetflixQueueFragment) fragment).onRefresh();
                                        }
                                    }
                                }
                            })
                    .setNegativeButton(
                            getResources().getString(R.string.cancel), null);
            dialog = ab.create();
            break;
        }
        return dialog;
    }

}
