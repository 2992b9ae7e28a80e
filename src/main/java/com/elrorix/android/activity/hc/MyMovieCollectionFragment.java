/*
 * Loads the signed-in user's locker rights each time the page resumes and shows a chosen subset of
 * them in a grid. A success handler rebuilds mRights from the user held by AccountManager and
 * tells the grid's adapter to refresh, while an error handler hides the spinner and shows the
 * failure. Both handlers ignore replies that arrive after the fragment has left its activity.
 * Tapping a tile pushes MovieDetailsFragment onto Main's content stack, passing that right's asset
 * id, right id and whether it is a season.
 */
package com.elrorix.android.activity.hc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.utils.ErrorDialog;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.LockerRightGridViewAdapter;
import net.elrorix.android.R;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.LockerRight;

/**
 * The signed-in user's collection on the tablet: the movies that can be streamed or downloaded and
 * the seasons of their locker, in a grid. A title opens its details with its locker right.
 */
public class MyMovieCollectionFragment extends ElrorixFragment {

    /**
     * The grid's backing list; rebuilt on every successful load.
     */
    private final List<LockerRight> mRights = new ArrayList<LockerRight>();
    private GridView mGridView;
    private View mThrobber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.movie_collection, container, false);
        mGridView = (GridView) view.findViewById(R.id.gridview);
        mThrobber = view.findViewById(R.id.throbber);
        mGridView.setAdapter(new LockerRightGridViewAdapter(getActivity(), mRights));
        mGridView.setOnItemClickListener(mRightClickListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPage();
        // Reloads on every resume, so rights gained elsewhere show when the user comes back.
        ProfileDao.getUserLockerRights(mSuccessHandler, mErrorHandler);
    }

    @Override
    public void trackPage() {
        Trackers.instance().track("/mymovies/mycollection", "My Movies - My Collection");
    }

    private final Handler mSuccessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies can arrive after the fragment was detached or is being removed; touching
            // views or the activity then would fail.
            if (getActivity() == null || isRemoving()) {
                return;
            }
            mThrobber.setVisibility(View.GONE);
            mRights.clear();
            // The rows come from the user AccountManager holds rather than from the message.
            for (LockerRight right : AccountManager.instance().getUser().getLockerRights()) {
                // Keeps a movie only if it can be streamed or downloaded, plus every season; e.g.
                // a movie right with neither flag set gets no tile.
                if ((right.isMovie() && (right.isStreamingSupported || right.isDownloadSupported)) || right.isSeason()) {
                    mRights.add(right);
                }
            }
            ((LockerRightGridViewAdapter) mGridView.getAdapter()).notifyDataSetChanged();
        }
    };

    private final Handler mErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null || isRemoving()) {
                return;
            }
            mThrobber.setVisibility(View.GONE);
            // Failures that are not a DaoException only hide the spinner, with no message shown.
            if (msg.obj instanceof DaoException) {
                ErrorDialog.handleException((DaoException) msg.obj, (Main) getActivity());
            }
        }
    };

    private final AdapterView.OnItemClickListener mRightClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The position matches mRights because the adapter was built over that list.
            LockerRight right = mRights.get(position);
            Intent intent = new Intent();
            intent.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", right.assetId);
            // The right id and the season flag go along so the details page can act on this
            // specific locker right.
            intent.putExtra(MovieDetailsFragment.KEY_RIGHT_ID, right.rightId);
            intent.putExtra(MovieDetailsFragment.KEY_IS_SEASON, right.isSeason());
            ((Main) getActivity()).startFragment(intent, MovieDetailsFragment.class);
        }
    };
}
