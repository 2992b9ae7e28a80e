/*
 * Shows a list of Lvi rows through an LviAdapter that reads mData directly, and uses
 * throbberHandler to swap a loading throbber in for the list. New rows are staged in mDataHolder,
 * and mUpdateHandler copies them into mData on the main thread and then notifies the adapter. The
 * first visible position is kept in mPositionLast and mPositionRecover. It is written to the
 * Intent extras on pause and restore, read back on resume, saved in the instance state bundle, and
 * reapplied by onWindowFocusChanged. Lazily built click listeners record that position and open
 * movie, trailer, theater or ticket screens, or add and remove a favorite theater.
 */
package net.elrorix.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.elrorix.android.ads.AdsArbiter;
import com.elrorix.android.ads.DfpPostTrailerInterstitial;
import com.elrorix.android.utils.Logger;

import java.util.ArrayList;

import net.elrorix.android.ads.AdManager;
import net.elrorix.android.ads.AdView;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.lvi.Lvi;
import net.elrorix.android.lvi.LviAd;
import net.elrorix.android.lvi.LviAdapter;
import net.elrorix.android.lvi.LviMovie;
import net.elrorix.android.lvi.LviShowtimes;
import net.elrorix.android.lvi.LviTheater;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Theater;

/**
 * Base list view activity providing common list state management functions
 */
public class LviActivity extends ElrorixActivity {
    /**
     * Message codes for throbberHandler; only SHOW_THROBBER is matched, so HIDE_THROBBER or any
     * other value hides the throbber.
     */
    protected static final int HIDE_THROBBER = 0;
    protected static final int SHOW_THROBBER = 1;
    protected ListView mListView;
    public static final String LISTSTATE_NAV = "LISTSTATE_NAV";
    /**
     * Index of the first visible row to scroll back to; 0 when nothing has been saved.
     */
    protected int mPositionLast;
    /**
     * True while the next window focus gain should scroll to mPositionLast; onWindowFocusChanged
     * clears it once the list has more than one row.
     */
    protected boolean mPositionRecover;
    /**
     * The adapter holds this same list, so every change to it must happen on the main thread and
     * be followed by a notify call.
     */
    protected final ArrayList<Lvi> mData = new ArrayList<Lvi>();
    /**
     * Staging list that mUpdateHandler moves into mData in one step and then empties.
     */
    protected final ArrayList<Lvi> mDataHolder = new ArrayList<Lvi>();
    protected LviAdapter mLviListPageAdapter;
    /**
     * Released by destroyExistingLviAd when the activity is destroyed.
     */
    protected LviAd lviAd;
    
    private View throbber;   
    private View throbberLayout;
    
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The views looked up below come from this layout, so it must be set before any
        // findViewById call.
        setContentView(R.layout.lvi_page);
        throbber = findViewById(R.id.throbber);
        throbberLayout = findViewById(R.id.throbberLayout);
        mStickyTopAd = (AdView) findViewById(R.id.lvi_ad_stickytop);
        mStickyBottomAd = (com.elrorix.android.ads.BannerAdView) findViewById(R.id.lvi_ad_stickybottom);
        mListView = (ListView) findViewById(R.id.lvi_listview);
        mListView.setDividerHeight(0);
        // The adapter is built over mData itself rather than a copy, which is why mUpdateHandler
        // can refill mData in place and just notify.
        mLviListPageAdapter = new LviAdapter(this, mData);
        mListView.setAdapter(mLviListPageAdapter);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Intent extras outlive a pause, so these reads pick up what onPause or
        // onRestoreInstanceState stored; with no extras the list scrolls to row 0 on the next
        // focus gain.
        mPositionLast = getIntent().getIntExtra("PositionLast", 0);
        mPositionRecover = getIntent().getBooleanExtra("PositionRecover", true);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Both lists are emptied on every pause and the adapter is invalidated, so the list shows
        // no rows until mUpdateHandler copies fresh data in.
        mData.clear();
        mDataHolder.clear();
        mLviListPageAdapter.notifyDataSetInvalidated();
        // Written back to the Intent so that the next onResume restores this position rather than
        // the defaults.
        getIntent().putExtra("PositionLast", mPositionLast);
        getIntent().putExtra("PositionRecover", mPositionRecover);
    }
    
    @Override
    protected void onDestroy() {
        // Focus and child views are cleared and the ad is released before super.onDestroy runs.
        mListView.clearFocus();
        mListView.removeAllViewsInLayout();
        destroyExistingLviAd();
        super.onDestroy();
    }
    
    protected void destroyExistingLviAd() {
        if (lviAd != null) {
            lviAd.destroy();
        }    	
    }
    
    /**
     * Keep us on the right item in the list when the user navigates back here
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The adapter is notified on every focus change, whether focus is gained or lost.
        mLviListPageAdapter.notifyDataSetChanged();
        if (hasFocus && mPositionRecover) {
            mListView.setSelection(mPositionLast);
            // The flag stays set while the list has zero or one row, so a restore attempted before
            // the data arrives is retried on a later focus gain; e.g. a count of 0 keeps it true
            // and a count of 20 clears it.
            if (mListView.getCount() > 1) {
                mPositionRecover = false;
            }
        }
    }
    
    /**
     * Remember the first visible list position
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty or single-row list is skipped, so it does not overwrite a useful saved position
        // with 0.
        if ((mListView != null) && (mListView.getCount() > 1)) {
            mPositionLast = mListView.getFirstVisiblePosition();
            mPositionRecover = true;
            outState.putInt("LISTSTATE_POSITION", mPositionLast);
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.d("FlxMain", className + ".onRestoreInstanceState");
        // Falls back to the Intent extra, and then to 0, when the bundle has no saved position.
        mPositionLast = savedInstanceState.getInt("LISTSTATE_POSITION",
                getIntent().getIntExtra("PositionLast", 0));
        // onResume runs after this and reloads both fields from the Intent, so they are copied
        // there too or the restored values would be overwritten.
        getIntent().putExtra("PositionLast", mPositionLast);
        mPositionRecover = true;
        getIntent().putExtra("PositionRecover", mPositionRecover);
    }
    
    private void showLoading() {
        // The list is hidden while loading, so only the throbber shows.
        mListView.setVisibility(View.GONE);
        throbberLayout.setVisibility(View.VISIBLE);
        throbber.setVisibility(View.VISIBLE);
    }
    
    private void hideLoading() {
        throbber.setVisibility(View.GONE);
        throbberLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }
    
    /***===== the listener handlers =====***/
    protected final Handler throbberHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case SHOW_THROBBER:
                    showLoading();
                    break;
                default:
                    hideLoading();
            }
        }
    };
    
    protected final Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive once the activity is finishing are ignored, so a closing screen
            // does not rebuild its list.
            if (!isFinishing())
            {
                int dataHolderSize = mDataHolder.size();
                Logger.d("FlxMain", className + ".mUpdateHandler mDataHolder.size: " + dataHolderSize);
                // Example: with 5 staged rows and no pause, mData becomes those 5 rows and the
                // stage is emptied; while pausing, the stage is left untouched and only a warning
                // is logged.
                if ((dataHolderSize > 0) && !topLevelDecorator.isPausing()) {
                    mData.clear();
                    mData.addAll(mDataHolder);
                    mDataHolder.clear();
                    mLviListPageAdapter.notifyDataSetChanged();
                    refreshSticky();
                } else if (topLevelDecorator.isPausing()) {
                    Logger.w("FlxMain", className + ".mUpdateHandler pausing");
                }
            }
        }
    };
    
    private AdapterView.OnItemClickListener mMovieItemClickListener;
    
    /**
     * Synchronized so that callers share one listener instance, created on first use.
     */
    protected synchronized AdapterView.OnItemClickListener getMovieItemClickListener() {
        if (mMovieItemClickListener == null) {
            mMovieItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The click position is used directly as an index into mData.
                    Lvi lviObject = mData.get(position);
                    // A MOVIE view type is taken to mean the row is an LviMovie, and the cast
                    // below relies on that.
                    if (lviObject.getItemViewType() == LviAdapter.LviType.MOVIE) {
                        Movie movie = ((LviMovie) lviObject).mMovie;
                        if (movie != null)  {
                            // The click is tracked only when the movie carries a featuredId.
                            if (movie.checkIntProperty("featuredId")) {
                                AdManager.instance().trackEvent(
                                        movie.getIntProperty("featuredId"),
                                        "Click", "MoviesTab");
                            }
                            // The scroll position is saved before leaving, so returning to this
                            // screen restores it.
                            mPositionLast = mListView.getFirstVisiblePosition();
                            mPositionRecover = true;
                            Intent i = new Intent("DETAILS", null, LviActivity.this, MovieDetails.class);
                            i.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", movie.getId());
                            startActivity(i);
                        } else {
                            // A movie row with no Movie object opens the url_critic link only when
                            // the rating type equals 1; otherwise the click does nothing.
                            if (ElrorixApplication.getMovieRatingType() == 1) {
                                Intent critic = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(
                                        R.string.url_critic)));
                                startActivity(critic);
                            }
                        }
                    } else if (lviObject.getItemViewType() == LviAdapter.LviType.FOOTER) {
                    }
                }
            };
        }
        return mMovieItemClickListener;
    }
    
    /***===== the listener handlers =====***/
    protected View.OnClickListener mTrailerClick;
    
    protected synchronized View.OnClickListener getTrailerOnClickListener() {
        if (mTrailerClick == null) {
            mTrailerClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is recorded on every click, even when the movie has no trailer
                    // and nothing is launched.
                    mPositionLast = mListView.getFirstVisiblePosition();
                    mPositionRecover = true;
                    Logger.d("FlxMain", className + ".mTrailerClick.onClick");
                    // The clicked view's tag must hold a Movie; a null tag or a movie without a
                    // trailer does nothing.
                    Movie movie = (Movie)v.getTag();
                    if (movie != null && movie.hasTrailer()) {
                        // The movie id, narrowed to int, becomes the request code, and
                        // onActivityResult turns it back into a movie through MovieDao; e.g. id
                        // 4021 gives request code 4021.
                        Starter.launchTrailerForResult(movie, LviActivity.this, (int) movie.getId());
                    }
                }
            };
        }
        
        return mTrailerClick;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every returning request and ignores resultCode and data; the arbiter is told
        // the post-trailer ad was shown before the ad is loaded for the movie matching the request
        // code.
        if (AdsArbiter.trailer().shouldShowPostitial()) {
            AdsArbiter.trailer().postitialShown();
            DfpPostTrailerInterstitial postTrailerInterstitial = new DfpPostTrailerInterstitial();
            postTrailerInterstitial.loadAd(this, MovieDao.getMovie(requestCode));
            return;
        }
    }

    private View.OnClickListener mTheaterClickListener = null;
    private View.OnClickListener mShowtimesClickListener = null;
    private View.OnClickListener mStarTheaterClickListener = null;
    
    protected synchronized View.OnClickListener getTheaterClickListener() {
        if (mTheaterClickListener == null) {
            mTheaterClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Theater rows carry a TheaterItemHolder as their tag, and its theater id is
                    // passed to TheaterInfoPage.
                    LviTheater.TheaterItemHolder theaterHolder = (LviTheater.TheaterItemHolder) view.getTag();
                    if (theaterHolder != null) {
                        Intent i = new Intent(LviActivity.this, TheaterInfoPage.class);
                        i.putExtra("net.elrorix.android.EXTRA_THEATER_ID", theaterHolder.theater.getId());
                        startActivity(i);
                    }
                }
            };
        }
        return mTheaterClickListener;
    }
    
    protected synchronized View.OnClickListener getShowtimesClickListener() {
        if (mShowtimesClickListener == null) {
            mShowtimesClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.d("FlxMain", className + ".getShowtimesClickListener.onClick");
                    // The tag is the LviShowtimes row, which supplies the movie id, theater id and
                    // movie title extras for TicketInfoPage; a null tag does nothing.
                    LviShowtimes lviShowtimes=(LviShowtimes) view.getTag();
                    if (lviShowtimes!=null) {
                        Intent i = new Intent(LviActivity.this, TicketInfoPage.class);
                        i.putExtra("MOVIE_ID", lviShowtimes.mShowtimes.mMovieId);
                        i.putExtra("id", lviShowtimes.mTheater.getId());
                        i.putExtra("SHOWTIMES_TITLE", lviShowtimes.mShowtimes.mMovieTitle);
                        startActivity(i);
                    }
                }
            };
        }
        return mShowtimesClickListener;
    }
    
    protected synchronized View.OnClickListener getStarTheaterClickListener() {
        if (mStarTheaterClickListener == null) {
            mStarTheaterClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener expects a CheckBox; by the time onClick runs, isChecked already
                    // shows the new state, so a checked box adds the theater and an unchecked box
                    // removes it.
                    CheckBox cb = (CheckBox) v;
                    Theater t = (Theater) v.getTag();
                    if (t != null) {
                        // Favorites are keyed by the theater id written as a decimal string, e.g.
                        // 118 becomes "118".
                        String theaterIdString = Long.toString(t.getId());
                        if (cb.isChecked()) {
                            Logger.v("FlxMain", className + ".StarTheaterListener selected");
                            ElrorixApplication.addFavoriteTheater(theaterIdString);
                        } else {
                            Logger.v("FlxMain", className + ".StarTheaterListener unselected");
                            ElrorixApplication.removeFavoriteTheater(theaterIdString);
                        }
                    }
                }
            };
        }
        return mStarTheaterClickListener;
    }

}
