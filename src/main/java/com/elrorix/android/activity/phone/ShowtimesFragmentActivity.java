/*
 * Hosts ShowtimesFragment, which it takes from its layout, and routes menu actions, sharing,
 * location picking and assist requests to it. The movie title is read from MovieDao only for share
 * tracking.
 */
package com.elrorix.android.activity.phone;

import android.app.assist.AssistContent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;

import com.elrorix.android.activity.common.DecoratedActionBarFragmentActivity;
import com.elrorix.android.utils.SettingsPageLink;

import net.elrorix.android.Starter;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.model.Movie;

public class ShowtimesFragmentActivity extends DecoratedActionBarFragmentActivity implements SettingsPageLink {
    private long mMovieId;
    private String mMovieTitle;

    private ShowtimesFragment mShowtimesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getLong returns 0 when the key is absent.
            mMovieId = extras.getLong("net.elrorix.android.EXTRA_MOVIE_ID");
            Movie mMovie = MovieDao.getMovie(mMovieId);
            if (mMovie != null) {
                mMovieTitle = mMovie.getTitle();
            }
        }

        createActionBar();
        setActionBarTitle(getString(2131230797));

        setContentView(2130903221);

        // This must come after setContentView, because the fragment is created from that layout;
        // the field may be null if the layout lacks it.
        mShowtimesFragment = (ShowtimesFragment) getSupportFragmentManager().findFragmentById(2131690260);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // One menu id refreshes the location with a device request; another logs the share with
        // the title, which is null if the movie was not found. Both still reach super.
        switch (item.getItemId()) {
            case 2131690401:
                if (mShowtimesFragment != null) {
                    mShowtimesFragment.updateLocation(true);
                }
                break;
            case 2131690406:
                components().showtimesTracker().onShare(mMovieTitle);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Intent createShareIntent() {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        // The share text is built from the fragment's current theater list at the time of sharing.
        shareIntent.putExtra(Intent.EXTRA_TEXT, mShowtimesFragment.shareText());
        return shareIntent;
    }

    /**
     * After the location picker returns, it reloads with the chosen location and no device
     * request.
     */
    private final Handler locationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mShowtimesFragment.updateLocation(false);
        }
    };

    private View.OnClickListener mStartSettingsClickListener = null;

    @Override
    public synchronized View.OnClickListener getStartSettingsClickListener() {
        if (mStartSettingsClickListener == null) {
            mStartSettingsClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Starter.launchLocationPicker(mShowtimesFragment, locationHandler);
                }
            };
        }
        return mStartSettingsClickListener;
    }

    @Override
    public void onProvideAssistContent(AssistContent outContent) {
        if (mShowtimesFragment != null) {
            mShowtimesFragment.onProvideAssistContent(outContent);
        }
    }
}
