/*
 * Binds the movie details header: it reuses any recycled view as is, or inflates the header
 * layout. It then fills the title, poster, trailer play icon and year/runtime line, and hands the
 * score area to MovieDetailsBaseFragment.populateLikes.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrorix.android.activity.common.MovieDetailsBaseFragment;
import com.elrorix.android.view.PosterView;

import net.elrorix.android.R;
import net.elrorix.android.model.Movie;

public class LviMovieHeader extends Lvi {

    private Movie mMovie;
    private View.OnClickListener mTrailerOnClick;

    public LviMovieHeader(Movie movie, View.OnClickListener trailerOnClick) {
        mMovie = movie;
        mTrailerOnClick = trailerOnClick;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, Context activity, Handler refreshHandler) {
        View header;
        // Any non-null convertView is reused directly, and the lookups below assume it holds this
        // header layout's views.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            header = inflater.inflate(R.layout.movie_details_header, parent, false);
        } else {
            header = convertView;
        }

        // initialize title
        String title = mMovie.getTitle();
        TextView movieTitleView = (TextView) header.findViewById(R.id.movie_title);
        // A null title hides the view instead of showing empty text.
        if (title != null) {
            movieTitleView.setText(title);
            movieTitleView.setVisibility(View.VISIBLE);
            // enable marquee
            movieTitleView.setSelected(true);
        } else {
            movieTitleView.setVisibility(View.GONE);
        }

        // initialize movie poster
        PosterView posterView = (PosterView) header.findViewById(R.id.movie_thumbnail);
        posterView.setMovie(mMovie);

        // initialize movie trailer thumbnail
        ImageView trailerPlayView = (ImageView) header.findViewById(R.id.trailer_playicon);

        // The play icon is shown only when the movie has a trailer and a listener was given. The
        // movie goes into the tag so the listener can tell what to play.
        if (mMovie.hasTrailer() && mTrailerOnClick != null) {
            trailerPlayView.setTag(mMovie);
            trailerPlayView.setOnClickListener(mTrailerOnClick);
            trailerPlayView.setVisibility(View.VISIBLE);
        } else {
            trailerPlayView.setVisibility(View.GONE);
        }

        // dynamically populate year/runtime label
        TextView metaText = (TextView) header.findViewById(R.id.movie_year_and_runtime);
        // Builds "year, runtime" when a release date exists and the runtime alone otherwise. The
        // comma is added only after a year was written.
        if (metaText != null) {
            StringBuilder sb = new StringBuilder();
            if (mMovie.getTheaterReleaseDate() != null) {
                // only the release year is shown
                sb.append(mMovie.getReleaseYear());
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }

            sb.append(mMovie.getMpaaRuntime());
            metaText.setText(sb);
        }


        // initialize ratings score
        MovieDetailsBaseFragment.populateLikes(header, activity.getResources(), mMovie, false);

        return header;
    }

    @Override
    public LviAdapter.LviType getItemViewType() {
        return LviAdapter.LviType.MOVIE;
    }
}
