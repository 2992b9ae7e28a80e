/*
 * Backs a search box's autocomplete dropdown with a mixed list of movie and actor rows. The filter
 * runs off the main thread: it waits up to 750 ms on a condition variable, then calls the combined
 * movie/actor search, wraps each hit as a MovieItem or ActorItem, and saves the query to shared
 * preferences. publishResults then replaces the adapter contents on the UI side. Each row gets its
 * text from the item's toString and asks the item to load its thumbnail, and an item's onClick
 * forwards to the movie or actor listener set by the host, if one is set.
 */
package com.elrorix.android.data;

import android.content.Context;
import android.os.ConditionVariable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.elrorix.android.di.DiWrap;
import com.elrorix.android.view.PosterView;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.R;
import net.elrorix.android.model.Actor;
import net.elrorix.android.model.Movie;

public class SearchAutocompleteAdapter extends ArrayAdapter<SearchAutocompleteAdapter.Item> implements
        Filterable {

    /**
     * Row contract: loadThumb fills the row's thumbnail view, and onClick reports the row's model
     * to the host.
     */
    public interface Item {
        void loadThumb(ImageView v);
        void onClick();
    }

    private OnMovieClickListener mMovieClickListener;

    public static interface OnMovieClickListener {
        public void onMovieClick(Movie movie);
    }

    private OnActorClickListener mActorClickListener;

    public static interface OnActorClickListener {
        public void onActorClick(Actor actor);
    }

    public SearchAutocompleteAdapter(Context context, int textViewResourceId) {
        // The given layout supplies the row text in android.R.id.text1 and must also contain
        // R.id.thumbnail as a PosterView, because getView casts it.
        super(context, textViewResourceId, android.R.id.text1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Item item = getItem(position);
        PosterView thumb = (PosterView) view.findViewById(R.id.thumbnail);
        // Rows are recycled, so the thumbnail is reloaded on every bind. MovieItem needs the
        // PosterView type, while ActorItem only needs an ImageView.
        item.loadThumb(thumb);
        return view;
    }

    public class MovieItem implements Item {
        private Movie movie;

        public MovieItem(Movie movie) {
            this.movie = movie;
        }

        @Override
        public void onClick() {
            if (mMovieClickListener != null) {
                mMovieClickListener.onMovieClick(movie);
            }
        }

        @Override
        public void loadThumb(ImageView v) {
            v.setTag(this);
            PosterView poster = (PosterView) v;
            poster.setMovie(movie);
        }

        @Override
        public String toString() {
            // ArrayAdapter shows toString in the text view, so this is the row label.
            return movie.getTitle();
        }

    }

    public class ActorItem implements Item {
        private Actor actor;

        public ActorItem(Actor actor) {
            this.actor = actor;
        }

        @Override
        public void onClick() {
            if (mActorClickListener != null) {
                mActorClickListener.onActorClick(actor);
            }
        }

        @Override
        public void loadThumb(ImageView v) {
            v.setTag(this);
            DiWrap.elrorixComponent(getContext()).imageWrapper().loadInto(actor.thumbnailUrl, v, R.drawable.avatar_default);
        }

        @Override
        public String toString() {
            return actor.name;
        }
    }

    /**
     * One Filter instance is kept for the adapter's life, so its condition variable is shared
     * across all queries.
     */
    private final Filter mFilter = new Filter() {
        private ConditionVariable cv = new ConditionVariable();

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults values = new FilterResults();
            // A null constraint returns empty results (values null, count 0), which publishResults
            // turns into an empty, invalidated list.
            if (constraint != null) {
                final String query = constraint.toString();
                // Opening releases any thread already blocked on cv, and closing rearms it.
                // block(750) returns true only if cv is opened again within 750 ms, and in that
                // case this query is dropped without searching.
                cv.open();
                cv.close();
                boolean blocked = cv.block(750);
                if (!blocked) {
                    List<Movie> foundMovies = new ArrayList<Movie>();
                    List<Actor> foundActors = new ArrayList<Actor>();
                    // The search fills both lists in place.
                    DiWrap.elrorixComponent(getContext()).apis().movieNew().searchMovieAndActor(query, foundMovies, foundActors, true);
                    // Movies are added before actors, so every movie row precedes every actor row.
                    ArrayList<Item> mData = new ArrayList<Item>();
                    if (foundMovies != null && foundMovies.size() > 0) {
                        for (Movie m : foundMovies) {
                            mData.add(new MovieItem(m));
                        }
                    }
                    if (foundActors != null && foundActors.size() > 0) {
                        for (Actor a : foundActors) {
                            mData.add(new ActorItem(a));
                        }
                    }
                    values.values = mData;
                    values.count = mData.size();
                    // The query is saved only when a search actually ran.
                    DiWrap.elrorixComponent(getContext()).sharedPrefs().setSearchQuery(query);
                }
            }
            return values;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The list is cleared first, so a dropped or null query leaves the dropdown empty
            // rather than stale.
            SearchAutocompleteAdapter.this.clear();
            List<Item> newAutocompleteData = null;
            if (results != null && results.values != null) {
                newAutocompleteData = (List<Item>) results.values;
                SearchAutocompleteAdapter.this.addAll(newAutocompleteData);
            }

            // Zero rows invalidates the data set instead of just notifying a change.
            if (results != null && results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    public void setOnMovieClickListener(OnMovieClickListener listener) {
        mMovieClickListener = listener;
    }
    
    public void setOnActorClickListener(OnActorClickListener listener) {
        mActorClickListener = listener;
    }

}
