/*
 * Lays out one row of up to maxRowSize movie cells in a horizontal LinearLayout. The constructor
 * checks the input, getView builds or refills the row, and onClick forwards taps on real cells to
 * the hosting context. Cells sit at even child indexes with weighted spacer views between them,
 * and a recycled row is refilled by reading its cells back at index i * 2.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elrorix.android.activity.common.ContentClickListener;

import java.util.List;

import net.elrorix.android.MovieCollectionItem;
import net.elrorix.android.R;
import net.elrorix.android.model.Movie;

/**
 * A row of movie cells, padded with invisible cells up to maxRowSize.
 */
public class LviMovieRow<T> extends Lvi implements View.OnClickListener {

    /**
     * Movies for the visible cells. The constructor requires the size to be at most maxRowSize and
     * checks the type of the first element only.
     */
    private final List<T> rights;
    private final int maxRowSize;
    private final int movieType;
    private final int sortType;
    /**
     * Width 0 with weight 1, shared by every spacer this row adds, so the spacers split the
     * leftover width equally.
     */
    private final LinearLayout.LayoutParams layoutParams;

    /**
     * Context from the latest getView; onClick uses it to dispatch taps.
     */
    private Context activity;

    public LviMovieRow(List<T> rights, int maxRowSize, int movieType) {
        this(rights, maxRowSize, movieType, 0);
    }

    public LviMovieRow(List<T> rights, int maxRowSize, int movieType, int sortType) {
        if (rights.size() > maxRowSize) {
            throw new IllegalArgumentException("Input size should not exceed maxRowSize");
        }

        if (rights.size() > 0) {
            T value = rights.get(0);
            if (!(value instanceof Movie)) {
                throw new IllegalArgumentException("Input not Movie type: " + value);
            }
        }

        this.rights = rights;
        this.maxRowSize = maxRowSize;
        this.movieType = movieType;
        this.sortType = sortType;
        this.layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    }

    @Override
    public LviAdapter.LviType getItemViewType() {
        return LviAdapter.LviType.MOVIE_ROW;
    }

    @Override
    public View getView(
            int position, View convertView, ViewGroup parent,
            Context activity, Handler refreshHandler) {
        this.activity = activity;

        LinearLayout ll;
        if (convertView == null) {
            ll = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.lvi_movie_rows, parent, false);
        } else {
            ll = (LinearLayout) convertView;
        }

        MovieCollectionItem mci;
        final int rightsSize = rights.size();

        // When a row is built fresh, a spacer follows each cell except the last cell of the row.
        // For example, maxRowSize 3 with 2 movies gives cell, spacer, cell, spacer, and the
        // padding loop then adds the third cell with no spacer. That puts the cells at indexes 0,
        // 2 and 4; 3 movies give the same five children.
        for (int i = 0; i < rightsSize; i++) {
            final T r = rights.get(i);
            final Movie movie;

            if (convertView == null) {
                mci = new MovieCollectionItem(activity);
                ll.addView(mci);
            } else {
                View convertChild = ll.getChildAt(i * 2); // account for placeholder spacing views
                if (convertChild instanceof MovieCollectionItem) {
                    mci = (MovieCollectionItem) convertChild;
                } else {
                    // A recycled row whose child at this index is not a cell, for example one
                    // built with a different maxRowSize, stops here with IllegalStateException.
                    throw new IllegalStateException("View is not MovieCollectionItem: " + convertChild);
                }
            }

            if (r instanceof Movie) {
                movie = (Movie) r;
                mci.load(movie, movieType, sortType, refreshHandler);
            }

            if (convertView == null) {
                if (i + 1 < rightsSize || rightsSize < maxRowSize) {
                    // use a placeholder spacing view if not at end of input (even if
                    // no full cells), or not a full row of cells
                    View spacingView = new View(activity);
                    ll.addView(spacingView, layoutParams);
                }
            }

            mci.setTag(r);
            mci.setFocusable(true);
            mci.setOnClickListener(this);
            mci.setVisibility(View.VISIBLE);
        }

        // Padding cells fill the row up to maxRowSize. They stay INVISIBLE so they keep their
        // share of the width, and a null tag with no listener makes them inert.
        for (int i = rightsSize; i < maxRowSize; i++) {
            if (convertView == null) {
                mci = new MovieCollectionItem(activity);
                ll.addView(mci);
            } else {
                View convertChild = ll.getChildAt(i * 2); // account for placeholder spacing views
                if (convertChild instanceof MovieCollectionItem) {
                    mci = (MovieCollectionItem) convertChild;
                } else {
                    throw new IllegalStateException("View is not MovieCollectionItem: " + convertChild);
                }
            }

            mci.setTag(null);
            mci.setFocusable(false);
            mci.setOnClickListener(null);
            mci.setVisibility(View.INVISIBLE);

            if (convertView == null) {
                if (i + 1 < maxRowSize) {
                    // use a placeholder spacing view if not at end of input
                    View spacingView = new View(activity);
                    ll.addView(spacingView, layoutParams);
                }
            }
        }

        return ll;
    }

    @Override
    public void onClick(View v) {
        // Padding cells carry a null tag, so only real movie cells reach onMovieClick, and only
        // when the context implements ContentClickListener.
        if (activity instanceof ContentClickListener && v.getTag() instanceof Movie) {
            ((ContentClickListener) activity).onMovieClick((Movie) v.getTag());
        }
    }
}
