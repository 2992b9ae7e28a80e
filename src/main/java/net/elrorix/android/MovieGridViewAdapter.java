/*
 * Adapts a list of movies to a grid; each cell is a MovieCollectionItem loaded with its movie and
 * the adapter's fixed movieType.
 */
package net.elrorix.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import net.elrorix.android.model.Movie;

public class MovieGridViewAdapter extends BaseAdapter {
	private final Context context;
	private final List<Movie> movies;
	private final int movieType;
	
	MovieGridViewAdapter(final Context context, final List<Movie> movies,
		final int movieType) {
		this.context = context;
		this.movies = movies;
		this.movieType = movieType;
	}

	@Override
	public View getView(final int position,
			final View movieItemView,
			final ViewGroup parent) {
		View result;
		// A recycled view is reused only if it is a MovieCollectionItem. It is reset first so
		// nothing from its previous movie remains.
		if (movieItemView != null && movieItemView instanceof MovieCollectionItem) {
			MovieCollectionItem movieCollectionItem = (MovieCollectionItem) movieItemView;
			movieCollectionItem.reset();
			result = movieCollectionItem;
		} else {
			result = new MovieCollectionItem(context);
		}
		((MovieCollectionItem) result).load(movies.get(position), movieType);
		return result;
	}

	@Override
	public int getCount() {
		return movies.size();
	}

	@Override
	public Object getItem(final int position) {
		return movies.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The position doubles as the id, so an item's id changes if the list is reordered.
		return position;
	}
}
