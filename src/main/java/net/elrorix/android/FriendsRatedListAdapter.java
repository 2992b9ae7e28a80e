/*
 * Builds the rows of a friends-ratings list from a mixed data list: title strings, note strings, a
 * user profile, reviews and an ad row, chosen by the view type the parent adapter reports for each
 * position. Only review rows are enabled. A row click is forwarded to the review layout, whose
 * listener opens FriendReviewPage at that review's index in the account user's friendRatedReviews.
 * The constructor registers the row listener on the hosting activity's ListView. A one-shot flag
 * controls when the ad row refreshes its ads.
 */
package net.elrorix.android;

import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elrorix.android.analytics.Trackers;

import java.util.ArrayList;

import net.elrorix.android.ads.AdManager;
import net.elrorix.android.ads.AdView;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Review;
import net.elrorix.android.model.User;

public class FriendsRatedListAdapter extends ElrorixListAdapter {
    /**
     * Row clicks react only for view type 5. The click is forwarded to the review layout held in
     * the row's ReviewViewHolder tag, so tapping anywhere on a review row acts like tapping the
     * review itself.
     */
    private AdapterView.OnItemClickListener reviewItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int po, long i) {
            int viewType = getItemViewType(po);
            switch (viewType) {
            case 5: {
                ReviewViewHolder rvh = (ReviewViewHolder) v.getTag();
                rvh.reviewLayout.performClick();
                break;
            }
            }
        }
    };
    /**
     * Expects the clicked view's tag to hold a Review. With no review or no user it returns before
     * tracking or navigating.
     */
    private View.OnClickListener reviewClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Review review = (Review) v.getTag();
            Log.d("Flx", "FriendsRatedListAdapater review:" + review + " user:" + user);
            if ((review == null) || (user == null)) {
                return;
            }
            Movie movie = review.getMovie();
            Trackers.instance().track("/mymovies/friendsratings", "User Review - " + movie.getProperty("title"));

            // indexOf gives -1 when the review is not in friendRatedReviews. That value is clamped
            // to 0, so the pager starts at the first review instead of receiving a negative index.
            int initIndex = user.friendRatedReviews.indexOf(review);
            if (initIndex < 0) {
                initIndex = 0;
            }
            Intent intent = new Intent("FRIEND_REVIEW_PAGE", null, context, FriendReviewPage.class);
            intent.putExtra("REVIEW_INDEX", initIndex);
            intent.putExtra("REVIEW_TYPE", 1);
            context.startActivity(intent);
        }
    };
    private User user;
    /**
     * One-shot flag: when true, the next ad row drawn calls refreshAds and clears it. It starts
     * false.
     */
    private boolean mRefreshAd;

    public FriendsRatedListAdapter(ElrorixListActivity context, User user, ArrayList<Object> data) {
        super(context, data);
        this.user = user;
        // Replaces any item click listener already set on the activity's list.
        context.getListView().setOnItemClickListener(reviewItemClickListener);
    }

    public void setUser(User user) {
        this.user = user;
    }
    
    public void setAdRefresh(boolean refreshAd) {
        mRefreshAd = refreshAd;
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Because areAllItemsEnabled returns false, the ListView asks here for each position, and only
     * review rows (type 5) are selectable.
     */
    public boolean isEnabled(int position) {
        return (this.getItemViewType(position) == 5);
    }

    public int getViewTypeCount() {
        return 9;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = this.getItemViewType(position);
        Object dataObject = this.data.get(position);
        Log.d("Flx", "FriendsRatedListAdapter.getView position:" + position + " viewType:" + viewType);
        switch (viewType) {
        case 1:
            String title = (String) dataObject;
            convertView = this.getTitleView(title, convertView);
            break;
        case 2:
            String note = (String) dataObject;
            convertView = this.getTextView(note, convertView);
            break;
        case 3:
            // This local holds the row's User and shadows the field. The field still holds the
            // account user that the review click listener reads.
            User user = (User) dataObject;
            convertView = getProfileView(user, convertView, parent);
            break;
        case 5:
            Review review = (Review) dataObject;
            convertView = this.getReviewView(review, true, convertView, parent, this.reviewClickListener);
            break;
        case 7:
            // The ListView recycles views within one view type, so a non-null convertView here was
            // built by this branch. Null means the ad view must be created.
            AdView adView = (AdView) convertView;
            if (adView == null) {
                adView = new AdView(context, "FriendRatings");
                adView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                adView.setBackgroundColor(0xFFBBBBBB);
            }
            Log.i(AdManager.class.getName(), "FriendsRatedListAdapter.getView: "+adView);
            // Clearing the flag right after refreshing limits the refresh to one draw. For
            // example, after setAdRefresh(true) followed by three scroll redraws, only the first
            // redraw refreshes the ads.
            if (mRefreshAd) {
                adView.refreshAds();
                mRefreshAd = false;
                Log.i(AdManager.class.getName(), "FriendsRatedListAdapter.getView refresh: "+adView);
            }
            convertView = adView;
            break;
        }
        ;
        return convertView;
    }
}
