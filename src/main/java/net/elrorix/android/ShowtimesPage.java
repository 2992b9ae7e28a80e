/*
 * Builds the showtimes screen for one movie at theaters near the user's location on the selected
 * showtimes date. onCreate loads the movie from the id in the launching intent and creates one
 * ad-targeting object, which the sticky ads and the in-list ad share. onResume records the page
 * view and schedules a timer task. That task queries theaters by location, date and movie,
 * rebuilds mDataHolder row by row, and signals mUpdateHandler to redraw. The share action turns
 * the same theater list into a plain-text summary.
 */
package net.elrorix.android;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.elrorix.android.activity.decorator.TopLevelDecorator;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.gp.GooglePlayHelper;
import com.elrorix.android.gp.GooglePlusLviActivity;
import com.elrorix.android.utils.DateTimeHelper;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.Divider;
import com.elrorix.android.view.MessageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import net.elrorix.android.ads.model.DfpAd;
import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.data.TheaterDao;
import net.elrorix.android.lvi.Lvi;
import net.elrorix.android.lvi.LviAd;
import net.elrorix.android.lvi.LviAdapter;
import net.elrorix.android.lvi.LviDatePanel;
import net.elrorix.android.lvi.LviFooter;
import net.elrorix.android.lvi.LviIconPanel;
import net.elrorix.android.lvi.LviLocationPanel;
import net.elrorix.android.lvi.LviMessagePanel;
import net.elrorix.android.lvi.LviMovie;
import net.elrorix.android.lvi.LviShowtimes;
import net.elrorix.android.lvi.LviSubHeader;
import net.elrorix.android.lvi.LviTheater;
import net.elrorix.android.lvi.LviWrapper;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Showtimes;
import net.elrorix.android.model.Theater;

public class ShowtimesPage extends GooglePlusLviActivity {

    // model data
    private List<Theater> mTheaterList = new ArrayList<Theater>();
    /**
     * Stays null if the intent has no extras, yet onResume, the load task and the share code all
     * dereference it, so callers must supply the movie id extra.
     */
    private Movie mMovie;
    /**
     * One instance is shared by the top, bottom and in-list ads so all three get the same
     * movie-based targeting.
     */
    private DfpAd.DfpCustomTarget dfpTarget;

    /**
     * Attached to the warning shown when no location is known, so tapping it opens settings where
     * a location can be set.
     */
    private final View.OnClickListener messagePanelClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Starter.launchSettings(ShowtimesPage.this);
        }
    };
    
    /**
     * Used by the optional map row to open a map of theaters playing this movie.
     */
    private final View.OnClickListener mTheaterMapOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Starter.launchTheatersMapForMovie(mMovie, ShowtimesPage.this);
        }
    };

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        createActionBar();
        setActionBarTitle(getString(R.string.label_showtimes));

        this.mStickyTopAd.setSlot("MovieShowtimesStickyTop");
        this.mStickyBottomAd.setPlacement("MovieShowtimesStickyBottom");

        // Reads the movie id from the intent extras; with no extras, mMovie is left unset.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            long movieId = extras.getLong("net.elrorix.android.EXTRA_MOVIE_ID");
            mMovie = MovieDao.getMovie(movieId);
        }
        this.dfpTarget = new DfpAd.DfpCustomTarget(mMovie);
        this.mStickyTopAd.dfpCustomTarget = dfpTarget;
        this.mStickyBottomAd.dfpCustomTarget = dfpTarget;
    }

    @Override
    public void onResume() {
        super.onResume();
        Trackers.instance().track("/showtimes", "Showtimes - " + mMovie.getTitle());
        // A short 100 ms delay lets the resumed screen settle before the load runs on the timer
        // thread.
        ScheduleLoadItemsTask(100);
    }

    /**
     * Populates the mDataHolder with content based on the selected date
     */
    private synchronized void ScheduleLoadItemsTask(final long delay) {
        // 1 shows the progress indicator
        throbberHandler.sendEmptyMessage(1);
        // Captured at scheduling time and checked by shouldSkipBackgroundTask after the location
        // lookup, so the list is rebuilt only when that check passes.
        final int currResumeCtr = TopLevelDecorator.getResumeCtr();
        TimerTask loadMoviesTask = new TimerTask() {
            public void run() {
                Logger.d("FlxMain", "ShowtimesPage.ScheduleLoadItemsTask.run");
                try {
                    HashMap<String, Boolean> favorites = ElrorixApplication.getFavoriteTheatersList();
                    // The location is read inside the task, so it reflects any change made in
                    // settings before resuming; a null result takes the warning path below.
                    final Location location = components().locationControl().getCurrentRealThenUserLocation();
                    if (location != null) {
                        mTheaterList = TheaterDao.findTheatersByMovieLocation(
                                location.getLatitude(),
                                location.getLongitude(),
                                ElrorixApplication.getShowtimesDate(), mMovie.getId(),
                                favorites);
                    } else {
                        // Without a location, the whole list becomes a single warning row. The
                        // method returns early, but the finally block still hides the progress
                        // indicator.
                        MessageView messageView = new MessageView(ShowtimesPage.this);
                        messageView.load(messagePanelClickListener, getResources()
                                .getString(R.string.set_location_theaters), MessageView.MessageType.WARN);
                        mDataHolder.clear();
                        mDataHolder.add(0, LviWrapper.convertToLvi(messageView,
                                LviAdapter.LviType.MESSAGEVIEW));
                        mUpdateHandler.sendEmptyMessage(0);
                        return;
                    }

                    // Returning here leaves mDataHolder untouched, so the screen keeps whatever it
                    // last showed.
                    if (shouldSkipBackgroundTask(currResumeCtr)) {
                        return;
                    }

                    // The rows are built on the timer thread, and only the empty message to
                    // mUpdateHandler asks the handler's thread to refresh the list.
                    setShowtimesLviList();
                    mUpdateHandler.sendEmptyMessage(0);
                } catch (DaoException de) {
                    Logger.e("FlxMain", "ShowtimesPage.ScheduleLoadItemsTask.run DaoException", de);
                    retryLogic(de);
                    return;
                } finally {
                    // 0 hides the progress indicator
                    throbberHandler.sendEmptyMessage(0);
                }
            }
        };
        // If there is no timer, the task is never scheduled and the list is not refreshed.
        if (mPageTimer != null) {
            mPageTimer.schedule(loadMoviesTask, delay);
        }
    }

    @Override
    protected void retryAction() {
        // Uses a longer delay than onResume so a failed request is not retried immediately.
        ScheduleLoadItemsTask(1000);
    }

    /**
     * Create the showtimes listview contents.
     */
    private void setShowtimesLviList() {
        Logger.d("FlxMain", "ShowtimesPage.setShowtimesLviList ");
        // Rows are rebuilt in a fixed order: ad, movie title, location panel, date panel, optional
        // map row, sub-header, then either the theater rows or a message.
        mDataHolder.clear();
        // The old ad is released before lviAd is replaced, so only one list ad is alive at a time.
        destroyExistingLviAd();
        lviAd = new LviAd();
        lviAd.mAdSlot = "MovieShowtimes";
        lviAd.dfpTarget = this.dfpTarget;
        mDataHolder.add(lviAd);

        // Title section
        LviMovie lviMovie = new LviMovie(1);
        lviMovie.mMovie = mMovie;
        mDataHolder.add(lviMovie);
        
        // Add the location (zip) control to the list
        LviLocationPanel lviLocationPanel = new LviLocationPanel();
        mDataHolder.add(lviLocationPanel);

        // date panel
        LviDatePanel lviDatePanel = new LviDatePanel();
        lviDatePanel.mOnClickListener = getDateSelectOnClickListener();
        mDataHolder.add(lviDatePanel);

        // The map entry is added only where Google Maps is available.
        if (GooglePlayHelper.hasGoogleMaps(this)) {
            // Map Theaters Icon
            LviIconPanel lviIconPanel = new LviIconPanel();
            lviIconPanel.mLabel = getResources().getString(R.string.map_theaters);
            lviIconPanel.mOnClickListener = mTheaterMapOnClickListener;
            mDataHolder.add(lviIconPanel);
        }
        
        // Showtimes Subheader
        LviSubHeader subHead = new LviSubHeader();
        subHead.mTitle = getResources().getString(R.string.label_showtimes);
        mDataHolder.add(subHead);

        // With no theaters, only a "no showtimes" panel follows the sub-header, and no footer is
        // added.
        if (mTheaterList.size() > 0) {
            for (Theater theater : this.mTheaterList) {
                // Each theater block starts with a divider, followed by the theater row and then
                // its showtime rows.
                mDataHolder.add(LviWrapper.convertToLvi(new Divider(ShowtimesPage.this),
                        LviAdapter.LviType.DIVIDER));

                // Theater section
                LviTheater lviTheater = new LviTheater(theater, getTheaterClickListener());
                mDataHolder.add(lviTheater);

                // Showtime secions
                @SuppressWarnings("unchecked")
                ArrayList<Showtimes> showtimesList = theater
                        .getShowtimesListByMovieHash(ElrorixApplication.getShowtimesDate()).get(this.mMovie.getId());
                if (showtimesList != null && !showtimesList.isEmpty()) {
                    int size = showtimesList.size();
                    for (int n = 0; n < size; n++) {
                        Showtimes showtimes = showtimesList.get(n);
                        LviShowtimes lviShowtimes = new LviShowtimes();
                        lviShowtimes.mTheater = theater;
                        // Size and position let each row know its place in the group; for example,
                        // three lists produce rows with positions 0, 1 and 2 and size 3.
                        lviShowtimes.mShowtimesListSize = size;
                        lviShowtimes.mShowtimePosition = n;
                        lviShowtimes.mShowtimes = showtimes;
                        lviShowtimes.mBuyClick = getShowtimesClickListener();
                        lviShowtimes.mShowtimesCallback = getShowtimesClickableCallback(theater,
                                showtimes, mMovie);
                        mDataHolder.add(lviShowtimes);
                    }
                } else {
                    // A theater with no showtimes for this movie still gets one row, with null
                    // showtimes and no click handlers.
                    LviShowtimes lviShowtimes = new LviShowtimes();
                    lviShowtimes.mTheater = theater;
                    lviShowtimes.mShowtimes = null;
                    mDataHolder.add(lviShowtimes);
                }
            }

            LviFooter footer = new LviFooter();
            mDataHolder.add(footer);
        } else {
            LviMessagePanel lviMessagePanel = new LviMessagePanel();
            lviMessagePanel.mMessage = getResources().getString(R.string.label_no_showtimes_found);
            mDataHolder.add(lviMessagePanel);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menuShare:
            // Only the share item is tracked here; every item, including share, is still passed to
            // the superclass for handling.
            Trackers.instance().trackEvent("/showtimes", "Showtimes - " + mMovie.getTitle(), "ActionBar", "Share");
            break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The share text is the movie's "elrorix" property, a blank line, the showtimes summary,
        // then the localized "sent from" line.
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, mMovie.getProperty("elrorix") + "\n\n"
                + createShowtimesSummary(mTheaterList, mMovie.getId()) + getString(R.string.sent_from_elrorix, ApiBuilder.mobileUpsell()));
        return shareIntent;
    }
    
    /**
     * The summary has a date header, then one block per theater: the name, then a times line for
     * each showtimes entry, then a blank line.
     */
    private String createShowtimesSummary(List<Theater> theaters, long movieId) {
		StringBuilder sb = new StringBuilder();
		if (theaters.size() == 0) {
			sb.append(getString(R.string.label_no_showtimes_found)).append('\n');
		} else {
			sb.append("Showtimes for ").append(
					DateTimeHelper.DAY_IN_WEEK_FULL_FORMATTER.format(
							ElrorixApplication.getShowtimesDate()))
					.append('\n').append('\n');
			for (Theater t: theaters) {
				@SuppressWarnings("unchecked")
                ArrayList<Showtimes> showtimesList = t.getShowtimesListByMovieHash(ElrorixApplication.getShowtimesDate()).get(movieId);
				if (showtimesList != null) {
					sb.append(t.getProperty("name")).append('\n');
					for (Showtimes s: showtimesList) {
						// The movie title is printed only when a theater has several entries. With
						// one entry, the block is just the name and one times line; with two, each
						// times line is preceded by that entry's title.
						if (showtimesList.size() > 1) {
							sb.append(s.mMovieTitle).append('\n');
						}
						sb.append(s.getTimesString()).append('\n');
					}
					sb.append('\n');
				}
			}
		}
		// A final blank line separates the summary from the "sent from" text appended in
		// createShareIntent.
		sb.append('\n');
		return sb.toString();
	}
}
