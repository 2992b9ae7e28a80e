/*
 * Displays one actor's details (hero image, name, birthday, birthplace, biography, photos and
 * filmography) inside a scroll view whose scrolling fades in the host ActorPage toolbar.
 * onFetchData fetches the actor when none is held, and onCreatePresentation then fills the views
 * through updatePage. When the actor reports more than three movies but only three came back, a
 * background runnable refetches the actor and posts the result to a handler. That handler, the
 * "more" button listener and two boolean flags together decide when loadFilmography appends the
 * remaining movies. Photo, movie and trailer clicks open other screens carrying the actor's id,
 * name or movie list.
 */
package com.elrorix.android.activity.phone;

import android.app.assist.AssistContent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrilmottier.android.translucentactionbar.NotifyingScrollView;
import com.elrorix.android.activity.PhotoGalleryPage;
import com.elrorix.android.activity.common.BaseFragment;
import com.elrorix.android.ads.BannerAdView;
import com.elrorix.android.ads.DfpAdHelper;
import com.elrorix.android.analytics.TrackerBuilder;
import com.elrorix.android.utils.AppIndexingController;
import com.elrorix.android.utils.EndcapHelper;
import com.elrorix.android.utils.ErrorMessage;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ThreadHelper;
import com.elrorix.android.view.ImageWrappedView;
import com.elrorix.android.view.MessageView;
import com.elrorix.android.view.PhotoAdapterView;

import net.elrorix.android.ActorPage;
import net.elrorix.android.R;
import net.elrorix.android.ScrollGalleryPage;
import net.elrorix.android.Starter;
import net.elrorix.android.data.ActorDao;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.lvi.LviDivider;
import net.elrorix.android.lvi.LviMovie;
import net.elrorix.android.lvi.LviMovieCard;
import net.elrorix.android.model.Actor;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Photo;
import net.elrorix.android.model.SchemaOrgGenerator;

public class ActorFragment extends BaseFragment
        implements NotifyingScrollView.OnScrollChangedListener {

    /**
     * Created in onCreate, given the actor in updatePage and told of onStop.
     */
    private AppIndexingController appIndexingController;

    /**
     * Read from the ACTOR_ID argument and left at 0 when the fragment has no arguments; it also
     * feeds ad targeting and the background refetch.
     */
    private long actorId;
    /**
     * Null until a fetch succeeds; the background runnable later replaces it with a freshly
     * fetched actor without redrawing the page.
     */
    private Actor actor;

    private String actorUrl;

    /**
     * Passed to the sticky banner through setAdPadding on each resume.
     */
    private View mStickyBottomPadding;

    // Layout fields
    private NotifyingScrollView scrollView;
    private MessageView errorMessage;

    private View mToolbarShim;
    private View mHeroContainer;
    private ImageWrappedView actorHero;
    private TextView actorName;
    private View actorBiographyView;
    private TextView actorBiography;
    private TextView actorBirthday;
    private TextView actorBirthplace;
    private PhotoAdapterView photoTable;
    private View filmographyView;
    private LinearLayout filmographyMovies;
    private View filmographyThrobber;
    private TextView filmographyMoreButton;

    // MISC
    private boolean loadMoreFilms;
    /**
     * loadMoreFilms means either the background fetch has finished, so a click can append at once,
     * or a click came first, so the handler appends when the fetch lands; filmographyFetchFailed
     * tells the next click to start the fetch again.
     */
    private boolean filmographyFetchFailed;

    /**
     * Runs through ThreadHelper.invokeLater and reports back only through moreFilmographyHandler:
     * what 0 on success, -1 on a DaoException. It calls getActor with the id alone, unlike
     * onFetchData, and loadFilmography later reads the movie list of the actor it stores.
     */
    private final Runnable fetchFilmographyRunnable = new Runnable() {
        @Override
        public void run() {
            // fetch in background and post UI update message
            try {
                actor = ActorDao.getActor(actorId);
                moreFilmographyHandler.sendEmptyMessage(0);
            } catch (DaoException de) {
                Logger.e("FlxMain", "ActorFragment.onCreatePresentation.run DaoException", de);
                moreFilmographyHandler.sendEmptyMessage(-1);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no arguments were supplied, both values stay at their defaults of 0 and null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            actorId = getArguments().getLong("ACTOR_ID");
            actorUrl = getArguments().getString("ACTOR_URL");
        }
        appIndexingController = new AppIndexingController(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, since a fragment's returned view is
        // attached by the fragment manager.
        View v = inflater.inflate(2130903070, container, false);

        mStickyBottomAd = (BannerAdView) v.findViewById(R.id.ad_sticky_bottom);
        mStickyBottomPadding = v.findViewById(R.id.actor_sticky_padding);

        scrollView = (NotifyingScrollView) v.findViewById(R.id.actor_scroll_view);
        // The fragment itself receives scroll callbacks; forceOpaque removes this listener when
        // there is no hero image.
        scrollView.setOnScrollChangedListener(this);
        errorMessage = (MessageView) v.findViewById(R.id.error_message);

        mToolbarShim = v.findViewById(R.id.actor_toolbar_shim);
        mHeroContainer = v.findViewById(R.id.actor_hero_container);
        actorHero = (ImageWrappedView) v.findViewById(R.id.actor_hero);
        actorName = (TextView) v.findViewById(R.id.actor_name);
        actorBiographyView = v.findViewById(R.id.actor_biography_view);
        actorBiography = (TextView) v.findViewById(R.id.actor_biography);
        actorBirthday = (TextView) v.findViewById(R.id.actor_birthday);
        actorBirthplace = (TextView) v.findViewById(R.id.actor_birthplace);
        photoTable = (PhotoAdapterView) v.findViewById(R.id.actor_photo_table);
        filmographyThrobber = v.findViewById(R.id.actor_filmography_throbber);
        filmographyView = v.findViewById(R.id.actor_filmography_view);
        filmographyMovies = (LinearLayout) v.findViewById(R.id.actor_filmography_movies);
        filmographyMoreButton = (TextView) v.findViewById(R.id.actor_filmography_more_button);
        return v;
    }

    @Override
    public void onResume() {
        Logger.d("FlxMain", "ActorPage.onResume");
        super.onResume();
        checkState();
        // Before the actor has loaded, the target carries the id but a null URL.
        DfpAdHelper.DfpCustomTarget dfpTarget = new DfpAdHelper.DfpCustomTarget(actorId, actor != null ? actor.elrorixUrl : null);
        mStickyBottomAd.dfpCustomTarget = dfpTarget;
        mStickyBottomAd.setAdPadding(mStickyBottomPadding);
        refreshSticky();
        errorMessage.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        appIndexingController.onStop();
    }

    /**
     * Passes a null actor when assist content is requested before any fetch has succeeded.
     */
    public void onProvideAssistContent(AssistContent outContent) {
        SchemaOrgGenerator.attachActor(actor, outContent);
    }

    @Override
    protected void onFetchData() {
        super.onFetchData();
        // An actor already held is kept, so repeated calls reach the DAO only until the first
        // success.
        if (null == actor) {
            Logger.d("FlxMain", "ActorFragment.onFetchData actorId:" + actorId);
            try {
                actor = ActorDao.getActor(actorId, 3);
            } catch (DaoException de) {
                Logger.e("FlxMain", "ActorFragment.onFetchData DaoException", de);
                // A failed fetch leaves actor null, so updatePage draws nothing and the lazy
                // filmography load never starts.
                actor = null;
                ErrorMessage.handleException(de, getActivity(), errorMessage);
            }
        }
    }

    @Override
    protected void onCreatePresentation() {
        updatePage();
        // Example: movieCount 12 with exactly 3 movies returned starts the refetch; movieCount 12
        // with 12 returned, or movieCount 3, does not.
        if (actor != null && actor.movies != null && actor.movieCount > 3 && actor.movies.size() == 3) {
            // some movies have been cut off. Lazyload the rest
            ThreadHelper.invokeLater(fetchFilmographyRunnable);
        }
        super.onCreatePresentation();
    }

    private void updatePage() {
        if (actor != null) {
            // A missing or empty hero URL switches the header into its opaque layout instead of
            // loading an image.
            if (actor.heroUrl == null || actor.heroUrl.isEmpty()) {
                forceOpaque();
            } else {
                actorHero.setImageUrl(actor.heroUrl, 2130837744);
            }

            actorName.setText(actor.name);
            if (null != actor.birthDay) {
                actorBirthday.setText("Birthday: " + actor.birthDay);
                actorBirthday.setVisibility(View.VISIBLE);
            } else {
                actorBirthday.setVisibility(View.GONE);
            }
            if (null != actor.birthplace && !"".equals(actor.birthplace)) {
                actorBirthplace.setText("Birthplace: " + actor.birthplace);
                actorBirthplace.setVisibility(View.VISIBLE);
            } else {
                actorBirthplace.setVisibility(View.GONE);
            }
            if (null != actor.biography && !"".equals(actor.biography)) {
                actorBiography.setText(actor.biography);
                actorBiography.setOnClickListener(biographyClickListener);
                actorBiographyView.setVisibility(View.VISIBLE);
            } else {
                actorBiographyView.setVisibility(View.GONE);
            }

            // The table appears only with two or more photos, so a single photo hides it.
            if (null != actor.photos && actor.photos.size() > 1) {
                photoTable.setData(actor.photos, 0,
                        photoClickListener, photoAllClickListener);
                photoTable.setVisibility(View.VISIBLE);
            } else {
                photoTable.setVisibility(View.GONE);
            }

            if (null != actor.movies && !actor.movies.isEmpty()) {
                filmographyMovies.removeAllViews();
                // At most three cards are drawn here, each followed by a divider; loadFilmography
                // appends the rest starting at index 3, so both loops depend on that same
                // boundary.
                for (int i = 0; i < actor.movies.size() && i < 3; i++) {
                    Movie movie = actor.movies.get(i);
                    filmographyMovies.addView(getMovieView(movie));
                    filmographyMovies.addView(new LviDivider().getView(0, null, filmographyMovies, getActivity(), null));
                }
                // The button is wired only when more movies exist than the three shown; its text
                // is a string resource formatted with the total count, and the throbber is hidden
                // until a click asks for it.
                if (actor.movieCount > 3) {
                    filmographyMoreButton.setText(getString(2131231050, actor.movieCount));
                    filmographyMoreButton.setOnClickListener(moreFilmographyListener);
                    filmographyMoreButton.setVisibility(View.VISIBLE);
                    filmographyThrobber.setVisibility(View.GONE);
                }
                filmographyView.setVisibility(View.VISIBLE);
            } else {
                filmographyView.setVisibility(View.GONE);
            }
            // Runs on every updatePage call that has an actor, so each redraw records a screen
            // view and an app-indexing entry.
            components().gaTracker().trackCustomScreenView("/actor",
                    "Actor Actor Page for actor:" + actor.id,
                    TrackerBuilder.actor(actor));
            appIndexingController.trackActor(actor);
        }
    }

    /**
     * A one-shot expand: the first tap lifts the line limit and removes the listener, so later
     * taps do nothing.
     */
    private View.OnClickListener biographyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            actorBiography.setMaxLines(Integer.MAX_VALUE);
            actorBiography.setOnClickListener(null);
        }
    };

    /**
     * Built with only a callback, so it delivers on the looper of the thread that constructs the
     * fragment. On success, if a click already set loadMoreFilms, the movies are appended now;
     * otherwise the flag is set so the next click appends at once.
     */
    private final Handler moreFilmographyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Logger.d("FlxMain", "ActorFragment.moreFilmographyHandler " + msg.what);
            // A negative what comes from a failed fetch. The button is shown again so a later
            // click starts a new fetch.
            if (msg.what < 0) {
                // background fetch failed, ready to try again
                loadMoreFilms = false;
                filmographyFetchFailed = true;
                if (null != filmographyThrobber) {
                    filmographyThrobber.setVisibility(View.GONE);
                }
                if (null != filmographyMoreButton) {
                    filmographyMoreButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (loadMoreFilms) {
                    loadFilmography();
                } else {
                    // prepared for click to load
                    loadMoreFilms = true;
                }
            }

            return true;
        }
    });

    private final View.OnClickListener moreFilmographyListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The button is hidden in both branches; it returns only if the background fetch
            // fails.
            if (loadMoreFilms) {
                // The fetch has already finished, so the extra movies are appended without
                // waiting.
                loadFilmography();
            } else {
                // Marks that a click is waiting; the handler's success branch calls
                // loadFilmography when the fetch reports back.
                loadMoreFilms = true;
                if (null != filmographyThrobber) {
                    filmographyThrobber.setVisibility(View.VISIBLE);
                }
                // Only a failed fetch is restarted here; a fetch still in flight is left to finish
                // and report to the handler.
                if (filmographyFetchFailed) {
                    filmographyFetchFailed = false;
                    ThreadHelper.invokeLater(fetchFilmographyRunnable);
                }
            }
            if (null != filmographyMoreButton) {
                filmographyMoreButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Appends movies from index 3 onward, relying on updatePage having drawn indexes 0 to 2.
     * Example: after the refetch returns 12 movies, indexes 3 through 11 are added as nine cards,
     * each followed by a divider. Nothing is added when movieCount is 3 or less, and the throbber
     * then stays as it was.
     */
    private void loadFilmography() {
        if (null != filmographyMovies
                && null != actor
                && null != actor.movies
                && actor.movieCount > 3) {
            for (int i = 3; i < actor.movies.size(); i++) {
                Movie movie = actor.movies.get(i);
                filmographyMovies.addView(getMovieView(movie));
                filmographyMovies.addView(new LviDivider().getView(0, null, filmographyMovies, getActivity(), null));
            }
            if (null != filmographyThrobber) {
                filmographyThrobber.setVisibility(View.GONE);
            }
        }
    }

    private final View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Photo photo = (Photo) v.getTag();
            if (null != photo) {
                // The gallery index is one-based: a photo at list position 2 sends PHOTO_INDEX 3,
                // and a photo missing from the list is treated as position 0 and sends 1.
                int index = actor.photos.indexOf(photo);
                if (index < 0) {
                    index = 0;
                }
                index++;
                components().gaTracker().track("/actor/photo",
                        "Actor Photo Page for photo:" + photo.thumbnailUrl);
                Intent intent = new Intent(getActivity(), ScrollGalleryPage.class);
                intent.putExtra("PHOTO_INDEX", index);
                intent.putExtra("ACTOR_ID", actor.id);
                intent.putExtra("ACTOR_NAME", actor.name);
                startActivity(intent);
            }
        }
    };

    private final View.OnClickListener photoAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the whole gallery for this actor, with no starting photo.
            Intent galleryIntent = new Intent(getActivity(), PhotoGalleryPage.class);
            galleryIntent.putExtra("ACTOR_ID", actor.id);
            galleryIntent.putExtra("ACTOR_NAME", actor.name);
            startActivity(galleryIntent);
        }
    };

    /**
     * Builds one card wired to the shared trailer listener; the update handler receives the view
     * only after getView has created it, and a tap anywhere on the card opens movie detail.
     */
    private View getMovieView(Movie movie) {
        LviMovieCard lviMovie = new LviMovieCard(movie, trailerClickListener, true);
        LviMovie.LviMovieViewUpdateHandler updateHandler = new LviMovie.LviMovieViewUpdateHandler();
        View movieView = lviMovie.getView(0, null, filmographyMovies, getActivity(), updateHandler);
        movieView.setOnClickListener(movieClickListener);
        updateHandler.setView(movieView);
        return movieView;
    }

    private final View.OnClickListener movieClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The card's tag is its ViewHolder, while the trailer view's tag read below is the
            // Movie itself.
            LviMovieCard.ViewHolder holder = (LviMovieCard.ViewHolder) view.getTag();
            Movie movie = holder.movie;
            if (null != movie) {
                // The EndcapHelper receives the actor's whole movie list along with the chosen
                // movie.
                Starter.launchMovieDetail(movie.getId(), getActivity(), new EndcapHelper(components().experiments(), actor.movies, movie));
            }
        }
    };

    private final View.OnClickListener trailerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Movie movie = (Movie) view.getTag();
            if (null != movie) {
                Starter.launchTrailer(movie, getActivity(), new EndcapHelper(components().experiments(), actor.movies, movie));
            }
        }
    };

    @Override
    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
        // Only an ActorPage host has the toolbar controls used here; under any other host,
        // scrolling changes nothing.
        ActorPage main = getActivity() instanceof ActorPage ? (ActorPage) getActivity() : null;
        if (main != null) {
            // use the hero container bottom to determine transparency cutoff
            int headerHeight = mHeroContainer.getBottom() - main.getToolbar().getBottom();
            // The scroll offset is clamped to the range 0 to headerHeight, then scaled to 0 to
            // 255. Example: headerHeight 400 and t 100 give ratio 0.25 and alpha 63, while t 500
            // clamps to 400 and gives 255.
            float ratio = (float) Math.min(Math.max(t, 0), headerHeight) / headerHeight;
            int newAlpha = (int) (255 * ratio);
            main.setToolbarTransparancy(newAlpha);
            // The actor's name becomes the title only once the toolbar is fully opaque; any
            // partial fade shows an empty title.
            if (newAlpha >= 255 && actor != null) {
                main.setActionBarTitle(actor.name);
            } else {
                main.setActionBarTitle("");
            }
        }
    }

    /**
     * Used when the actor has no hero image: with the header hidden, scroll fading stops and the
     * toolbar stays fully opaque with the name as title.
     */
    private void forceOpaque() {
        final ActorPage main = getActivity() instanceof ActorPage ? (ActorPage) getActivity() : null;
        if (main != null) {
            // Remove observer so we don't continue to modify UI unnecessarily
            scrollView.setOnScrollChangedListener(null);
            // Hide hero header
            mHeroContainer.setVisibility(View.GONE);
            // Force opaque ActionBar
            main.setToolbarTransparancy(255);
            main.setActionBarTitle(actor.name);
            // Replace spacer
            int shimHeight = main.getToolbar().getHeight();
            if (main.getStatusBarBg() != null) {
                shimHeight += main.getStatusBarBg().getHeight();
            }
            ViewGroup.LayoutParams lp = mToolbarShim.getLayoutParams();
            lp.height = shimHeight;
            mToolbarShim.setLayoutParams(lp);
            mToolbarShim.setVisibility(View.VISIBLE);
        }
    }

}
