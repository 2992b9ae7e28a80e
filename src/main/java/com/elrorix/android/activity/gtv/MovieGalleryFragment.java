/*
 * Base for screens that show rows of movie galleries. A subclass supplies the Type and the
 * analytics strings. onActivityCreated hands the movies collection and both handlers to a fetch,
 * and successHandler then rebuilds one subheader and one gallery per non-empty named list. The
 * fetched lists live in fields rather than in views, so when the views are recreated while the
 * instance survives, onActivityCreated redraws from the cached lists without fetching again;
 * onDestroy clears them. Selected positions are saved in onSaveInstanceState and read back through
 * getSavedInstanceState to reselect an item in the first gallery.
 */
package com.elrorix.android.activity.gtv;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.model.NamedList;
import com.elrorix.android.utils.ErrorDialog;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.gtv.MovieGallery;
import com.elrorix.android.view.gtv.Subheader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.elrorix.android.R;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.model.LockerRight;
import net.elrorix.android.model.Movie;

/**
 * GTV-native fragment showing sections of movie galleries
 */
@TargetApi(11)
public abstract class MovieGalleryFragment extends InstanceStateFragment {

    protected enum Type {
        STORE, BOX_OFFICE, UPCOMING, DVD, SEARCH
    }

    private static final String KEY_SELECTED_POSITIONS = "KEY_SELECTED_POSITIONS";

    // references to XML resources
    protected LinearLayout rootLayout;
    protected ProgressBar throbber;

    // cached data for back stacks
    protected final String className;
    /**
     * Filled by the fetch calls or by subclasses. successHandler shows these when non-empty and
     * falls back to rights only when movies is empty.
     */
    protected final Collection<NamedList<Movie>> movies;
    protected final Collection<NamedList<LockerRight>> rights;

    private List<MovieGallery<?>> galleries;
    /**
     * One selected item index per gallery, taken from the saved state or the last
     * onSaveInstanceState. For example, three galleries with selections 4, 0 and 2 give [4, 0, 2].
     */
    private int[] positions;

    public MovieGalleryFragment() {
        className = this.getClass().getName();
        movies = new ArrayList<NamedList<Movie>>();
        rights = new ArrayList<NamedList<LockerRight>>();
    }

    /**
     * Renders the cached lists from scratch. Existing views are removed first, so a repeated call,
     * such as the one onActivityCreated makes with a null message, doesn't duplicate galleries.
     * The message itself is never read. Lists with no items add neither a subheader nor a gallery,
     * and a list whose name is null gets a gallery without a subheader.
     */
    protected final Handler successHandler = new Handler() {
        public void handleMessage(Message msg) {
            Logger.d("FlxMain", className + ".successHandler");
            Context context = getActivity();
            if (context != null && !isRemoving()) {
                throbber.setVisibility(View.GONE);

                rootLayout.removeAllViews();
                galleries = new ArrayList<MovieGallery<?>>();

                // Movies take precedence over rights, so the two are never shown together.
                if (movies.size() > 0) {
                    for (NamedList<Movie> nl : movies) {
                        String name = nl.getName();
                        List<Movie> moviesList = nl.getList();
                        if (moviesList.size() != 0) {
                            if (name != null) {
                                TextView subheader = new Subheader(context);
                                subheader.setText(createSectionTitle(nl, context));
                                rootLayout.addView(subheader);
                            }

                            MovieGallery<Movie> gallery = new MovieGallery<Movie>(context);
                            gallery.load(moviesList, new DefaultMovieClickListener<Movie>());
                            rootLayout.addView(gallery);
                            galleries.add(gallery);
                        }
                    }
                } else if (rights.size() > 0) {
                    for (NamedList<LockerRight> nl : rights) {
                        String name = nl.getName();
                        List<LockerRight> rightsList = nl.getList();
                        if (rightsList.size() != 0) {
                            if (name != null) {
                                TextView subheader = new Subheader(context);
                                subheader.setText(createSectionTitle(nl, context));
                                rootLayout.addView(subheader);
                            }

                            MovieGallery<LockerRight> gallery = new MovieGallery<LockerRight>(context);
                            gallery.load(rightsList, new DefaultMovieClickListener<LockerRight>());
                            rootLayout.addView(gallery);
                            galleries.add(gallery);
                        }
                    }
                }

                focusSelf();
            }
        }
    };

    /**
     * Hides the throbber in every case, but shows an error dialog only when the message carries a
     * DaoException. Any other payload is dropped without a dialog.
     */
    protected final Handler errorHandler = new Handler() {
        public void handleMessage(Message msg) {
            // similar code to DaoHandler.handleMessage()
            throbber.setVisibility(View.GONE);
            if (msg.obj instanceof DaoException) {
                ErrorDialog.handleException((DaoException) msg.obj, (Main) getActivity());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("FlxMain", className + ".onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("FlxMain", className + ".onCreateView");
        View view = inflater.inflate(R.layout.movie_gallery_fragment, container, false);
        rootLayout = (LinearLayout) view.findViewById(R.id.rootLayout);
        throbber = (ProgressBar) view.findViewById(R.id.throbber);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d("FlxMain", className + ".onActivityCreated");

        Bundle bundle = getSavedInstanceState();
        if (bundle != null) {
            positions = bundle.getIntArray(KEY_SELECTED_POSITIONS);
        }
        Logger.d("FlxMain", className + ".onActivityCreated saved positions: " + positions);

        // A non-empty movies list means this instance has already fetched, so the views are
        // rebuilt directly. Only the three listed types fetch here; other types start nothing in
        // this method.
        if (movies.size() > 0) {
            successHandler.handleMessage(null);
        } else {
            // first-time through, fetch data from scratch
            switch (getType()) {
            case BOX_OFFICE:
                throbber.setVisibility(View.VISIBLE);
                DiWrap.elrorixComponent(getActivity()).apis().movieNew().fetchBoxOffice(movies, successHandler, errorHandler);
                break;
            case UPCOMING:
                throbber.setVisibility(View.VISIBLE);
                DiWrap.elrorixComponent(getActivity()).apis().movieNew().fetchUpcoming(movies, successHandler, errorHandler);
                break;
            case DVD:
                throbber.setVisibility(View.VISIBLE);
                DiWrap.elrorixComponent(getActivity()).apis().movieNew().fetchDvd(movies, successHandler, errorHandler);
                break;
            }
        }
    }

    /**
     * Only the first gallery is focused and reselected, and only when saved positions exist;
     * positions[0] is that gallery's saved index.
     */
    private void focusSelf() {
        if (galleries != null && galleries.size() > 0 && positions != null) {
            galleries.get(0).requestFocus();
            galleries.get(0).setSelectedItem(positions[0]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("FlxMain", className + ".onResume");
        Trackers.instance().track(this.getAnalyticsTag(), this.getAnalyticsTitle());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Positions are read from the live galleries each time, and reset to null when no
        // galleries exist, so focusSelf doesn't pick up a stale array.
        if (galleries != null && galleries.size() > 0) {
            positions = new int[galleries.size()];
            for (int i = 0; i < galleries.size(); i++) {
                positions[i] = galleries.get(i).getSelectedItemPosition();
            }
            Logger.d("FlxMain", className + ".onSaveInstanceState selected positions: " + positions);
            outState.putIntArray(KEY_SELECTED_POSITIONS, positions);
        } else {
            positions = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("FlxMain", className + ".onDestroy");
        resetFragment();
    }

    /**
     * Drops the cached lists and views, so a later onActivityCreated on this instance would fetch
     * again instead of redrawing.
     */
    protected void resetFragment() {
        movies.clear();
        rights.clear();
        galleries = null;
        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }
    }

    protected abstract Type getType();

    protected abstract String getAnalyticsTitle();

    protected abstract String getAnalyticsTag();

    /**
     * Override this method to obtain a customized section title. By default
     * the section name is treated as a string resource id and looked up with
     * the given host context.
     */
    protected String createSectionTitle(NamedList<?> nl, Context hostContext) {
        // The name must be the decimal text of a string resource id; Integer.valueOf throws
        // NumberFormatException for anything else.
        return hostContext.getString(Integer.valueOf(nl.getName()));
    }

    /**
     * Opens MovieDetailFragment for the clicked item, using the argument keys that fragment reads.
     * A Movie supplies its id and title, and a LockerRight supplies its asset id, right id and
     * title, so only rights can enable the Watch button there. Any other type is rejected with
     * IllegalStateException.
     */
    private class DefaultMovieClickListener<T> implements MovieGallery.OnMovieClickListener<T> {
        @Override
        public void onClick(T obj) {
            Main main = (Main) getActivity();
            Bundle bundle = new Bundle();
            if (obj instanceof Movie) {
                bundle.putLong("net.elrorix.android.EXTRA_ID", ((Movie) obj).getId());
                bundle.putString("net.elrorix.android.EXTRA_TITLE", ((Movie) obj).getTitle());
            } else if (obj instanceof LockerRight) {
                bundle.putLong("net.elrorix.android.EXTRA_ID", ((LockerRight) obj).assetId);
                bundle.putLong("net.elrorix.android.EXTRA_RIGHT_ID", ((LockerRight) obj).rightId);
                bundle.putString("net.elrorix.android.EXTRA_TITLE", ((LockerRight) obj).getTitle());
            } else {
                throw new IllegalStateException();
            }
            main.startFragment(MovieDetailFragment.class, bundle);
        }
    }
}
