/*
 * Home screen activity that builds its layout on the first resume rather than in onCreate. It then
 * fetches promotional content (a featured carousel and a "hot today" list) through PromoDao and,
 * for US or Canada locales, the signed-in Netflix user's DVD and instant queues through
 * NetflixDao. Results come back through Handlers. promoSuccessHandler reads the two item lists
 * that were passed to PromoDao.get. The queue handlers take a NetflixQueue from msg.obj, and
 * errorHandler picks the section to hide from msg.what. All view fields are assigned only in
 * onRealCreate, so it must run before any handler or listener touches them. onResume rebuilds the
 * Netflix section whenever the Netflix user id has changed since the last setup.
 */
package net.elrorix.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrorix.android.activity.DeepLink;
import com.elrorix.android.activity.TabbedActivity;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.data.AccountFacade;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.data.PromoDao;
import com.elrorix.android.model.CarouselItem;
import com.elrorix.android.model.PromoItem;
import com.elrorix.android.utils.ErrorDialog;
import com.elrorix.android.utils.LocationFacade;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.StringHelper;
import com.elrorix.android.view.Carousel;
import com.elrorix.android.view.Headline;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.ads.AdView;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.NetflixDao;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.NetflixQueue;
import net.elrorix.android.model.NetflixQueueItem;
import net.elrorix.android.model.Season;

public class Homepage extends TabbedActivity {

    /**
     * Cap on real movie thumbnails per queue gallery. A "See More" tile is always appended after
     * them, so a non-empty gallery holds at most 11 views.
     */
    private static final int MAX_MOVIES_DISPLAYED = 10;

    private AdView adView;

    private Carousel carousel;

    private LinearLayout galleryNetflixDvd;

    private LinearLayout galleryNetflixInstant;

    /**
     * Keeps onRealCreate to one run per activity instance, even though onResume fires on every
     * return to the screen.
     */
    private boolean hasCreated;

    private LinearLayout hotTodayLayout;

    /**
     * Netflix user id seen at the last Netflix section setup. onResume compares the current id
     * against it to detect a login, logout or account switch.
     */
    private String lastNetflixUserId;

    private TextView netflixLoginDescription;

    private ProgressBar throbber;

    private ProgressBar throbberNetflixDvd;

    private ProgressBar throbberNetflixInstant;

    private TextView headerNetflixDvd;

    private TextView headerNetflixInstant;

    private TextView headerNetflixLogin;

    /**
     * Shared with promoSuccessHandler. onRealCreate clears both lists and hands them to
     * PromoDao.get, and the success handler later reads their contents.
     */
    private final List<CarouselItem> featuredItems = new ArrayList<CarouselItem>();

    private final List<PromoItem> hotTodayItems = new ArrayList<PromoItem>();

    private final Handler promoSuccessHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Logger.d("FlxMain", "Homepage.promoSuccessHandler");
            throbber.setVisibility(View.GONE);
            carousel.load(featuredItems, carouselOnClickListener);
            // Each PromoItem becomes a focusable Headline tagged with its item, so
            // headlineOnClickListener can read the item back from the clicked view. Views are
            // appended without clearing the layout, so this relies on the promo fetch running only
            // once (hasCreated).
            for (PromoItem item : hotTodayItems) {
                Headline headline = new Headline(Homepage.this);
                headline.setFocusable(true);
                hotTodayLayout.addView(headline);
                headline.setTag(item);
                headline.setOnClickListener(headlineOnClickListener);
                headline.load(item);
            }

            checkAndShowLaunchAd();
        }

    };

    /**
     * Shared failure path for the promo fetch and both queue fetches. A what of 3 hides only the
     * DVD section and 4 only the instant section; any other value hides the main promo throbber.
     */
    private final Handler errorHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Logger.e("FlxMain", "Homepage.errorHandler: " + msg);
            switch (msg.what) {
            case 3:
                headerNetflixDvd.setVisibility(View.GONE);
                throbberNetflixDvd.setVisibility(View.GONE);
                break;
            case 4:
                headerNetflixInstant.setVisibility(View.GONE);
                throbberNetflixInstant.setVisibility(View.GONE);
                break;
            default:
                throbber.setVisibility(View.GONE);
            }
            // Only a DaoException payload raises an error dialog; any other payload is just
            // logged.
            if (msg.obj instanceof DaoException) {
                ErrorDialog.handleException((DaoException) msg.obj, Homepage.this);
            }
        }
    };

    private final View.OnClickListener movieGalleryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // If movie thumbnail on body, pop up movie detail activity,
            // else pop up My Netflix Queue for Netflix
            if (v.getTag() instanceof Movie) {
                // Thumbnails are tagged with their Movie, while the "See More" tiles carry the
                // Integer 3 or 4, so they fall through to the queue page below.
                Movie movie = (Movie) v.getTag();
                // Seasons open the season detail screen; every other Movie opens movie detail.
                if (movie instanceof Season) {
                    Starter.launchSeasonDetail(movie.getId(), Homepage.this);
                } else {
                    Starter.launchMovieDetail(movie.getId(), Homepage.this);
                }
            } else {
                Intent intent = new Intent(Homepage.this, NetflixQueuePage.class);
                // REORDER_TO_FRONT brings an existing NetflixQueuePage instance forward instead of
                // stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }
    };

    private final View.OnClickListener carouselOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Relies on the carousel tagging each clickable view with its CarouselItem; any other
            // tag type would fail this cast.
            CarouselItem ci = (CarouselItem) v.getTag();
            String url = ci.getLinkUrl();
            onPromoLinkClick(url);
            // The event label is the first two words of the item title, with value 0.
            Trackers.instance().trackEvent("/homepage", "Homepage",
            		"Homepage", "FeaturedRotator",
                    StringHelper.getFirstTwoWords(ci.getTitle()), 0);
        }

    };

    private final View.OnClickListener headlineOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag was set to the PromoItem when the Headline was built in promoSuccessHandler.
            PromoItem pi = (PromoItem) v.getTag();
            String url = pi.getLinkUrl();
            onPromoLinkClick(url);
            Trackers.instance().trackEvent("/homepage", "Homepage",
            		"Homepage", "HotToday",
                    StringHelper.getFirstTwoWords(pi.getTitle()), 0);
        }
    };

    /**
     * Fills the DVD gallery from the NetflixQueue in msg.obj. The gallery is emptied first so a
     * re-fetch after a user change does not duplicate thumbnails.
     */
    private final Handler netflixDvdQueueSuccessHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            throbberNetflixDvd.setVisibility(View.GONE);
            galleryNetflixDvd.removeAllViews();
            NetflixQueue queue = (NetflixQueue) msg.obj;
            int index = 0;
            ArrayList<NetflixQueueItem> nqiList = queue.getNetflixQueueItemList();
            if (!nqiList.isEmpty()) {
                for (NetflixQueueItem nqi : nqiList) {
                    // Items without a movie are skipped and not counted. Example: with 15 items
                    // where only item 3 lacks a movie, items 1–2 and 4–11 fill the 10 slots and
                    // the loop stops after item 11.
                    Movie movie = nqi.mMovie;
                    if (movie != null) {
                        View movieView = new MovieCollectionItem(Homepage.this);
                        ((MovieCollectionItem) movieView).load(movie, 3);
                        movieView.setTag(movie);
                        movieView.setOnClickListener(movieGalleryClickListener);
                        galleryNetflixDvd.addView(movieView);
                        index += 1;
                    }
                    // Checked after every item, so the loop exits as soon as the tenth thumbnail
                    // is added.
                    if (index >= MAX_MOVIES_DISPLAYED) {
                        break;
                    }
                }

                // Add 'See More'
                View movieView = new MovieCollectionItem(Homepage.this);
                ((MovieCollectionItem) movieView).load(null, 3);
                // Tag 3 marks the DVD "See More" tile; because it is not a Movie, a click routes
                // to NetflixQueuePage.
                movieView.setTag(3);
                movieView.setOnClickListener(movieGalleryClickListener);
                galleryNetflixDvd.addView(movieView);
            } else {
                // Hide empty queue header
                headerNetflixDvd.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Same as the DVD handler but for the instant queue, with type code 4 used for both the
     * thumbnails and the "See More" tile.
     */
    private final Handler netflixInstantQueueSuccessHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            throbberNetflixInstant.setVisibility(View.GONE);
            galleryNetflixInstant.removeAllViews();
            NetflixQueue queue = (NetflixQueue) msg.obj;
            int index = 0;
            ArrayList<NetflixQueueItem> nqiList = queue.getNetflixQueueItemList();
            if (!nqiList.isEmpty()) {
                for (NetflixQueueItem nqi : nqiList) {
                    Movie movie = nqi.mMovie;
                    if (movie != null) {
                        View movieView = new MovieCollectionItem(Homepage.this);
                        ((MovieCollectionItem) movieView).load(movie, 4);
                        movieView.setTag(movie);
                        movieView.setOnClickListener(movieGalleryClickListener);
                        galleryNetflixInstant.addView(movieView);
                        index += 1;
                    }
                    if (index >= MAX_MOVIES_DISPLAYED) {
                        break;
                    }
                }

                // Add 'See More'
                View movieView = new MovieCollectionItem(Homepage.this);
                ((MovieCollectionItem) movieView).load(null, 4);
                movieView.setTag(4);
                movieView.setOnClickListener(movieGalleryClickListener);
                galleryNetflixInstant.addView(movieView);
            } else {
                // Hide empty queue header
                headerNetflixInstant.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout setup is deferred to onRealCreate, which onResume triggers, so no views exist
        // right after onCreate.
        Logger.d("FlxMain", "Homepage.onDummyCreate");
    }

    /**
     * Views must be looked up before the promo fetch and initializeStaticViews, because the
     * handlers and initializeNetflixViews dereference these fields.
     */
    private void onRealCreate() {
        if (!hasCreated) {
            hasCreated = true;
            Logger.d("FlxMain", "Homepage.onRealCreate");
            setContentView(R.layout.homepage);
            adView = (AdView) findViewById(R.id.homepage_adview);
            adView.setSlot("Homepage");
            carousel = (Carousel) findViewById(R.id.homepage_carousel);
            throbber = (ProgressBar) findViewById(R.id.throbber);
            hotTodayLayout = (LinearLayout) findViewById(R.id.homepage_hot_content);
            headerNetflixDvd = (TextView) findViewById(R.id.mymovies_sub_netflix_dvd);
            headerNetflixInstant = (TextView) findViewById(R.id.mymovies_sub_netflix_instant);
            headerNetflixLogin = (TextView) findViewById(R.id.mymovies_sub_accounts_netflix);
            netflixLoginDescription = (TextView) findViewById(R.id.mymovies_netflix_description);
            throbberNetflixDvd = (ProgressBar) findViewById(R.id.throbber_netflix_dvd);
            throbberNetflixInstant = (ProgressBar) findViewById(R.id.throbber_netflix_instant);
            galleryNetflixDvd = (LinearLayout) findViewById(R.id.mymovies_gallery_netflix_dvd);
            galleryNetflixInstant = (LinearLayout) findViewById(R.id.mymovies_gallery_netflix_instant);
            // Emptied before the fetch so the handler only sees items from this request.
            featuredItems.clear();
            hotTodayItems.clear();
            throbber.setVisibility(View.VISIBLE);
            PromoDao.get(featuredItems, hotTodayItems, promoSuccessHandler, errorHandler);
            initializeStaticViews();
        }
    }

    @Override
    protected void onResume() {
        // Builds the UI on the first resume; later resumes skip it because hasCreated is already
        // set.
        onRealCreate();
        super.onResume();
        Logger.d("FlxMain", "Homepage.onResume");
        String currNetflixUserId = AccountFacade.getNetflixUserId();
        // True for a logout (non-null to null) or a login or switch (null or "a" to a different
        // id). "a" to "a" and null to null do nothing. On the first resume, initializeNetflixViews
        // has just stored the id, so no second fetch happens.
        if ((currNetflixUserId == null && lastNetflixUserId != null)
                || (currNetflixUserId != null && !currNetflixUserId.equals(lastNetflixUserId))) {
            lastNetflixUserId = currNetflixUserId;
            initializeNetflixViews();
        }
        trackPage();

        // adView is non-null here because onRealCreate ran at the top of this method.
        adView.refreshAds();
    }

    @Override
    public void onDestroy() {
        // Null check covers destruction before any resume, when onRealCreate never assigned
        // adView.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void onPromoLinkClick(String url) {
        // Deep-link URLs are handled in-app; anything else opens in an HTML page titled with the
        // loading string.
        if (DeepLink.isValid(url)) {
            DeepLink.launch(url, this);
        } else {
            Starter.launchFlxHtmlPage(url, getString(R.string.loading), this);
        }
    }

    private final View.OnClickListener homepageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Computed on every click but only passed on by the load_more case.
            boolean isLoggedIn = AccountManager.instance().hasUserSession();
            switch (v.getId()) {
            case R.id.loginNetflix:
                Trackers.instance().track("/mymovies/netflix/login", "My Movies - Netflix Login");
                Intent intent = new Intent(Homepage.this, NetflixAuth.class);
                startActivity(intent);
                break;
            case R.id.topPhotos:
                // Reuses the intent variable declared in the loginNetflix case, since all cases
                // share the switch block's scope.
                intent = new Intent(Homepage.this, TopPhotosPage.class);
                intent.putExtra("KEY_PHOTO_FILTER", "top-actresses");
                startActivity(intent);
                Trackers.instance().trackEvent("/homepage", "Homepage",
                		"Homepage", "FunStuffTopPhotos");
                break;
            case R.id.topActors:
                intent = new Intent(Homepage.this, TopActorsPage.class);
                startActivity(intent);
                Trackers.instance().trackEvent("/homepage", "Homepage",
                		"Homepage", "FunStuffTopActors");
                break;
            case R.id.load_more:
                intent = new Intent(Homepage.this, FriendsRatedPage.class);
                intent.putExtra("net.elrorix.IsConnected", isLoggedIn);
                startActivity(intent);
                Trackers.instance().trackEvent("/homepage", "Homepage",
                		"Homepage", "FriendActivitySeeMore");
                break;
            // Clicks from any other view id are ignored.
            default:
            }

        }
    };

    private void initializeStaticViews() {
        Logger.d("FlxMain", "Homepage.initializeStaticViews");

        TextView topPhotos = (TextView) findViewById(R.id.topPhotos);
        topPhotos.setOnClickListener(homepageOnClickListener);
        topPhotos.setFocusable(true);

        TextView topActors = (TextView) findViewById(R.id.topActors);
        topActors.setOnClickListener(homepageOnClickListener);
        topActors.setFocusable(true);


        TextView feedsNewsPanel = (TextView) findViewById(R.id.funstuff_news_panel);
        // The news panel is always hidden here.
        feedsNewsPanel.setVisibility(View.GONE);

        initializeNetflixViews();
    }

    /**
     * Runs from initializeStaticViews and again from onResume on a user id change. Outside
     * US/Canada locales every Netflix view is hidden. Otherwise the queues are fetched only when a
     * user id is present and the app is connected, and the login prompt is shown in all other
     * cases.
     */
    private void initializeNetflixViews() {

        ImageView loginNetflixButton = (ImageView) findViewById(R.id.loginNetflix);
        if (!LocationFacade.isUsLocale() && !LocationFacade.isCanadaLocale()) {
            // Hide Netflix queue views
            headerNetflixDvd.setVisibility(View.GONE);
            headerNetflixInstant.setVisibility(View.GONE);
            headerNetflixLogin.setVisibility(View.GONE);
            loginNetflixButton.setVisibility(View.GONE);
            netflixLoginDescription.setVisibility(View.GONE);
        } else {
            // Show Netflix login info
            loginNetflixButton.setOnClickListener(homepageOnClickListener);
            TextView netflixLoginMessage = (TextView) findViewById(R.id.settingsNetflixStatus);
            ImageView netflixLoginButton = (ImageView) findViewById(R.id.settingsNetflixConnect);
            // Refreshes the id that onResume compares against, keeping the two in step after this
            // setup.
            lastNetflixUserId = AccountFacade.getNetflixUserId();
            if (lastNetflixUserId != null && ElrorixApplication.isConnected()) {
                headerNetflixDvd.setVisibility(View.VISIBLE);
                throbberNetflixDvd.setVisibility(View.VISIBLE);
                // Both queue fetches start together, each with its own success handler but the
                // shared errorHandler, which tells them apart by what value.
                NetflixDao.fetchQueue(netflixDvdQueueSuccessHandler, errorHandler,
                        "/queues/disc/available");
                headerNetflixInstant.setVisibility(View.VISIBLE);
                throbberNetflixInstant.setVisibility(View.VISIBLE);
                NetflixDao.fetchQueue(netflixInstantQueueSuccessHandler, errorHandler,
                        "/queues/instant/available");
                headerNetflixLogin.setVisibility(View.GONE);
                netflixLoginMessage.setText(getResources().getString(R.string.logout_of_netflix));
                netflixLoginButton.setImageResource(R.drawable.button_logout);

                loginNetflixButton.setVisibility(View.GONE);
                netflixLoginDescription.setVisibility(View.GONE);
            } else {
                // Logged out or offline: galleries are emptied so a previous user's queue
                // thumbnails do not stay on screen.
                headerNetflixDvd.setVisibility(View.GONE);
                headerNetflixInstant.setVisibility(View.GONE);
                galleryNetflixDvd.removeAllViews();
                galleryNetflixInstant.removeAllViews();
                headerNetflixLogin.setVisibility(View.VISIBLE);
                loginNetflixButton.setVisibility(View.VISIBLE);
                netflixLoginDescription.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected String getAnalyticsTag() {
        // Analytics identifiers this screen reports to the base activity.
        return "/homepage";
    }

    @Override
    protected String getAnalyticsTitle() {
        return "Homepage";
    }

    @Override
    protected String getAnalyticsCategory() {
        return "WidgetEntrance";
    }

    @Override
    protected String getAnalyticsAction() {
        return "Logo";
    }
}
