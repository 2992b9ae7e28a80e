package com.elrorix.android.data;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;

import com.elrorix.android.activity.common.DaoHandler;
import com.elrorix.android.model.NamedList;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.elrorix.android.R;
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
	 * Box office as rows named by string resource id: featured, opening this week, top box office.
	 */
	public void fetchBoxOffice(final Collection<NamedList<Movie>> rows, Handler successHandler,
			Handler errorHandler) {
		fetchRows(rows, successHandler, errorHandler, new RowsFetch(R.string.Featured_Movies,
				R.string.Opening_This_Week, R.string.Top_Box_Office) {
			@Override
			void fetch(List<List<Movie>> lists) throws DaoException {
				mMovieDao.fetchBoxOfficeExpanded(lists.get(0), lists.get(1), lists.get(2), new ArrayList<Movie>(), true);
			}
		});
	}

	/**
	 * Upcoming movies as rows named by string resource id: featured, coming soon.
	 */
	public void fetchUpcoming(final Collection<NamedList<Movie>> rows, Handler successHandler,
			Handler errorHandler) {
		fetchRows(rows, successHandler, errorHandler, new RowsFetch(R.string.Featured_Movies,
				R.string.box_office_pager_showtimes) {
			@Override
			void fetch(List<List<Movie>> lists) throws DaoException {
				mMovieDao.fetchUpcoming(lists.get(0), lists.get(1), true, null);
			}
		});
	}

	/**
	 * DVDs as rows named by string resource id: new releases, coming soon.
	 */
	public void fetchDvd(final Collection<NamedList<Movie>> rows, Handler successHandler,
			Handler errorHandler) {
		fetchRows(rows, successHandler, errorHandler, new RowsFetch(R.string.dvd_coming_soon,
				R.string.dvd_top_rentals) {
			@Override
			void fetch(List<List<Movie>> lists) throws DaoException {
				mMovieDao.fetchDvdNewRelease(null, lists.get(0), true, null);
				mMovieDao.fetchDvdComingSoon(null, lists.get(1), true, null);
			}
		});
	}

	/**
	 * The lists of one fetch, each named by the decimal string of a string resource id.
	 */
	private abstract static class RowsFetch {
		final int[] names;

		RowsFetch(int... names) {
			this.names = names;
		}

		abstract void fetch(List<List<Movie>> lists) throws DaoException;
	}

	/**
	 * Fills the lists in the background and adds them to rows, then sends an empty message to
	 * successHandler; a failure leaves rows as they were and sends the DaoException (msg.obj) to
	 * errorHandler.
	 */
	private static void fetchRows(final Collection<NamedList<Movie>> rows, final Handler successHandler,
			final Handler errorHandler, final RowsFetch rowsFetch) {
		ThreadHelper.invokeLater(new Runnable() {
			@Override
			public void run() {
				List<List<Movie>> lists = new ArrayList<List<Movie>>();
				for (int i = 0; i < rowsFetch.names.length; i++) {
					lists.add(new ArrayList<Movie>());
				}
				try {
					rowsFetch.fetch(lists);
				} catch (DaoException de) {
					Logger.e("FlxMain", "MovieDaoNew.fetchRows", de);
					errorHandler.sendMessage(Message.obtain(null, 0, de));
					return;
				}
				for (int i = 0; i < lists.size(); i++) {
					rows.add(new NamedList<Movie>(String.valueOf(rowsFetch.names[i]), lists.get(i)));
				}
				successHandler.sendEmptyMessage(0);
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
