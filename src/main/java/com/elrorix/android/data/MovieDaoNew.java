package com.elrorix.android.data;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.ConditionVariable;

import com.elrorix.android.activity.common.DaoHandler;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ThreadHelper;

import java.util.List;

import net.elrorix.android.data.ActorDao;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.model.Actor;
import net.elrorix.android.model.Movie;

public class MovieDaoNew {

	private MovieDao mMovieDao;
	public MovieDaoNew(MovieDao movieDao) {
		mMovieDao = movieDao;
	}
	/**
	 * Fetch movie details in the background and report the result to the handler.
	 */
	public void fetchMovie(final long id, final DaoHandler handler) {
		// The handler is activated on the calling thread before the work is queued.
		handler.activate();
		ThreadHelper.invokeLater(new Runnable() {
			@Override
			public void run() {
				Logger.d("FlxMain", "MovieDaoNew.fetchMovie " + id);
				try {
					Movie m = mMovieDao.getMovieDetail(id);
					handler.sendSuccessMessage(m);
				} catch (DaoException de) {
					Logger.e("FlxMain", "MovieDaoNew.fetchMovie " + id, de);
					handler.sendExceptionMessage(de);
				}
			}
		});
	}
	
	/**
	 * Search movies and actors in parallel, blocking until both searches finish.
	 */
	@SuppressLint("NewApi")
	public void searchMovieAndActor(final String query, 
			final List<Movie> movieResults, final List<Actor> actorResults, final boolean minimal) {
		Logger.d("FlxMain", "MovieDaoNew.searchMovieAndActor: " + query);
		final ConditionVariable movieCondition = new ConditionVariable();
		final ConditionVariable actorsCondition = new ConditionVariable();
		AsyncTask<String, Void, Void> movieTask = new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... params) {
				try {
					mMovieDao.searchMovies(params[0], movieResults, minimal);
				} catch (DaoException e) {
					Logger.e("FlxMain", "Searching movies failed", e);
				}
				// Reached after a DaoException too, so the wait below still ends on a failed
				// search.
				movieCondition.open();
				return null;
			}
		};
		AsyncTask<String, Void, Void> actorTask = new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... params) {
				try {
					ActorDao.searchActors(params[0], actorResults, minimal);
				} catch (DaoException e) {
					Logger.e("FlxMain", "Searching actors failed", e);
				}
				actorsCondition.open();
				return null;
			}
		};
		// THREAD_POOL_EXECUTOR runs the two searches in parallel rather than one after the other.
		movieTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
		actorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
		movieCondition.block();
		actorsCondition.block();
	}
}
