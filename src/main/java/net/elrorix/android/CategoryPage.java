/*
 * Lists the movies of one category, with the title and filter taken from intent extras or the
 * top-100 defaults. Each resume schedules a timer task that fetches the category when none is
 * loaded, rebuilds the list rows and messages the update handler. A failed fetch is retried after
 * one second, up to a limit, and then a dialog message is sent.
 */
package net.elrorix.android;

import android.os.Bundle;

import com.elrorix.android.activity.decorator.TopLevelDecorator;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.Logger;

import java.util.ArrayList;
import java.util.TimerTask;

import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.lvi.LviAd;
import net.elrorix.android.lvi.LviFooter;
import net.elrorix.android.lvi.LviMovie;
import net.elrorix.android.model.Movie;

public class CategoryPage extends LviActivity {
    public static final String CATEGORY_TITLE = "CATEGORY_TITLE";
    public static final String CATEGORY_FILTER = "CATEGORY_FILTER";

    private final ArrayList<Movie> mCategory = new ArrayList<Movie>();

    private String mCategoryTitle = "Elrorix Top 100";
    private String mCategoryFilter = "&filter=elrorix-top-100";

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        createActionBar();
        mListView.setOnItemClickListener(getMovieItemClickListener());

        mStickyTopAd.setSlot("CategoryStickyTop");
        mStickyBottomAd.setPlacement("CategoryStickyBottom");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When extras exist but lack these keys, getString returns null and replaces the
            // defaults.
            mCategoryFilter = extras.getString(CATEGORY_FILTER);
            mCategoryTitle = extras.getString(CATEGORY_TITLE);
            setActionBarTitle(mCategoryTitle);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Trackers.instance().track("/dvds/browse/genre", "Category " + mCategoryTitle);
        ScheduleLoadItemsTask(100);
    }

    private synchronized void ScheduleLoadItemsTask(long delay) {
        // Throbber message 1 is sent now and the task's finally sends 0, even on early return;
        // after a retry the 0 follows the retry's own 1.
        throbberHandler.sendEmptyMessage(1);
        // Handed to shouldSkipBackgroundTask after the fetch returns; a true result leaves the
        // rows and handler untouched.
        final int currResumeCtr = TopLevelDecorator.getResumeCtr();

        final TimerTask loadMoviesTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // Loaded movies are reused; only an empty list is passed to be filled, with
                    // the last flag true only when mRetryCount is 0.
                    if (mCategory.isEmpty()) {
                        components().apis().movie().fetchDvdCategory(mCategory, mCategoryFilter, mRetryCount == 0, null);
                    }
                    if (shouldSkipBackgroundTask(currResumeCtr)) {
                        return;
                    }

                    setMovieLviList();
                    mUpdateHandler.sendEmptyMessage(0);
                } catch (DaoException de) {
                    Logger.w("FlxMain", "CategoryPage.ScheduleLoadItemsTask.run() " + "mRetryCount:" + mRetryCount);
                    de.printStackTrace();
                    // Starting from 0, failures at counts 0 and 1 reschedule after 1000 ms; the
                    // third failure reaches 3, resets the count and sends dialog message 2, giving
                    // three attempts.
                    mRetryCount++;
                    if (mRetryCount < 3) {
                        ScheduleLoadItemsTask(1000);
                        return;
                    } else {
                        mRetryCount = 0;
                        mShowDialogHandler.sendEmptyMessage(2);
                    }
                } finally {
                    throbberHandler.sendEmptyMessage(0);
                }
            }
        };

        Logger.d("FlxMain", "CategoryPage.ScheduleLoadItemsTask() loading item");
        if (mPageTimer != null) {
            mPageTimer.schedule(loadMoviesTask, delay);
        }
    }

    private void setMovieLviList() {
        Logger.d("FlxMain", "CategoryPage.setPopularLviList ");

        // Rows are rebuilt from scratch: one LviAd in the Category slot, one LviMovie per movie,
        // then a footer, so 100 movies give 102 rows.
        mDataHolder.clear();
        destroyExistingLviAd();

        lviAd = new LviAd();
        lviAd.mAdSlot = "Category";
        mDataHolder.add(lviAd);

        for (Movie movie : mCategory) {
            LviMovie lviMovie = new LviMovie();
            lviMovie.mMovie = movie;
            lviMovie.mTrailerClick = getTrailerOnClickListener();
            mDataHolder.add(lviMovie);
        }
        LviFooter footer = new LviFooter();
        mDataHolder.add(footer);
    }

}
