/*
 * Shows a list of items as a grid of MovieGalleryItem cells and reports taps through a
 * caller-supplied listener. load stores the list and listener, installs an adapter over that same
 * list and hooks up the click listener. The adapter draws Movie and LockerRight items and throws
 * on anything else, so the open type parameter works only with those two types.
 */
package com.elrorix.android.view.gtv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.List;

import net.elrorix.android.R;
import net.elrorix.android.model.LockerRight;
import net.elrorix.android.model.Movie;

public class MovieGallery<E> extends RelativeLayout {

    private final Context context;
    private List<E> movies;
    private OnMovieClickListener<E> callback;
    private GridView grid;

    public MovieGallery(final Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public MovieGallery(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public MovieGallery(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    private void initialize() {
        View.inflate(context, R.layout.movie_gallery, this);
        grid = (GridView) findViewById(R.id.gridview);
    }

    /**
     * The list reference is stored as given, and both the adapter and the click handler read that
     * same list, so a tapped grid position indexes straight into it.
     */
    public void load(final List<E> movies, final OnMovieClickListener<E> callback) {
        this.movies = movies;
        this.callback = callback;

        grid.setAdapter(new MovieGalleryAdapter<E>(context, movies));
        grid.setOnItemClickListener(itemClickListener);
        grid.setClickable(true);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
            // With a null callback, taps do nothing.
            if (callback != null) {
                callback.onClick(movies.get(position));
            }
        }

    };

    public int getSelectedItemPosition() {
        return grid.getSelectedItemPosition();
    }

    public void setSelectedItem(final int position) {
        final int gridCount = grid.getCount();
        // Only the high end is clamped: with 5 cells, position 9 becomes 4. On an empty grid the
        // result is -1, and negative positions pass through unchanged.
        final int selection = position >= gridCount ? gridCount - 1 : position;
        grid.setSelection(selection);
    }

    public interface OnMovieClickListener<T> {

        public void onClick(final T movie);
    }

    private static class MovieGalleryAdapter<E> extends BaseAdapter {

        private final Context context;
        private final List<E> movies;

        public MovieGalleryAdapter(final Context context, final List<E> movies) {
            this.context = context;
            this.movies = movies;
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
            // The position doubles as the id, so an id follows the slot, not the item.
            return position;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            // A recycled MovieGalleryItem is reset before reuse so content from its previous item
            // is cleared; any other kind of view is replaced with a new cell.
            if (view == null || !(view instanceof MovieGalleryItem)) {
                view = new MovieGalleryItem(context);
            } else {
                ((MovieGalleryItem) view).reset();
            }

            final E item = movies.get(position);
            if (item instanceof Movie) {
                ((MovieGalleryItem) view).load((Movie) item);
            } else if (item instanceof LockerRight) {
                ((MovieGalleryItem) view).load((LockerRight) item);
            } else {
                // Thrown for any item that is neither a Movie nor a LockerRight, null included.
                throw new IllegalStateException();
            }

            return view;
        }
    }
}
