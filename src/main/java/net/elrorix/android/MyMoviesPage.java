/*
 * Shows the signed-in user's library screen: a sub-navbar switches between the collection, wts,
 * ratings and friends panels. When the user is signed out, login and registration buttons appear
 * instead. initializeSocialViews starts the ProfileDao requests, and each request reports back to
 * one of the Handler fields below. Those handlers run on the UI thread because they are created
 * with the activity, and they rebuild the views from the cached User. onResume compares the
 * current account and flags with the last* fields to decide whether to rebuild everything. A
 * static monitor thread nudges the progress of every collection item every two seconds until it is
 * replaced or cleared.
 */
package net.elrorix.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrorix.android.activity.TabbedActivity;
import com.elrorix.android.analytics.StateTracker;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.data.AccountFacade;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.drm.Drm;
import com.elrorix.android.gp.GooglePlusHelper;
import com.elrorix.android.model.Image;
import com.elrorix.android.net.DownloadHelper;
import com.elrorix.android.utils.ErrorDialog;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.view.DialogBuilder;
import com.elrorix.android.view.FriendActivity;
import com.elrorix.android.view.LoadMore;
import com.elrorix.android.view.UvFooter;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.LockerRight;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Review;
import net.elrorix.android.model.Season;
import net.elrorix.android.model.User;

public class MyMoviesPage extends TabbedActivity {

    /**
     * Caps only the number of friend icons drawn; the header still reports the full friend count.
     */
    private static final int MAX_FRIENDS_DISPLAYED = 6;
    /**
     * Each collection row holds n items separated by n-1 weighted spacer views, so a full row has
     * 2n-1 children (5 in portrait, 7 in landscape).
     */
    private static final int MAX_MOVIES_PER_ROW_PORTRAIT = 3;
    private static final int MAX_MOVIES_PER_ROW_LANDSCAPE = 4;
    /**
     * The wts and rating counts are replaced by the fetched list size only when the stored count
     * is at most this value; a larger stored count is left as it is.
     */
    private static final int MAX_REVIEWS_DISPLAYED = 50;
    /**
     * Friend reviews shown inline; when there are more, a LoadMore row that opens the full list
     * follows them.
     */
    private static final int MAX_FRIENDS_REVIEWS = 3;

    /**
     * mNavListener assigns the literals 1 to 4 directly, so these values must stay in step with
     * it; initializeStaticViews treats any other value as the friends panel.
     */
    private static final int NAV_COLLECTED = 1;
    private static final int NAV_WTS = 2;
    private static final int NAV_RATINGS = 3;
    private static final int NAV_FRIENDS = 4;
    /**
     * Selected panel; it starts on the collection and is reset to it when the user signs out.
     */
    private int mNavSelect = NAV_COLLECTED;

    private LinearLayout mNavbar;
    private LinearLayout mNavbarHolder;
    private ScrollView friendsView;
    private ScrollView myMoviesView;
    private LinearLayout myMoviesRentalsLayout;
    private LinearLayout myMoviesCollectionLayout;
    private LinearLayout myMoviesWtsLayout;
    private LinearLayout myMoviesRatingsLayout;
    private LinearLayout friendsLayout;
    private LinearLayout friendsActivityLayout;
    private TextView collectedCountView;
    private TextView wtsCountView;
    private TextView ratingsCountView;
    private TextView friendsCountView;
    private TextView elrorixLoginHeader;
    private TextView elrorixLoginDescription;
    private ImageView elrorixLogin;
    private ImageView facebookLogin;
    private ImageView googleLogin;
    private View elrorixRegister;
    private TextView offlineAlert;
    private TextView startCollectionHeader;
    private TextView collectionHeader;
    private TextView rentalsHeader;
    private TextView wtsHeader;
    private TextView ratedHeader;
    private TextView friendsHeader;
    private TextView friendsActivityHeader;
    private ImageView pickYourMovie;
    private ProgressBar collectionThrobber;
    private ProgressBar wtsThrobber;
    private ProgressBar ratedThrobber;
    private TextView rewardsEarned;
    private TextView rewardsMore;
    private RelativeLayout rewardsLayout;
    private ImageView unfulfillableDivider;
    private TextView unfulfillablePanel;
    private ImageView uvFooterDivider;
    private UvFooter uvFooter;
    /**
     * Rebuilt by collectedMoviesSuccessHandler from the user's locker rights; rentals are kept
     * apart from owned movies and seasons so each gets its own grid.
     */
    private List<LockerRight> rentalRights;
    private List<LockerRight> movieAndSeasonRights;

    /**
     * The grid adapter and movieDetailClickListener both index this list by position, so it must
     * stay in the same order as the adapter's data.
     */
    private List<Movie> wtsMovies;
    private GridView wtsGridView;
    private List<Movie> ratedMovies;
    private GridView ratedGridView;
    
    private View subnavOwn, subnavWts, subnavRate, subnavFriends;

    /**
     * Static, so the device-support notices appear at most once for all instances while the class
     * stays loaded. onCreate also sets it when starting offline.
     */
    private static boolean isNoticeShown;
    /**
     * Volatile so the worker loop sees writes made on the UI thread. A loop keeps running only
     * while this field still points at its own thread, so assigning null or a new thread stops the
     * old loop after its current sleep.
     */
    private static volatile Thread sProgressMonitorThread;

    // remember the last user session
    private String lastSocialUserId = null;
    /**
     * These last* fields snapshot the state the views were built for; onResume compares them with
     * the live values to decide whether initializeSocialViews must run again.
     */
    private boolean lastIsConnectedState;
    private boolean lastIsMskEnabledState = false;
    private boolean lastIsMskEligibleState = true;
    private boolean lastIsRewardsEligibleState;

    /**
     * Draws the friends strip from AccountManager's user after ProfileDao.getFriends succeeds; the
     * message contents are not read.
     */
    private final Handler friendsSuccessHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            friendsHeader.setVisibility(View.VISIBLE);
            friendsLayout.setVisibility(View.VISIBLE);
            // Clearing first means repeated responses replace the icons instead of appending to
            // them.
            friendsLayout.removeAllViews();
            friendsLayout.setOnClickListener(myMoviesOnClickListener);
            friendsLayout.setFocusable(true);
            User user = AccountManager.instance().getUser();
            List<User> friends = user.friends;
            int friendsSize = friends.size();
            // The header shows friends.size(), which includes friends skipped below for having no
            // picture.
            friendsHeader.setText(String.format(getResources().getString(R.string.num_friends), friendsSize));
            int viewCount = 0;
            int imageDimensions = getResources().getDimensionPixelSize(R.dimen.friends_subtab_photo_size);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageDimensions, imageDimensions);
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.spacing_small);
            for (int i = 0; i < friendsSize; i++) {
                User friend = friends.get(i);
                // Up to MAX_FRIENDS_DISPLAYED icons are drawn. Skipped friends don't count, so
                // with 10 friends of whom the first 3 lack pictures, friends 4 to 9 are shown.
                if (viewCount >= MAX_FRIENDS_DISPLAYED) {
                    break;
                } else if (!friend.profileImage.contains("user.none")) {
                    // Don't include "no profile pics" in the list, instead go
                    // to next available.
                    ImageView userIcon = new ImageView(MyMoviesPage.this);
                    userIcon.setLayoutParams(params);
                    userIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The ImageView is passed in as well; when no bitmap is returned right away,
                    // the icon keeps an empty image.
                    Bitmap bitmap = friend.getProfileBitmap(userIcon);
                    if (bitmap != null) {
                        userIcon.setImageBitmap(bitmap);
                    }
                    friendsLayout.addView(userIcon);
                    viewCount++;
                }
            }
        }
    };

    /**
     * Fills the friend-activity list after ProfileDao.getFriendsActivity succeeds, using the
     * reviews cached on the user.
     */
    private final Handler friendsActivitySuccessHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            friendsActivityHeader.setVisibility(View.VISIBLE);
            friendsActivityLayout.setVisibility(View.VISIBLE);
            friendsActivityLayout.removeAllViews();
            friendsActivityLayout.setFocusable(true);
            User user = AccountManager.instance().getUser();
            List<Review> reviews = user.friendsActivity;
            int reviewsSize = reviews.size();
            // With 5 reviews, displaySize is 3, the first three are drawn, and the LoadMore row is
            // added because 5 is greater than 3.
            int displaySize = Math.min(reviewsSize, MAX_FRIENDS_REVIEWS);
            for (int i = 0; i < displaySize; i++) {
                Review review = reviews.get(i);
                FriendActivity activity = new FriendActivity(MyMoviesPage.this);
                activity.setFocusable(true);
                friendsActivityLayout.addView(activity);
                // The view is attached to the layout before load(review) is called on it.
                activity.load(review);
            }
            if (reviewsSize > MAX_FRIENDS_REVIEWS) {
                LoadMore more = new LoadMore(MyMoviesPage.this);
                // Giving the row the load_more id lets myMoviesOnClickListener route its click to
                // FriendsRatedPage.
                more.setId(R.id.load_more);
                friendsActivityLayout.addView(more);
                more.load(getResources().getString(R.string.label_load_friend_activity), null);
                more.setFocusable(true);
                more.setOnClickListener(myMoviesOnClickListener);
            }
            /*
             * Let the user know they have zero friend activity.
             */
            if (reviewsSize == 0) {
                // The placeholder comes from the page layout, and this handler only ever makes it
                // visible.
                TextView placeholder = (TextView) MyMoviesPage.this.findViewById(R.id.mymovies_friend_activity_none);
                placeholder.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Runs after ProfileDao.getUserLockerRights succeeds. It sorts the user's rights into rentals
     * and owned titles, draws both grids, updates the unfulfillable panel, and starts the progress
     * monitor. A null user only hides the throbber.
     */
    private final Handler collectedMoviesSuccessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            collectionThrobber.setVisibility(View.GONE);
            User user = AccountManager.instance().getUser();
            if (user != null) {

                // The navbar count is recomputed from the locker, excluding episodes, and written
                // back to the user so later redraws show the same number.
                int collectionCount = user.getLockerNonEpisodesCount();
                user.collectionsCount = collectionCount;
                collectedCountView.setText(String.valueOf(collectionCount));

                // Once a collection exists, the rewards banner can replace the promo image.
                if (lastIsRewardsEligibleState) {
                    updateRewardsLayout();
                }

                // The lists are cleared so a repeated response rebuilds them instead of
                // duplicating entries.
                rentalRights.clear();
                movieAndSeasonRights.clear();

                // downloaded rights are listed first, the others follow in their original order
                int orderIndex = 0, rightsIndex = 0;
                int unfulfillableCount = 0;

                // Only movies that can be streamed or downloaded, plus all seasons, are listed.
                // Downloaded owned titles go to the front in their arrival order and the rest keep
                // theirs. For A (not downloaded), B (downloaded), C (not downloaded): A is
                // inserted at 0, B at orderIndex 0 giving [B, A], and C at rightsIndex 2 giving
                // [B, A, C].
                for (LockerRight right : user.getLockerRights()) {
                    if ((right.isMovie() && (right.isStreamingSupported || right.isDownloadSupported))
                            || right.isSeason()) {
                        if (right.isRental) {
                            rentalRights.add(right);
                        } else {
                            // orderIndex counts downloaded titles placed so far and rightsIndex
                            // counts all owned titles, so non-downloaded titles are always
                            // appended at the end.
                            if (DownloadHelper.isDownloaded(right)) {
                                movieAndSeasonRights.add(orderIndex, right);
                                orderIndex++;
                            } else {
                                movieAndSeasonRights.add(rightsIndex, right);
                            }
                            rightsIndex++;
                        }
                    } else if (right.isUnfulfillable()) {
                        // Rights that fail the listing test are only counted when
                        // isUnfulfillable() is true; the panel reports this count instead of
                        // showing them.
                        unfulfillableCount++;
                    }
                }
                
                // Both populate methods return without doing anything on an empty list, leaving
                // the layouts that initializeSocialViews already cleared.
                populateRentalRights();
                populateMovieAndSeasonRights();

                // A count of 1 uses the singular string; a count of 4, for example, formats the
                // plural string with 4.
                if (unfulfillableCount > 0) {

                    String description = null;
                    if (unfulfillableCount == 1) {
                        description = getString(R.string.unfulfillable_description_singular);
                    } else {
                        description = getString(R.string.unfulfillable_description_plural, unfulfillableCount);
                    }
                    unfulfillablePanel.setText(description);
                    unfulfillablePanel.setOnClickListener(unfulfillablePanelClickListener);
                    unfulfillablePanel.setVisibility(View.VISIBLE);
                    unfulfillableDivider.setVisibility(View.VISIBLE);
                } else {
                    unfulfillablePanel.setVisibility(View.GONE);
                    unfulfillableDivider.setVisibility(View.GONE);
                }

                // Each call replaces the static monitor, so the rows just built are the ones it
                // nudges.
                initializeProgressMonitorThread();

                // The flag is set before the checks, so at most one of these dialogs is ever
                // shown. Rooted devices are checked first, then non-wifi blacklisting while off
                // wifi, then general stream blacklisting or incompatibility.
                if (!isNoticeShown) {
                    isNoticeShown = true;
                	if (Drm.manager().isRooted()) {
                		DialogBuilder.showStreamUnsupportedOnRootedDevices(MyMoviesPage.this);                		
                	} else if (Drm.logic().isDeviceNonWifiStreamBlacklisted() && !ElrorixApplication.isWifi()) {
                		DialogBuilder.showNonWifiStreamUnsupported(MyMoviesPage.this);
                	} else if (Drm.logic().isDeviceStreamBlacklisted()
                			|| !Drm.logic().isDeviceStreamingCompatible()) {
                		DialogBuilder.showStreamUnsupported(MyMoviesPage.this);
                	}
                }

                // Shown when the device is offline and has not yet migrated to rights; the id is
                // passed straight to showDialog.
                if (!ElrorixApplication.isConnected() && !ElrorixApplication.hasMigratedToRights()) {
                    showDialog(1000000207, (DialogBuilder.DialogListener) null);
                }
                
                invalidActionBarItems();
            }
        }
    };

    /**
     * Refills the wts grid from user.wantToSeeReviews after ProfileDao.getWantToSeeReviews
     * succeeds.
     */
    private final Handler wtsMoviesSuccessHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            wtsThrobber.setVisibility(View.GONE);
            User user = AccountManager.instance().getUser();
            if (user != null) {
                List<? extends Review> reviews = user.wantToSeeReviews;
                // With a stored count of 30 and 28 reviews loaded, the count becomes 28. With a
                // stored count of 120, it stays 120 and the navbar text is left as set by
                // initializeSocialViews.
                if (user.wtsCount <= MAX_REVIEWS_DISPLAYED) {
                    user.wtsCount = reviews.size();
                    wtsCountView.setText(String.valueOf(user.wtsCount));
                }
                wtsMovies.clear();
                for (Review review : reviews) {
                    Movie movie = review.getMovie();
                    wtsMovies.add(movie);
                }
                // A new adapter is built over the shared wtsMovies list on every response.
                wtsGridView.setAdapter(new MovieGridViewAdapter(MyMoviesPage.this, wtsMovies, 1));
                wtsGridView.setClickable(true);
                wtsGridView.setOnItemClickListener(movieDetailClickListener);
                wtsGridView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Refills the rated grid in the same way as the wts handler, using user.ratedReviews and
     * ratingCount.
     */
    private final Handler ratedMoviesSuccessHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            ratedThrobber.setVisibility(View.GONE);
            User user = AccountManager.instance().getUser();
            if (user != null) {
                List<? extends Review> reviews = user.ratedReviews;
                // The same rule as wtsCount: the count only comes from the list size when the
                // stored value is at most MAX_REVIEWS_DISPLAYED.
                if (user.ratingCount <= MAX_REVIEWS_DISPLAYED) {
                    user.ratingCount = reviews.size();
                    ratingsCountView.setText(String.valueOf(user.ratingCount));
                }
                ratedMovies.clear();
                 for (Review review : reviews) {
                     Movie movie = review.getMovie();
                     ratedMovies.add(movie);
                 }
                ratedGridView.setAdapter(new MovieGridViewAdapter(MyMoviesPage.this, ratedMovies, 2));
                 ratedGridView.setClickable(true);
                 ratedGridView.setOnItemClickListener(movieDetailClickListener);
                 ratedGridView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Receives the result of the fetchSocialUserId call made in onResume. The views are rebuilt
     * only when the fetched id differs from the one they were built for.
     */
    private final Handler getUserSuccessHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            User currSocialUser = AccountFacade.getSocialUser();
            String currSocialUserId = AccountFacade.getSocialUserId();
            Logger.d("FlxMain", "MyMoviesPage.getUserSuccessHandler curr=" + currSocialUserId + " last="
                    + lastSocialUserId);
            // check if user switched
            if ((currSocialUserId != null) && (!currSocialUserId.equals(lastSocialUserId))) {
                // The eligibility snapshots are refreshed with the id so that the next onResume
                // comparison does not rebuild the views again.
                lastSocialUserId = currSocialUserId;
                lastIsMskEligibleState = currSocialUser.isMskEligible;
                // The rewards banner is only offered to users who are rewards-eligible and not
                // MSK-eligible; onResume repeats the same expression.
                lastIsRewardsEligibleState = currSocialUser.isRewardsEligible() && !currSocialUser.isMskEligible;
                initializeSocialViews();
            }
        }
    };

    /**
     * Shared failure path for every ProfileDao request made here. msg.what picks the section to
     * hide (0 for the collection, 1 for wts, 2 for ratings); any other value hides nothing.
     */
    private final Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case 0:
                collectionThrobber.setVisibility(View.GONE);
                break;
            case 1:
                wtsHeader.setVisibility(View.GONE);
                wtsThrobber.setVisibility(View.GONE);
                break;
            case 2:
                ratedHeader.setVisibility(View.GONE);
                ratedThrobber.setVisibility(View.GONE);
                break;
            }
            // The error dialog is shown only when the payload is a DaoException; other payloads
            // just hide the section.
            if (msg.obj instanceof DaoException) {
                ErrorDialog.handleException((DaoException) msg.obj, MyMoviesPage.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // setContentView must come first so the findViewById lookups below find the page's views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_movies_page);
        // The navbar is inflated separately and inserted as the holder's first child, so its count
        // views are looked up on mNavbar rather than on the activity.
        mNavbar = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.navbar_mymovies, null);
        mNavbarHolder = (LinearLayout) findViewById(R.id.mymovies_subnav);
        mNavbarHolder.addView(mNavbar, 0);
        subnavOwn = mNavbar.findViewById(R.id.mymovies_nav_collected);
        subnavOwn.setOnClickListener(mNavListener);
        subnavWts = mNavbar.findViewById(R.id.mymovies_nav_wts);
        subnavWts.setOnClickListener(mNavListener);
        subnavRate = mNavbar.findViewById(R.id.mymovies_nav_ratings);
        subnavRate.setOnClickListener(mNavListener);
        subnavFriends = mNavbar.findViewById(R.id.mymovies_nav_friends);
        subnavFriends.setOnClickListener(mNavListener);
        myMoviesView = (ScrollView) findViewById(R.id.mymovies_scrollview);
        friendsView = (ScrollView) findViewById(R.id.mymovies_friends_scrollview);
        myMoviesRentalsLayout = (LinearLayout) findViewById(R.id.mymovies_rentals_layout);
        myMoviesCollectionLayout = (LinearLayout) findViewById(R.id.mymovies_collection_layout);
        myMoviesWtsLayout = (LinearLayout) findViewById(R.id.mymovies_wts_layout);
        myMoviesRatingsLayout = (LinearLayout) findViewById(R.id.mymovies_rated_layout);
        friendsLayout = (LinearLayout) findViewById(R.id.mymovies_friends);
        friendsActivityLayout = (LinearLayout) findViewById(R.id.mymovies_friends_activity);
        collectedCountView = (TextView) mNavbar.findViewById(R.id.collectedCount);
        wtsCountView = (TextView) mNavbar.findViewById(R.id.wtsCount);
        ratingsCountView = (TextView) mNavbar.findViewById(R.id.ratingsCount);
        friendsCountView = (TextView) mNavbar.findViewById(R.id.friendsCount);
        elrorixLoginHeader = (TextView) findViewById(R.id.mymovies_sub_accounts);
        elrorixLoginDescription = (TextView) findViewById(R.id.mymovies_elrorix_description);
        elrorixLogin = (ImageView) findViewById(R.id.loginElrorix);
        elrorixLogin.setOnClickListener(myMoviesOnClickListener);
        facebookLogin = (ImageView) findViewById(R.id.loginFacebook);
        facebookLogin.setOnClickListener(myMoviesOnClickListener);
        googleLogin = (ImageView) findViewById(R.id.loginGoogle);
        googleLogin.setOnClickListener(myMoviesOnClickListener);
        elrorixRegister = findViewById(R.id.registerElrorix);
        elrorixRegister.setOnClickListener(myMoviesOnClickListener);
        offlineAlert = (TextView) findViewById(R.id.mymovies_offlineAlert);

        startCollectionHeader = (TextView) findViewById(R.id.mymovies_sub_startCollection);
        collectionHeader = (TextView) findViewById(R.id.mymovies_sub_collection);
        rentalsHeader = (TextView) findViewById(R.id.mymovies_sub_rentals);
        wtsHeader = (TextView) findViewById(R.id.mymovies_sub_wts);
        ratedHeader = (TextView) findViewById(R.id.mymovies_sub_rated);
        friendsHeader = (TextView) findViewById(R.id.mymovies_friends_header);
        friendsActivityHeader = (TextView) findViewById(R.id.mymovies_friends_activity_header);

        pickYourMovie = (ImageView) findViewById(R.id.pick_your_movie);

        collectionThrobber = (ProgressBar) findViewById(R.id.throbber_collection);
        wtsThrobber = (ProgressBar) findViewById(R.id.throbber_wts);
        ratedThrobber = (ProgressBar) findViewById(R.id.throbber_rated);
        
        wtsGridView = (GridView) findViewById(R.id.mymovies_gridview_wts);
        ratedGridView = (GridView) findViewById(R.id.mymovies_gridview_rated);

        rewardsLayout = (RelativeLayout) findViewById(R.id.mymovies_rewards);
        rewardsEarned = (TextView) findViewById(R.id.mymovies_rewards_earned);
        rewardsMore = (TextView) findViewById(R.id.mymovies_rewards_more);

        unfulfillableDivider = (ImageView) findViewById(R.id.unfulfillable_divider);
        unfulfillablePanel = (TextView) findViewById(R.id.unfulfillable_panel);

        uvFooterDivider = (ImageView) findViewById(R.id.uv_footer_divider);
        uvFooter = (UvFooter) findViewById(R.id.uv_footer);

        // The lists must exist before any ProfileDao handler can run, because the handlers clear
        // and refill them.
        rentalRights = new ArrayList<LockerRight>();
        movieAndSeasonRights = new ArrayList<LockerRight>();

        wtsMovies = new ArrayList<Movie>();
        ratedMovies = new ArrayList<Movie>();
        // Shows the panel for the default selection before any data arrives.
        initializeStaticViews();

        // An offline start marks the notices as shown, so the device-support dialogs are skipped
        // for the rest of the process.
        isNoticeShown |= !ElrorixApplication.isConnected();
        // Starts as the opposite of the current connectivity, so the first onResume always sees a
        // change and builds the social views.
        lastIsConnectedState = ElrorixApplication.isConnected() ? false : true;
        // Records that the MSK prompt has been shown the first time the page opens with MSK
        // enabled.
        if (Properties.instance().isMskEnabled() && !ElrorixApplication.hasMskPromptShown()) {
            ElrorixApplication.setMskPromptShown();
        }

        checkAndShowLaunchAd();
    }

    /**
     * Shows the promo header and image. A signed-in user with a non-empty collection gets the
     * logged-in image and URL; anyone else gets the anonymous ones.
     */
    private void updateMskPromo() {
        startCollectionHeader.setVisibility(View.VISIBLE);
        pickYourMovie.setVisibility(View.VISIBLE);
        pickYourMovie.setOnClickListener(myMoviesOnClickListener); 
        User user = AccountManager.instance().getUser();
        String mskPromoUrl = null;
        // collectionsCount is only non-zero after initializeSocialViews or the collection handler
        // has filled it, so a signed-in user gets the anonymous image until then.
        if (AccountManager.instance().hasUserSession() && user.collectionsCount != 0) {
            pickYourMovie.setImageResource(R.drawable.mskpromologged_b);
            mskPromoUrl = ElrorixApplication.getMskUserPromoUrl();
        }
        else {
            pickYourMovie.setImageResource(R.drawable.mskpromoanon_b);
            mskPromoUrl = ElrorixApplication.getMskAnonPromoUrl();
        }
        // The bundled drawable stays when the URL is null or empty; otherwise the view is handed
        // to Image.getBitmap to load the remote picture.
        if (mskPromoUrl != null && mskPromoUrl.length() > 0) {
            new Image(mskPromoUrl).getBitmap(pickYourMovie);
        }
    }

    /**
     * Re-syncs the page each time it comes to the front. It requests the current account, rebuilds
     * everything if any tracked state changed, and restarts the progress monitor and page
     * tracking.
     */
    @Override
    protected void onResume() {

        super.onResume();
        buttonShade();

        boolean currIsConnectedState = ElrorixApplication.isConnected();

        // check for a new or changed user
        String currSocialUserId = AccountFacade.fetchSocialUserId(MyMoviesPage.this, getUserSuccessHandler, errorHandler);
        User currSocialUser = AccountFacade.getSocialUser();

        // A rebuild is triggered by any of these: signing out, switching user, a change in the MSK
        // enabled flag, MSK or rewards eligibility, a user flagged refreshRequired, missing rated
        // or wts lists, or connectivity flipping. For a signed-in user the same user object is
        // read each time, so it must be non-null whenever the id is.
        if (((currSocialUserId == null) && (lastSocialUserId != null))
                || ((currSocialUserId != null) && (!currSocialUserId.equals(lastSocialUserId)))
                || lastIsMskEnabledState != Properties.instance().isMskEnabled()
                || ((currSocialUserId != null) && (lastIsMskEligibleState != currSocialUser.isMskEligible))
                        || ((currSocialUserId != null) && (lastIsRewardsEligibleState != (currSocialUser
                                .isRewardsEligible() && !currSocialUser.isMskEligible)))
                        || ((currSocialUserId != null) && (currSocialUser.refreshRequired
                                || (currSocialUser.ratedReviews == null) || (currSocialUser.wantToSeeReviews == null)) || (lastIsConnectedState != currIsConnectedState))) {
            // The snapshots are updated before rebuilding so the next onResume compares against
            // the state just drawn.
            lastSocialUserId = currSocialUserId;
            lastIsMskEnabledState = Properties.instance().isMskEnabled();
            if (currSocialUserId != null) {
                lastIsMskEligibleState = currSocialUser.isMskEligible;
                lastIsRewardsEligibleState = currSocialUser.isRewardsEligible() && !currSocialUser.isMskEligible;
                // Clearing refreshRequired stops the next resume from rebuilding again for the
                // same request.
                currSocialUser.refreshRequired = false;
            }
            lastIsConnectedState = currIsConnectedState;
            initializeSocialViews();
        } else if ((currSocialUserId != null) && (!rentalRights.isEmpty())) {
            // With nothing else changed, only the rentals are redrawn, so rentals that expired
            // while the page was away are removed and announced.
            populateRentalRights();
        }
        // The offline alert appears only for a signed-in user who is offline.
        offlineAlert.setVisibility((ElrorixApplication.isConnected()|| currSocialUserId == null) ? View.GONE : View.VISIBLE);
        // Replaces any monitor left over from before; onPause cleared the field, so the old loop
        // has stopped or will stop after its sleep.
        initializeProgressMonitorThread();
        trackPromoImpressions();
        trackPage();
    }

    @Override
    public void onPause() {

        super.onPause();
        // Clearing the static field ends the monitor loop after its current sleep, so no progress
        // updates are sent while the page is paused.
        sProgressMonitorThread = null;
    }

    /**
     * Hides all four panels and then shows only the one for mNavSelect. The WTS and ratings
     * layouts are hidden here, but the collection scroll view is only hidden and shown as a whole.
     */
    private void initializeStaticViews() {
        // Set correct sub navbar view
        myMoviesView.setVisibility(View.GONE);
        myMoviesWtsLayout.setVisibility(View.GONE);
        myMoviesRatingsLayout.setVisibility(View.GONE);
        friendsView.setVisibility(View.GONE);
        if (mNavSelect == NAV_COLLECTED) {
            myMoviesView.setVisibility(View.VISIBLE);
        } else if (mNavSelect == NAV_WTS) {
            myMoviesWtsLayout.setVisibility(View.VISIBLE);
        } else if (mNavSelect == NAV_RATINGS) {
            myMoviesRatingsLayout.setVisibility(View.VISIBLE);
        } else {
            friendsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets every account-dependent view, then builds either the signed-out login screen or the
     * signed-in panels. In the signed-in case, each section's data is requested asynchronously and
     * its handler fills it in.
     */
    private void initializeSocialViews() {

        // Old grids, banners and footers are hidden or emptied so nothing from a previous account
        // stays visible while new data loads.
        rentalsHeader.setVisibility(View.GONE);
        collectionHeader.setVisibility(View.GONE);
        wtsGridView.setVisibility(View.GONE);
        ratedGridView.setVisibility(View.GONE);
        rewardsLayout.setVisibility(View.GONE);
        myMoviesRentalsLayout.removeAllViews();
        myMoviesCollectionLayout.removeAllViews();
        unfulfillableDivider.setVisibility(View.GONE);
        unfulfillablePanel.setVisibility(View.GONE);
        uvFooterDivider.setVisibility(View.GONE);
        uvFooter.setVisibility(View.GONE);

        User user = AccountFacade.getSocialUser();
        // Signed out: the navbar is hidden, the selection is forced back to the collection, and
        // the login options take its place.
        if (user == null) {
            mNavbarHolder.setVisibility(View.GONE);
            mNavSelect = NAV_COLLECTED;
            initializeStaticViews();
            elrorixRegister.setVisibility(View.VISIBLE);
            elrorixLoginHeader.setVisibility(View.VISIBLE);
            elrorixLoginDescription.setVisibility(View.VISIBLE);
            elrorixLogin.setVisibility(View.VISIBLE);
            facebookLogin.setVisibility(View.VISIBLE);
            // googleLogin is shown only when GooglePlusHelper.isGooglePlusEnabled() returns true.
            googleLogin.setVisibility(GooglePlusHelper.isGooglePlusEnabled() ? View.VISIBLE : View.GONE);
            wtsHeader.setVisibility(View.GONE);
            ratedHeader.setVisibility(View.GONE);
            collectionThrobber.setVisibility(View.GONE);
            wtsThrobber.setVisibility(View.GONE);
            ratedThrobber.setVisibility(View.GONE);
            // The promo uses the last recorded MSK flag, not a fresh read, and is skipped once the
            // MSK deep link has finished.
            if (lastIsMskEnabledState && !Properties.instance().isMskFinishedDeepLinkInitiated()) {
                updateMskPromo();
            } else {
                startCollectionHeader.setVisibility(View.GONE);
                pickYourMovie.setVisibility(View.GONE);
            }
            invalidActionBarItems();
        } else {
            // Signed in: cached counts fill the navbar straight away and the requests below
            // refresh them.
            mNavbarHolder.setVisibility(View.VISIBLE);
            elrorixLoginHeader.setVisibility(View.GONE);
            elrorixLoginDescription.setVisibility(View.GONE);
            elrorixLogin.setVisibility(View.GONE);
            facebookLogin.setVisibility(View.GONE);
            googleLogin.setVisibility(View.GONE);
            elrorixRegister.setVisibility(View.GONE);

            collectedCountView.setText(String.valueOf(user.collectionsCount));
            wtsCountView.setText(String.valueOf(user.wtsCount));
            ratingsCountView.setText(String.valueOf(user.ratingCount));
            friendsCountView.setText(String.valueOf(user.friendCount));

            elrorixLoginHeader.setVisibility(View.GONE);
            elrorixLoginDescription.setVisibility(View.GONE);
            elrorixLogin.setVisibility(View.GONE);
            facebookLogin.setVisibility(View.GONE);
            collectionThrobber.setVisibility(View.VISIBLE);
            // The collection is always requested, even offline, and the throbber stays visible
            // until its success or error handler runs.
            ProfileDao.getUserLockerRights(collectedMoviesSuccessHandler, errorHandler);
            // The wts list is only requested when online or when a cached list already exists;
            // otherwise its header is hidden.
            if (ElrorixApplication.isConnected() || (user.wantToSeeReviews != null)) {
                wtsHeader.setVisibility(View.VISIBLE);
                wtsThrobber.setVisibility(View.VISIBLE);
                ProfileDao.getWantToSeeReviews(wtsMoviesSuccessHandler, errorHandler);
            } else {
                wtsHeader.setVisibility(View.GONE);
                wtsThrobber.setVisibility(View.GONE);
            }
            if (ElrorixApplication.isConnected() || (user.ratedReviews != null)) {
                ratedHeader.setVisibility(View.VISIBLE);
                ratedThrobber.setVisibility(View.VISIBLE);
                ProfileDao.getUserRatedReviews(ratedMoviesSuccessHandler, errorHandler);
            } else {
                ratedHeader.setVisibility(View.GONE);
                ratedThrobber.setVisibility(View.GONE);
            }
            // While online and MSK-eligible, an empty collection shows the promo image and a
            // non-empty one shows the banner. collectionsCount here is the cached value, which the
            // collection handler may later change.
            if (ElrorixApplication.isConnected() && lastIsMskEnabledState && lastIsMskEligibleState && !Properties.instance().isMskFinishedDeepLinkInitiated()) {
                if (user.collectionsCount == 0) {
                    updateMskPromo();
                }
                else {
                   updateRewardsLayout();
                }
            } else {
                startCollectionHeader.setVisibility(View.GONE);
                pickYourMovie.setVisibility(View.GONE);
            }
            // The friends data is requested without a throbber; the friends views stay hidden
            // until these handlers reveal them.
            ProfileDao.getFriends(friendsSuccessHandler, errorHandler);
            ProfileDao.getFriendsActivity(friendsActivitySuccessHandler, errorHandler);
        }
    }

    /**
     * Picks between the MSK banner and the rewards banner using the last recorded eligibility. It
     * hides the promo image in both cases and hides the banner when offline or when neither flag
     * is set.
     */
    private void updateRewardsLayout() {
        startCollectionHeader.setVisibility(View.GONE);
        pickYourMovie.setVisibility(View.GONE);
        User user = AccountFacade.getSocialUser();
        if (ElrorixApplication.isConnected()) {
            if (lastIsMskEligibleState) {
                rewardsEarned.setText(R.string.rewards_msk);
                rewardsMore.setText(R.string.rewards_msk_more);
                // Changing the layout's id makes myMoviesOnClickListener treat a click as the
                // pick_your_movie case, so the same view opens MSK or RewardsPage depending on
                // which banner it shows.
                rewardsLayout.setId(R.id.pick_your_movie);
                rewardsLayout.setOnClickListener(myMoviesOnClickListener);
                rewardsLayout.setVisibility(View.VISIBLE);
            } else if (lastIsRewardsEligibleState) {
                trackPromoImpressions();
                // The format gets earned and earned plus eligible, so 2 earned and 3 eligible
                // gives the values 2 and 5.
                rewardsEarned.setText(getResources().getString(R.string.rewards_earned, user.getGiftMoviesEarnedCount(),
                        user.getGiftMoviesEarnedCount() + user.getRewardsEligibleCount()));
                rewardsMore.setText(R.string.rewards_more);
                rewardsLayout.setId(R.id.mymovies_rewards);
                rewardsLayout.setOnClickListener(myMoviesOnClickListener);
                rewardsLayout.setVisibility(View.VISIBLE);
            } else {
                rewardsLayout.setVisibility(View.GONE);
            }
        } else {
            rewardsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a new static monitor on devices that support downloads, replacing any earlier one;
     * otherwise the old one, if any, is left running.
     */
    private void initializeProgressMonitorThread() {

        if (Drm.logic().isDeviceDownloadCompatible()) {
            // runs until another monitor thread replaces it or the field is cleared
            sProgressMonitorThread = new Thread(new Runnable() {
                public void run() {
                    // Each loop captures its own thread so that comparing it with the static field
                    // tells it when it has been replaced or cleared.
                    final Thread currentThread = Thread.currentThread();
                    while (sProgressMonitorThread == currentThread) {
                        try {
                            // The 2000 ms sleep sets the update rate; the check only happens
                            // between sleeps, so a replaced loop can run one more round.
                            Thread.sleep(2000);
                            // The rows are read on the UI thread, which also rebuilds them.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // The rows are LinearLayouts built by the populate methods.
                                    // Spacer views are skipped by the instanceof check, and each
                                    // item's progressHandler gets an empty message.
                                    for (int i = 0; i < myMoviesRentalsLayout.getChildCount(); i++) {
                                        LinearLayout lr = (LinearLayout) myMoviesRentalsLayout.getChildAt(i);
                                        for (int j = 0; j < lr.getChildCount(); j++) {
                                            View v = lr.getChildAt(j);
                                            if (v instanceof MovieCollectionItem) {
                                                Handler progressHandler = ((MovieCollectionItem) v).progressHandler;
                                                progressHandler.sendMessage(progressHandler.obtainMessage());
                                            }
                                        }
                                    }

                                    for (int i = 0; i < myMoviesCollectionLayout.getChildCount(); i++) {
                                        LinearLayout lr = (LinearLayout) myMoviesCollectionLayout.getChildAt(i);
                                        for (int j = 0; j < lr.getChildCount(); j++) {
                                            View v = lr.getChildAt(j);
                                            if (v instanceof MovieCollectionItem) {
                                                Handler progressHandler = ((MovieCollectionItem) v).progressHandler;
                                                progressHandler.sendMessage(progressHandler.obtainMessage());
                                            }
                                        }
                                    }
                                }
                            });
                        } catch (InterruptedException ie) {
                            // An interrupt is only logged; the loop continues as long as the field
                            // still points at this thread.
                            ie.printStackTrace();
                        }
                    }
                }

            });

            // The thread is started after being stored in the field, so its first check finds
            // itself and the loop runs.
            sProgressMonitorThread.start();
        }
    }

    /**
     * Rebuilds the rental grid, dropping rentals that have fully expired. It does nothing when the
     * list is empty.
     */
    private void populateRentalRights() {
        if (!rentalRights.isEmpty()) {
            myMoviesRentalsLayout.removeAllViews();
            LinearLayout ll = new LinearLayout(this);
            int moviesPerRow;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                moviesPerRow = MAX_MOVIES_PER_ROW_PORTRAIT;
            } else {
                moviesPerRow = MAX_MOVIES_PER_ROW_LANDSCAPE;
            }
            LinearLayout.LayoutParams linearParams;
            View rightsItem;
            View space;
            for (int i = 0; i < rentalRights.size(); i++) {
                LockerRight right = rentalRights.get(i);
                // A rental is treated as expired when both its viewing and rental expiration
                // strings are null. The user gets a toast and the right is removed from the cached
                // user as well as from this list.
                if (right.getViewingExpirationString() == null && right.getRentalExpirationString(true) == null) {
                    Toast.makeText(this, getString(R.string.rental_expired, right.getTitle()), Toast.LENGTH_LONG)
                            .show();
                    User user = AccountManager.instance().getUser();
                    user.removeLockerRight(right);
                    // Stepping i back makes the loop look again at the element that moved into the
                    // freed slot.
                    rentalRights.remove(i);
                    i--;
                } else {
                    rightsItem = new MovieCollectionItem(this);
                    ((MovieCollectionItem) rightsItem).load(right);
                    rightsItem.setTag(right);
                    rightsItem.setOnClickListener(lockerRightClickListener);
                    // Every item after the first in a row is preceded by a weight-1 spacer; a new
                    // row begins when i is a multiple of moviesPerRow, and the finished row is
                    // added first.
                    if (i % moviesPerRow != 0) {
                        space = new View(this);
                        linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                        space.setLayoutParams(linearParams);
                        ll.addView(space);
                    } else {
                        if (i > 0) {
                            myMoviesRentalsLayout.addView(ll);
                            ll = new LinearLayout(this);
                        }
                    }
                    ll.addView(rightsItem);
                }
            }
            // The last row is padded to 2n-1 children with spacer and invisible item pairs so its
            // items line up with full rows. In portrait, a row with 1 item gets two pairs, going
            // from 1 to 3 to 5 children.
            int rowChildCount = ll.getChildCount();
            if (rowChildCount > 0) {
                if (rowChildCount < (moviesPerRow * 2) - 1) {
                    for (int i = rowChildCount; i < (moviesPerRow * 2) - 1; i += 2) {
                        space = new View(this);
                        linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                        space.setLayoutParams(linearParams);
                        ll.addView(space);
                        rightsItem = new MovieCollectionItem(this);
                        rightsItem.setVisibility(View.INVISIBLE);
                        ll.addView(rightsItem);
                    }
                }
                myMoviesRentalsLayout.addView(ll);
            }
            // If every rental expired, no row was added and the section is hidden.
            if (myMoviesRentalsLayout.getChildCount() > 0) {
                rentalsHeader.setVisibility(View.VISIBLE);
                myMoviesRentalsLayout.setVisibility(View.VISIBLE);
            } else {
                rentalsHeader.setVisibility(View.GONE);
                myMoviesRentalsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the owned movie and season grid with the same row and padding layout as the rentals,
     * without the expiry check, and then reveals the collection header and footer.
     */
    private void populateMovieAndSeasonRights() {
        if (!movieAndSeasonRights.isEmpty()) {
            myMoviesCollectionLayout.removeAllViews();
            LinearLayout ll = new LinearLayout(this);
            int moviesPerRow;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                moviesPerRow = MAX_MOVIES_PER_ROW_PORTRAIT;
            } else {
                moviesPerRow = MAX_MOVIES_PER_ROW_LANDSCAPE;
            }
            LinearLayout.LayoutParams linearParams;
            View rightsItem;
            View space;
            for (int i = 0; i < movieAndSeasonRights.size(); i++) {
                LockerRight right = movieAndSeasonRights.get(i);
                rightsItem = new MovieCollectionItem(this);
                ((MovieCollectionItem) rightsItem).load(right);
                rightsItem.setTag(right);
                rightsItem.setOnClickListener(lockerRightClickListener);
                if (i % moviesPerRow != 0) {
                    space = new View(this);
                    linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                    space.setLayoutParams(linearParams);
                    ll.addView(space);
                } else {
                    if (i > 0) {
                        myMoviesCollectionLayout.addView(ll);
                        ll = new LinearLayout(this);
                    }
                }
                ll.addView(rightsItem);
            }
            int rowChildCount = ll.getChildCount();
            if (rowChildCount > 0) {
                if (rowChildCount < (moviesPerRow * 2) - 1) {
                    for (int i = rowChildCount; i < (moviesPerRow * 2) - 1; i += 2) {
                        space = new View(this);
                        linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                        space.setLayoutParams(linearParams);
                        ll.addView(space);
                        rightsItem = new MovieCollectionItem(this);
                        rightsItem.setVisibility(View.INVISIBLE);
                        ll.addView(rightsItem);
                    }
                }
                myMoviesCollectionLayout.addView(ll);
            }
            // These are only shown when at least one title exists, because initializeSocialViews
            // hid them.
            collectionHeader.setVisibility(View.VISIBLE);
            myMoviesCollectionLayout.setVisibility(View.VISIBLE);
            uvFooterDivider.setVisibility(View.VISIBLE);
            uvFooter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the navbar tab for mNavSelect as selected and the others as not; called on resume and
     * after every tab click.
     */
    private void buttonShade() {
        subnavOwn.setSelected(mNavSelect == NAV_COLLECTED);
        subnavWts.setSelected(mNavSelect == NAV_WTS);
        subnavRate.setSelected(mNavSelect == NAV_RATINGS);
        subnavFriends.setSelected(mNavSelect == NAV_FRIENDS);
    }

    /**
     * Opens UnfulfillablePage from the panel that the collection handler shows when some rights
     * cannot be listed.
     */
    private final View.OnClickListener unfulfillablePanelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(MyMoviesPage.this, UnfulfillablePage.class);
            MyMoviesPage.this.startActivity(i);
        }
    };

    private final View.OnClickListener lockerRightClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // The right was stored as the tag when the item was built; seasons and movies open
            // different detail pages, and any other kind does nothing.
            LockerRight right = (LockerRight) v.getTag();
            if (right.isSeason()) {
                Starter.launchSeasonDetail(right.assetId, right.rightId, MyMoviesPage.this);
            } else if (right.isMovie()) {
                Starter.launchMovieDetail(right.assetId, right.rightId, MyMoviesPage.this);
            }
        }
    };

    /**
     * Shared by both grids, which tells them apart by the parent view; the position indexes the
     * list given to that grid's adapter.
     */
    private final android.widget.AdapterView.OnItemClickListener movieDetailClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Movie movie;
            if (parent == wtsGridView) {
                movie = wtsMovies.get(position);
            } 
            else {
                movie = ratedMovies.get(position);
            }
            // A Season in either list opens the season detail page; anything else opens the movie
            // page.
            if (movie instanceof Season) {
                Starter.launchSeasonDetail(movie.getId(), MyMoviesPage.this);
            }
            else {
                Starter.launchMovieDetail(movie.getId(), MyMoviesPage.this);
            }
        }
    };

    /**
     * One listener handles the login buttons, registration, the friends strip, the load-more row,
     * the promo and the banner, using the clicked view's id. The rewards banner's id is switched
     * by updateRewardsLayout, so which case it reaches depends on that method.
     */
    private final View.OnClickListener myMoviesOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean isLoggedIn = false;
            isLoggedIn = AccountManager.instance().hasUserSession();
            switch (v.getId()) {
            case R.id.loginElrorix: {
                Trackers.instance().track("/mymovies/elrorix/login", "My Movies - Elrorix Login");
                Intent intent = new Intent(MyMoviesPage.this, ElrorixLoginPage.class);
                MyMoviesPage.this.startActivity(intent);
                break;
            }
            case R.id.loginFacebook: {
                Trackers.instance().track("/mymovies/facebook/login", "My Movies - Facebook Login");
                Intent intent = new Intent(MyMoviesPage.this, FacebookAuth.class);
                MyMoviesPage.this.startActivity(intent);
                break;
            }
            case R.id.loginGoogle: {
                Trackers.instance().track("/mymovies/google/login", "My Movies - Google Login");
                Starter.launchSettings(MyMoviesPage.this);
                break;
            }
            case R.id.registerElrorix:
                StateTracker.instance().onAction(StateTracker.Action.ATTEMPT_FLX_REG);
                Starter.launchFlxHtmlPage(ApiBuilder.registerAccount(), getString(R.string.sign_up), MyMoviesPage.this);
                break;
            case R.id.mymovies_friends: {
                Intent intent = new Intent(MyMoviesPage.this, FriendsPage.class);
                // The session state is read at click time and passed to the friends page as an
                // extra under this key.
                intent.putExtra("net.elrorix.IsConnected", isLoggedIn);
                MyMoviesPage.this.startActivity(intent);
                break;
            }
            case R.id.load_more: {
                Intent intent = new Intent(MyMoviesPage.this, FriendsRatedPage.class);
                intent.putExtra("net.elrorix.IsConnected", isLoggedIn);
                MyMoviesPage.this.startActivity(intent);
                break;
            }
            // Reached from the promo image and also from the rewards layout while it is showing
            // the MSK banner.
            case R.id.pick_your_movie: {
                Trackers.instance().trackEvent("/msk/promo", "MSK Promo", "MskPromo", "Click");
                Starter.launchMsk(MyMoviesPage.this);
                break;
            }
            case R.id.mymovies_rewards: {
                Trackers.instance().trackEvent("/rewards", "Elrorix Rewards", "ElrorixRewards", "RewardsPromo",
                        "Click", 0);
                Intent intent = new Intent(MyMoviesPage.this, RewardsPage.class);
                MyMoviesPage.this.startActivity(intent);
                break;
            }
            default:
                break;
            }
        }
    };

    /**
     * Switches the selected panel. A wts or ratings tab with a count of zero opens QuickRatePage
     * instead and leaves the selection unchanged.
     */
    private View.OnClickListener mNavListener = new View.OnClickListener() {
        public void onClick(View v) {
            User user = AccountFacade.getSocialUser();
            switch (v.getId()) {
            case R.id.mymovies_nav_collected: {
                mNavSelect = 1;
                trackPromoImpressions();
                break;
            }
            case R.id.mymovies_nav_wts: {
                // user is dereferenced directly, which works because the navbar holding these tabs
                // is only visible while a social user exists.
                if (user.wtsCount == 0) {
                    Intent intent = new Intent(MyMoviesPage.this, QuickRatePage.class);
                    intent.putExtra("KEY_IS_WTS", true);
                    MyMoviesPage.this.startActivity(intent);
                } else {
                    mNavSelect = 2;
                }
                // Selecting the wts tab, whether or not it switches, clears the monitor field and
                // so ends the progress updates until the next onResume or collection response.
                sProgressMonitorThread = null;
                break;
            }
            case R.id.mymovies_nav_ratings: {
                if (user.ratingCount == 0) {
                    Intent intent = new Intent(MyMoviesPage.this, QuickRatePage.class);
                    intent.putExtra("KEY_IS_WTS", false);
                    MyMoviesPage.this.startActivity(intent);
                } else {
                    mNavSelect = 3;
                }
                break;
            }
            case R.id.mymovies_nav_friends: {
                // The friends case falls through to the end of the switch because it is the last
                // case.
                mNavSelect = 4;
            }                
            }
            // These steps run for every tab, including the QuickRatePage branches, so the shading,
            // tracking and panel always match mNavSelect.
            buttonShade();
            trackPage();
            initializeStaticViews();
        }
    };

    /**
     * Logs an impression for whichever promo is on screen. The promo image takes precedence; the
     * banner logs an MSK or rewards event based on the last recorded eligibility.
     */
    private void trackPromoImpressions() {
        if (pickYourMovie.getVisibility() == View.VISIBLE) {
            Trackers.instance().trackEvent("/msk/promo", "MSK Promo", "MskPromo", "Impression");
        } else if (rewardsLayout.getVisibility() == View.VISIBLE) {
            if (lastIsMskEligibleState) {
                Trackers.instance().trackEvent("/msk/promo", "MSK Promo", "MskPromo", "Impression");
            }
            else if (lastIsRewardsEligibleState) {
                Trackers.instance().trackEvent("/rewards", "Elrorix Rewards", "ElrorixRewards", "RewardsPromo",
                        "Impression", 0);
            }
        }
    }
    
    @Override
    protected String getAnalyticsTag() {
        User user = AccountFacade.getSocialUser();
        // A signed-out user is always tracked as anon; otherwise the tag follows the selected
        // panel, with any value other than 1 to 3 counted as friends.
        return user == null ? "/mymovies/anon" :
               mNavSelect == NAV_COLLECTED ? "/mymovies/collected" :
               mNavSelect == NAV_WTS ? "/mymovies/wts" :
               mNavSelect == NAV_RATINGS ? "/mymovies/ratings" :
                "/mymovies/friends";
    }
    
    @Override
    protected String getAnalyticsTitle() {
        User user = AccountFacade.getSocialUser();
        // Mirrors getAnalyticsTag, giving the same branch order a readable title.
        return user == null ? "My Movies - Anon" :
               mNavSelect == NAV_COLLECTED ? "My Movies - Collected" :
               mNavSelect == NAV_WTS ? "My Movies - Want To See" :
               mNavSelect == NAV_RATINGS ? "My Movies - Ratings" :
                "My Movies - Friends";
    }
}
