/*
 * Builds the box-office movie list in one of three orders: by section, by rating score or by
 * title. A task on the activity's page timer fetches the four section lists once, through the
 * movie API, into the fields here. It then rebuilds mDataHolder for the chosen order and signals
 * mUpdateHandler so the list redraws. The activity's show and remove dialog handlers bracket the
 * load. The first successful load also opens the details page of a lead movie. A DaoException is
 * handed to retryLogic, which can call back into retryAction to schedule the task again after one
 * second.
 */
package com.elrorix.android.activity.hc;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.ListHelper;
import com.elrorix.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TimerTask;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.lvi.LviFooter;
import net.elrorix.android.lvi.LviMovie;
import net.elrorix.android.lvi.LviSubHeader;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.MoviePopcornComparator;
import net.elrorix.android.model.MovieRottenScoreComparator;
import net.elrorix.android.model.MovieTitleComparator;

@TargetApi(11)
public class BoxOfficeFragment extends LviFragment {

    /**
     * Sort codes passed to ScheduleLoadItemsTask; SORT_START matches no case in the load task, so
     * with it the list is not rebuilt.
     */
    public final int SORT_START = 0;
    public final int SORT_POPULAR = 1;
    public final int SORT_RATING = 2;
    public final int SORT_ALPHA = 3;
    public static final String LISTSTATE_SORT = "LISTSTATE_SORT";

    /**
     * Last order applied, reused by onResume and retryAction so a resume or retry keeps the user's
     * order.
     */
    private int mSortOption = SORT_POPULAR;
    /**
     * The four section lists are filled together by one fetch and kept between sorts, so
     * re-sorting does not refetch.
     */
    private final ArrayList<Movie> mBoxOfficeFeatured = new ArrayList<Movie>();
    private final ArrayList<Movie> mBoxOfficeOtw = new ArrayList<Movie>();
    private final ArrayList<Movie> mBoxOfficeTbo = new ArrayList<Movie>();
    private final ArrayList<Movie> mBoxOfficeOthers = new ArrayList<Movie>();

    @Override
    public void onResume() {
        super.onResume();
        ScheduleLoadItemsTask(mSortOption, 100);
    }

    /**
     * Shows the loading dialog at once, then loads on the timer thread after the given delay. If
     * the activity is finishing or has no timer, the task is never scheduled.
     */
    private synchronized void ScheduleLoadItemsTask(final int sortOption, final long delay) {
        Main activity = (Main) getActivity();
        activity.mShowDialogHandler.sendEmptyMessage(1);

        TimerTask loadItemsTimerTask = new TimerTask() {
            @Override
            public void run() {
                Main activity = (Main) getActivity();
                if (activity == null || isRemoving()) {
                    return;
                }

                Logger.d("FlxMain", "BoxOfficePage.ScheduleLoadItemsTask.run sortOption:" + sortOption);
                try {
                    // The opening-this-week list alone decides whether to fetch. If that section
                    // comes back empty, every later sort fetches again; the flag passed in is true
                    // only while mRetryCount is zero.
                    if (mBoxOfficeOtw.isEmpty()) {
                        components().apis().movie().fetchBoxOfficeExpanded(mBoxOfficeFeatured, mBoxOfficeOtw,
                                mBoxOfficeTbo, mBoxOfficeOthers, (mRetryCount == 0));
                    }
                    // mSortOption changes only for a recognised code, after the fetch has
                    // succeeded, so a failed load keeps the previous order.
                    switch (sortOption) {
                    case SORT_RATING:
                        mSortOption = SORT_RATING;
                        setRatingLviList();
                        break;
                    case SORT_POPULAR:
                        mSortOption = SORT_POPULAR;
                        setPopularLviList();
                        break;
                    case SORT_ALPHA:
                        mSortOption = SORT_ALPHA;
                        setAlphaLviList();
                        break;
                    }

                    trackPage();
                    mUpdateHandler.sendEmptyMessage(0);

                    if (activity != null) {
                        activity.mRemoveDialogHandler.sendEmptyMessage(1);
                    }
                    // Runs once per fragment instance, the first time a load succeeds.
                    if (!isInitialContentLoaded) {
                        isInitialContentLoaded = true;
                        initialContentLoadingHandler.sendEmptyMessage(0);
                    }
                } catch (DaoException e) {
                    Logger.e("FlxMain", "BoxOfficePage.ScheduleLoadItemsTask.run DaoException", e);
                    retryLogic(e);
                } finally {
                    // Makes sure the dialog is removed on the failure path too, and on any run
                    // where it is still showing.
                    if ((activity != null) && (activity.mLoadingDialog != null) && activity.mLoadingDialog.isShowing()) {
                        // catch if the dialog is visible still
                        activity.mRemoveDialogHandler.sendEmptyMessage(1);
                    }
                }
            }

        };
        activity = (Main) getActivity();
        if (activity != null && !activity.isFinishing() && activity.mPageTimer != null) {
            activity.mPageTimer.schedule(loadItemsTimerTask, delay);
        }
    }

    @Override
    protected void retryAction() {
        ScheduleLoadItemsTask(mSortOption, 1000);
    }

    /**
     * Opens the first movie of the first non-empty section, checked in the order featured, opening
     * this week, top box office. The others list is never used. For example, with no featured
     * movies and an opening list starting with ID 42, details for 42 open. With all three empty
     * the ID stays 0 and nothing opens.
     */
    private Handler initialContentLoadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Main activity = (Main) getActivity();
            if (activity == null || isRemoving()) {
                return;
            }

            long movieID = 0;
            if (!mBoxOfficeFeatured.isEmpty()) {
                Movie featured = mBoxOfficeFeatured.get(0);
                movieID = featured.getId();
            } else if (!mBoxOfficeOtw.isEmpty()) {
                Movie openingThisWeek = mBoxOfficeOtw.get(0);
                movieID = openingThisWeek.getId();
            } else if (!mBoxOfficeTbo.isEmpty()) {
                Movie topBoxOffice = mBoxOfficeTbo.get(0);
                movieID = topBoxOffice.getId();
            }
            if (movieID != 0) {
                Intent movieIntent = new Intent("DETAILS", null, activity, MovieDetailsFragment.class);
                movieIntent.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", movieID);
                activity.startFragment(movieIntent, MovieDetailsFragment.class);
            }
        }

    };

    @Override
    public void trackPage() {
        // The tracked path follows the order just applied; an unknown code tracks nothing.
        switch (mSortOption) {
        case SORT_RATING:
            Trackers.instance().track("/boxoffice/rating", "Box Office - Rating");
            break;
        case SORT_POPULAR:
            Trackers.instance().track("/boxoffice/popular", "Box Office - Popular");
            break;
        case SORT_ALPHA:
            Trackers.instance().track("/boxoffice/title", "Box Office - Title");
            break;
        }
    }

    /**
     * Keeps the fetch's section order and puts a sub-header only above non-empty sections. Rows
     * are built from copies of the lists made by ListHelper.clone.
     */
    private void setPopularLviList() {
        Main activity = (Main) getActivity();
        if (activity == null || isRemoving()) {
            return;
        }
        mDataHolder.clear();
        ArrayList<ArrayList<Movie>> sections = new ArrayList<ArrayList<Movie>>();
        sections.add(ListHelper.clone(mBoxOfficeFeatured));
        sections.add(ListHelper.clone(mBoxOfficeOtw));
        sections.add(ListHelper.clone(mBoxOfficeTbo));
        sections.add(ListHelper.clone(mBoxOfficeOthers));
        String[] subHeaderLabels = { getResources().getString(R.string.Featured_Movies),
                getResources().getString(R.string.Opening_This_Week),
                getResources().getString(R.string.Top_Box_Office), getResources().getString(R.string.Others) };
        // currentSection is 0->featured, 1->Otw, 2->tbo, 3->others
        for (int currentSection = 0; currentSection < 4; currentSection++) {
            ArrayList<Movie> currentList = sections.get(currentSection);
            if (!currentList.isEmpty()) {
                LviSubHeader sh = new LviSubHeader();
                sh.mTitle = subHeaderLabels[currentSection];
                mDataHolder.add(sh);
                for (Movie movie : currentList) {
                    LviMovie boxOfficeItem = new LviMovie();
                    boxOfficeItem.mMovie = movie;
                    boxOfficeItem.mTrailerClick = getTrailerOnClickListener();
                    // Only rows in the first section are marked featured.
                    boxOfficeItem.mIsFeatured = currentSection == 0;
                    mDataHolder.add(boxOfficeItem);
                }
            }
        }
        // Every order ends with one footer row, even when every section is empty.
        LviFooter footer = new LviFooter();
        mDataHolder.add(footer);
    }

    private void setRatingLviList() {
        Main activity = (Main) getActivity();
        if (activity == null || isRemoving()) {
            return;
        }
        // Merges all four sections into one flat list, so a movie listed in more than one section
        // shows up more than once before the check below.
        ArrayList<Movie> ltReal = new ArrayList<Movie>();
        ltReal.addAll(mBoxOfficeFeatured);
        ltReal.addAll(mBoxOfficeOtw);
        ltReal.addAll(mBoxOfficeTbo);
        ltReal.addAll(mBoxOfficeOthers);
        // Rating type 1 sorts by the rotten score comparator; any other value uses the popcorn
        // comparator.
        if (ElrorixApplication.getMovieRatingType() == 1) {
            MovieRottenScoreComparator movieRottenScoreComparator = new MovieRottenScoreComparator();
            Collections.sort(ltReal, movieRottenScoreComparator);
        } else {
            MoviePopcornComparator movieTomatometerComparator = new MoviePopcornComparator();
            Collections.sort(ltReal, movieTomatometerComparator);
        }
        mDataHolder.clear();
        long lastMovieId = 0;
        for (Movie movie : ltReal) {
            // Skips a movie only when its ID equals the one just before it in sorted order. For
            // IDs sorted as 7, 7, 9, 7, the rows are 7, 9, 7.
            if (lastMovieId == movie.getId()) {
                continue;
            }
            lastMovieId = movie.getId();
            LviMovie boxOfficeItem = new LviMovie();
            boxOfficeItem.mMovie = movie;
            boxOfficeItem.mTrailerClick = getTrailerOnClickListener();
            mDataHolder.add(boxOfficeItem);
        }
        LviFooter footer = new LviFooter();
        mDataHolder.add(footer);
    }

    /**
     * Sorts the merged list by the title comparator and adds a sub-header each time the first
     * character changes. Titles that do not start with a letter are grouped under '#'.
     */
    private void setAlphaLviList() {
        Main activity = (Main) getActivity();
        if (activity == null || isRemoving()) {
            return;
        }
        ArrayList<Movie> ltReal = new ArrayList<Movie>();
        ltReal.addAll(mBoxOfficeFeatured);
        ltReal.addAll(mBoxOfficeOtw);
        ltReal.addAll(mBoxOfficeTbo);
        ltReal.addAll(mBoxOfficeOthers);
        MovieTitleComparator movieTitleComparator = new MovieTitleComparator();
        Collections.sort(ltReal, movieTitleComparator);
        mDataHolder.clear();
        // 0 is never a header that gets built, so the first movie always gets one.
        char lastHeader = 0;
        for (Movie movie : ltReal) {
            // For example, "300" gives '#' and "Alien" gives 'A'. A run such as "300", "Alien",
            // "Avatar" gives headers '#' and 'A' only. Unlike the rating order, duplicates across
            // sections are kept here.
            char hdr = (movie.getProperty("title")).charAt(0);
            if (!Character.isLetter(hdr)) {
                hdr = '#';
            }
            if (lastHeader != hdr) {
                LviSubHeader sh = new LviSubHeader();
                lastHeader = hdr;
                sh.mTitle = String.valueOf(hdr);
                mDataHolder.add(sh);
            }
            LviMovie m = new LviMovie();
            m.mMovie = movie;
            m.mTrailerClick = getTrailerOnClickListener();
            mDataHolder.add(m);
        }
        LviFooter footer = new LviFooter();
        mDataHolder.add(footer);
    }

    /**
     * Fixed ID for this page type, used by the hosting activity.
     */
    public static int getFlixFragId() {
        return 1;
    }
}
