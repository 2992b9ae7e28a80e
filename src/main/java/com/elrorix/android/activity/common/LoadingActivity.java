/*
 * Loads the movie named by the launching intent, starts its ad-free trailer and then finishes. If
 * the stored movie already has parsed details, the trailer starts at once. Otherwise a progress
 * bar shows while the movie API fetches the movie, and dataHandler either launches the trailer or
 * shows an error.
 */
package com.elrorix.android.activity.common;

import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;

import com.elrorix.android.utils.ErrorDialog;
import com.elrorix.android.utils.Logger;

import net.elrorix.android.R;
import net.elrorix.android.Starter;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.model.Movie;

public class LoadingActivity extends DecoratedActionBarFragmentActivity {

	private ProgressBar throbber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_activity);
		this.createActionBar();
		this.setActionBarTitle(R.string.actionbar_default_title);

		throbber = (ProgressBar) findViewById(R.id.throbber);

		// pull data from Intent
		final long movieId = getIntent().getLongExtra(
				"net.elrorix.android.EXTRA_MOVIE_ID", 0L);

		// A missing or non-positive id closes the activity without loading anything.
		if (movieId > 0) {
			loadMovie(movieId);
		} else {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		this.dataHandler.cancel();
	}

	/**
	 * Returns true without adding any items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void loadMovie(long movieId) {
		Movie m = MovieDao.getMovie(movieId);
		if (m.isDetailsApiParsed()) {
			this.launchTrailer(m);
		} else {
			throbber.setVisibility(View.VISIBLE);
			this.components().apis().movieNew().fetchMovie(movieId, dataHandler);
		}
	}

	/**
	 * Finishes right after starting the trailer, so this screen does not stay behind it.
	 */
	private void launchTrailer(Movie m) {
		Starter.launchAdFreeTrailer(m, this);
		finish();
	}

	/**
	 * Hides the progress bar in both outcomes; on success the message object is taken as the
	 * fetched Movie.
	 */
	private final DaoHandler dataHandler = new DaoHandler() {
		@Override
		public void handleMessage(Message msg) {
			if (isMsgSuccess()) {
				Logger.d("FlxMain", "MovieDetailFragment.dataHandler success");
				throbber.setVisibility(View.GONE);
				launchTrailer((Movie) this.getMsgObj());
			} else {
				throbber.setVisibility(View.GONE);
				ErrorDialog.handleException(this.getException(), LoadingActivity.this);
			}
		}
	};

}
