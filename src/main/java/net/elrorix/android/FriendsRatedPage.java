/*
 * Shows the signed-in user's profile header and a feed of friends' reviews. onCreate builds the
 * header from AccountFacade.getSocialUser() and starts an asynchronous
 * ProfileDao.getFriendsActivity call whose outcome reaches one of two Handlers. On success the
 * handler reads the reviews from AccountManager's user and shows at most MAX_REVIEWS rows plus a
 * LoadMore row. Clicking LoadMore swaps that row for the remaining reviews. Each resume sends an
 * analytics hit tagged with the user's id.
 */
package net.elrorix.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.elrorix.android.activity.common.DecoratedSherlockActivity;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.data.AccountFacade;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.utils.ErrorDialog;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.FriendActivity;
import com.elrorix.android.view.LoadMore;

import java.util.List;

import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.Review;
import net.elrorix.android.model.User;

public class FriendsRatedPage extends DecoratedSherlockActivity {
    /**
     * Number of rows shown before the LoadMore row, and also the child index where
     * moreReviewsListener expects that row.
     */
    protected static final int MAX_REVIEWS = 10;
    /**
     * Set by the success handler and read again by moreReviewsListener for the rows past
     * MAX_REVIEWS.
     */
    private List<Review> reviews;
    private User user;
    private LinearLayout friendsRatedLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.friends_rated_page);
        this.createActionBar();
        this.setActionBarTitle(R.string.homepage_friend);
        this.friendsRatedLayout = (LinearLayout) findViewById(R.id.friendsrated_activity);
        initializeViews();
    }

    protected void onResume() {
        super.onResume();
        this.trackPage();
    }

    private void initializeViews() {
        Logger.d("FlxMain", "FriendsRatedPage.initializeViews");
        // The request is started before the header is filled; its result arrives later through the
        // two Handlers below, so review rows are added after this method returns.
        ProfileDao.getFriendsActivity(this.friendsActivitySuccessHandler, this.errorHandler);

        RelativeLayout myProfile = (RelativeLayout) findViewById(R.id.mymovies_header);

        // This user also supplies the id used in getAnalyticsTitle, so the tracking in onResume
        // depends on this having run in onCreate.
        user = AccountFacade.getSocialUser();
        myProfile.setVisibility(View.VISIBLE);

        TextView myProfileName = (TextView) myProfile.findViewById(R.id.mymovies_header_username);
        myProfileName.setText(user.displayName);

        TextView myFriends = (TextView) myProfile.findViewById(R.id.profileFriends);
        myFriends.setText(user.friendCount + " " + getString(R.string.profile_friends));

        TextView myReviews = (TextView) myProfile.findViewById(R.id.profileRatings);
        myReviews.setText(user.ratingCount + " " + getString(R.string.profile_ratings));

        TextView myWantToSee = (TextView) myProfile.findViewById(R.id.profileWantToSee);
        myWantToSee.setText(user.wtsCount + " " + getString(R.string.profile_wts));

        // The collections line stays hidden unless the count is positive.
        int collectionCount = user.collectionsCount;
        if (collectionCount > 0) {
            TextView countText = (TextView) myProfile.findViewById(R.id.profileCollections);
            countText.setText(collectionCount + " " + getString(R.string.profile_collected));
            countText.setVisibility(View.VISIBLE);
        }

        // Set Frame
        ImageView frameView = (ImageView) myProfile.findViewById(R.id.mymovies_frame);
        // On neither platform the frame keeps the layout's own background.
        if (AccountManager.instance().isPlatformElrorix()) {
            frameView.setBackgroundResource(R.drawable.elrorix_frame);
        } else if (AccountManager.instance().isPlatformFacebook()) {
            frameView.setBackgroundResource(R.drawable.mymovies_image_frame);
        }

        ImageView myProfileImage = (ImageView) myProfile.findViewById(R.id.mymovies_image);
        // The ImageView is passed along with the request; the bitmap is set here only when one is
        // returned right away.
        Bitmap myImage = user.getProfileBitmap(myProfileImage);
        if (myImage != null) {
            myProfileImage.setImageBitmap(myImage);
        }
    }

    private final Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.e("FlxMain", "FriendsRatedPage.errorHandler: " + msg);
            // Only DaoException payloads reach the error dialog; any other message is only logged.
            if (msg.obj instanceof DaoException) {
                ErrorDialog.handleException((DaoException) msg.obj, FriendsRatedPage.this);
            }
        }
    };


    private final Handler friendsActivitySuccessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            FriendsRatedPage.this.friendsRatedLayout.setVisibility(View.VISIBLE);
            FriendsRatedPage.this.friendsRatedLayout.setFocusable(true);

            // The list comes from AccountManager's user, not from the message. For example, 25
            // reviews give 10 rows plus a LoadMore row whose label shows the total of 25.
            reviews = AccountManager.instance().getUser().friendsActivity;
            // If less than MAX_REVIEWS reviews, display all
            for (int i = 0; i < reviews.size() && i < MAX_REVIEWS; i++) {
                Review review = reviews.get(i);
                FriendActivity friendsrated = new FriendActivity(FriendsRatedPage.this);
                friendsrated.setFocusable(true);
                FriendsRatedPage.this.friendsRatedLayout.addView(friendsrated);
                friendsrated.load(review);
            }
            if (reviews.size() > MAX_REVIEWS) {
                LoadMore loadMore = new LoadMore(FriendsRatedPage.this);
                loadMore.setId(R.id.load_more);
                final TextView titleView = (TextView) loadMore.findViewById(R.id.load_more_title);
                titleView.setText(R.string.label_show_all_reviews);
                FriendsRatedPage.this.friendsRatedLayout.addView(loadMore);
                loadMore.load(null, String.format(FriendsRatedPage.this.getString(R.string.label_total_reviews), reviews.size()));
                loadMore.setFocusable(true);
                loadMore.setOnClickListener(moreReviewsListener);
            }
            // An empty list adds no rows and reveals the separate friendsrated_none text instead.
            if(reviews.size() == 0){
                TextView noFriends = (TextView) findViewById(R.id.friendsrated_none);
                noFriends.setVisibility(View.VISIBLE);
                
            }
        }
    };

    private View.OnClickListener moreReviewsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Index MAX_REVIEWS holds the LoadMore row only because the layout contains exactly
            // the first MAX_REVIEWS review rows before it. Removing it first lets the remaining
            // reviews, 15 in the 25-review case, follow the tenth row directly.
            FriendsRatedPage.this.friendsRatedLayout.removeViewAt(MAX_REVIEWS);
            for (int i = MAX_REVIEWS; i < reviews.size(); i++) {
                Review review = reviews.get(i);
                FriendActivity moreReviews = new FriendActivity(FriendsRatedPage.this);
                moreReviews.setFocusable(true);
                FriendsRatedPage.this.friendsRatedLayout.addView(moreReviews);
                moreReviews.load(review);
            }
        }
    };

    /**
     * Returning true without adding items leaves this page with an empty options menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    protected String getAnalyticsTag() {
        return "/friendsmovies/friendsrated";
    }

    protected String getAnalyticsTitle() {
        // Reads user.id, so initializeViews must have set user first.
        return "Friends Rated Page for user:" + user.id;
    }

    /**
     * Called from every onResume, so each return to the page is tracked as a new view.
     */
    protected void trackPage() {
        Trackers.instance().track(this.getAnalyticsTag(), this.getAnalyticsTitle());
    }
}
