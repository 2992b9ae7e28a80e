/*
 * Shows search results for one query as a list with a movie section and an actor section, each
 * under its own subheader. setQuery stores the query and invalidates data. onFetchData then
 * creates fresh result lists and passes them with the query to the search API, and
 * onCreatePresentation turns those lists into list items in mDataHolder. The displayMode field
 * decides whether a section shows a two-item preview with a load-more row or every result. Tapping
 * a load-more row, or calling expand, switches the mode and rebuilds only the presentation, while
 * taps on movie or actor rows open their detail screens.
 */
package com.elrorix.android.activity.common;

import static java.lang.Math.min;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.Starter;
import net.elrorix.android.lvi.Lvi;
import net.elrorix.android.lvi.LviActor;
import net.elrorix.android.lvi.LviAdapter.LviType;
import net.elrorix.android.lvi.LviDivider;
import net.elrorix.android.lvi.LviLoadMore;
import net.elrorix.android.lvi.LviLoadMore.Type;
import net.elrorix.android.lvi.LviMessagePanel;
import net.elrorix.android.lvi.LviMovieCard;
import net.elrorix.android.lvi.LviSubHeader;
import net.elrorix.android.model.Actor;
import net.elrorix.android.model.Movie;

public class SearchFragment extends StandardLviFragment implements OnItemClickListener {

    /**
     * Never null once setQuery has run, since null becomes an empty string; the lifecycle methods
     * below call length on it, so setQuery must come before the fragment is shown.
     */
    private String query;
    private List<Movie> movieResults;
    private List<Actor> actorResults;
    /**
     * Starts with both sections previewed; each other mode expands one section and leaves the
     * other previewed.
     */
    private DisplayMode displayMode = DisplayMode.PREVIEW_ALL;

    /**
     * Returns this so the call can be chained right after construction.
     */
    public SearchFragment setQuery(String query) {
        this.query = query != null ? query : "";
        invalidateData();
        return this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // After the parent setup, the title gets the query appended after a dash, or no suffix
        // when the query is empty.
        super.onActivityCreated(savedInstanceState);
        ((ActionBarCommon) getActivity()).setActionBarTitle(getString(2131230838) + (query.length() == 0 ? ""
                : " - " + query));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume so that row taps reach onItemClick.
        mListView.setOnItemClickListener(this);
        components().searchTracker().onSearchResult();
        checkState();
    }

    @Override
    protected void onFetchData() {
        showLoading();
        // New lists replace earlier results on every fetch; with an empty query no search call is
        // made and both lists stay empty.
        movieResults = new ArrayList<>();
        actorResults = new ArrayList<>();
        if (query.length() > 0) {
            components().apis().movieNew().searchMovieAndActor(query, movieResults, actorResults, false);
        }
    }

    @Override
    protected void onCreatePresentation() {
        // With an empty query no subheaders or result rows are added; only the parent presentation
        // is built.
        if (query.length() == 0) {
            super.onCreatePresentation();
        }
        else {
            LviSubHeader movieSubheader = new LviSubHeader(2131230981);
            movieSubheader.isMaterial = true;

            mDataHolder.add(movieSubheader);

            // Null is handled the same as no results, showing the not-found panel.
            if (movieResults == null || movieResults.isEmpty()) {
                mDataHolder.add(createNotFoundMessage());
            }
            else {
                // Preview shows at most two results followed by a load-more item
                if (displayMode == DisplayMode.PREVIEW_ALL || displayMode == DisplayMode.SHOW_ALL_ACTORS) {
                    // This branch previews movies in both PREVIEW_ALL and SHOW_ALL_ACTORS.
                    // Example: five movies add two cards, each followed by a divider, then one
                    // load-more row formatted with the count 5; exactly two movies add no
                    // load-more row.
                    int size = movieResults.size();
                    for (int i = 0; i < min(size, 2); i++) {
                        mDataHolder.add(new LviMovieCard(movieResults.get(i), getTrailerOnClickListener(), true));
                        mDataHolder.add(new LviDivider());
                    }
                    if (size > 2) {
                        mDataHolder.add(new LviLoadMore(getString(2131231000), getString(2131230920, size), Type.MOVIE));
                    }
                }
                else {
                    // SHOW_ALL_MOVIES lists every movie, each followed by a divider, with no
                    // load-more row.
                    for (Movie movie : movieResults) {
                        mDataHolder.add(new LviMovieCard(movie, getTrailerOnClickListener(), true));
                        mDataHolder.add(new LviDivider());
                    }
                }
            }

            LviSubHeader actorSubheader = new LviSubHeader(2131230979);
            actorSubheader.isMaterial = true;

            mDataHolder.add(actorSubheader);

            if (actorResults == null || actorResults.isEmpty()) {
                mDataHolder.add(createNotFoundMessage());
            }
            else {
                // Mirrors the movie section: actors are previewed unless the mode is
                // SHOW_ALL_ACTORS.
                if (displayMode == DisplayMode.PREVIEW_ALL || displayMode == DisplayMode.SHOW_ALL_MOVIES) {
                    int size = actorResults.size();
                    for (int i = 0; i < min(size, 2); i++) {
                        mDataHolder.add(new LviActor(actorResults.get(i)));
                        mDataHolder.add(new LviDivider(true, 2131624088));
                    }
                    if (size > 2) {
                        mDataHolder.add(new LviLoadMore(getString(2131230999), getString(2131230920, size), Type.ACTOR));
                    }
                }
                else {
                    for (Actor actor : actorResults) {
                        mDataHolder.add(new LviActor(actor));
                        mDataHolder.add(new LviDivider(true, 2131624088));
                    }
                }
            }
            // The parent call comes after all items are added, so it works on the complete list.
            super.onCreatePresentation();
        }
    }

    private Lvi createNotFoundMessage() {
        LviMessagePanel lviMessagePanel = new LviMessagePanel();
        lviMessagePanel.mMessage = getResources().getString(2131230983);
        return lviMessagePanel;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes mData; subheaders, dividers and message panels match no branch and are
        // ignored.
        Lvi item = mData.get(position);
        LviType type = item.getItemViewType();
        if (LviType.MOVIE.equals(type)) {
            Starter.launchMovieDetail(((LviMovieCard) item).getMovie().getId(), getActivity());
        }
        else if (LviType.ACTOR.equals(type)) {
            Actor actor = ((LviActor) item).mActor;
            Starter.launchActor(actor.id, actor.elrorixUrl, actor.name, getActivity());
        }
        else if (LviType.LOAD_MORE.equals(type)) {
            Type loadMoreType = ((LviLoadMore) item).type;
            switch (loadMoreType) {
                case ACTOR:
                    displayMode = DisplayMode.SHOW_ALL_ACTORS;
                    components().searchTracker().onShowAllActorResults();
                    break;
                case MOVIE:
                    displayMode = DisplayMode.SHOW_ALL_MOVIES;
                    components().searchTracker().onShowAllMovieResults();
                    break;
                default:
                    throw new IllegalStateException("SearchFragment:238");
            }
            // Only the presentation is rebuilt, so the fetched lists are reused without a new
            // search.
            invalidatePresentation();
        }
    }

    /**
     * Same mode switch as tapping a load-more row, but without tracker calls; any other type
     * leaves the mode unchanged yet still rebuilds the presentation.
     */
    public void expand(Type loadType) {
        switch (loadType) {
            case ACTOR:
                displayMode = DisplayMode.SHOW_ALL_ACTORS;
                break;
            case MOVIE:
                displayMode = DisplayMode.SHOW_ALL_MOVIES;
                break;
        }
        invalidatePresentation();
    }

    private enum DisplayMode {
        PREVIEW_ALL, SHOW_ALL_MOVIES, SHOW_ALL_ACTORS
    }

}
