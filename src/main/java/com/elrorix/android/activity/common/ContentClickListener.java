/*
 * Callback invoked with the Movie when a movie item is clicked.
 */
package com.elrorix.android.activity.common;

import net.elrorix.android.model.Movie;

public interface ContentClickListener {
	public void onMovieClick(Movie movie);
}
