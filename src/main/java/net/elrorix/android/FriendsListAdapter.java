/*
 * Adapter for a friends list whose data mixes a title string, one-character section strings, other
 * text, User objects and an AdView. Its own getItemViewType sorts the rows, and getView draws
 * letters as SubHeader dividers, users as friend_item rows with a shortened name and rating count,
 * and the ad. The ad is refreshed only while mRefreshAd is set. The constructor installs an item
 * click listener on the list that passes a user-row tap to the row's inner layout, and that
 * layout's click listener opens the friend's UserProfilePage.
 */
package net.elrorix.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.SubHeader;

import java.util.ArrayList;

import net.elrorix.android.ads.AdView;
import net.elrorix.android.model.User;

public class FriendsListAdapter extends ElrorixListAdapter {

    /**
     * Combined length of first and last name allowed before the last name is cut and given "...".
     */
    private static final int MAX_LENGTH_FULL_NAME = 15;

    public FriendsListAdapter(ElrorixListActivity context,
            ArrayList<Object> data) {
        super(context, data);
        ListView listView = context.getListView();
        listView.setOnItemClickListener(friendItemClickListener);
    }

    /**
     * Starts true, so the ad loads the first time its row is drawn; after that it stays loaded
     * until setAdRefresh(true) is called.
     */
    private boolean mRefreshAd = true;

    public void setAdRefresh(boolean doIt) {
        mRefreshAd = doIt;
    }

    /**
     * Each case casts the item to match the kind from getItemViewType; for an unsupported kind the
     * recycled view is returned unchanged, which may be null.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View result = view;
        int viewType = getItemViewType(position);
        Object dataObject = data.get(position);
        switch (viewType) {
        case VIEW_TYPE_TITLE: {
            String text = (String) dataObject;
            result = getTitleView(text, view);
            break;
        }
        case VIEW_TYPE_TEXT: {
            String text = (String) dataObject;
            result = getTextView(text, view);
            break;
        }
        case VIEW_TYPE_USER: {
            User profileUser = (User) dataObject;
            result = getFriendView(profileUser, view, parent);
            break;
        }
        case VIEW_TYPE_ADVIEW: {
            // A recycled view of this kind is an AdView because ListView reuses views only within
            // the same type; when none is given, a new one is built with a gray background.
            AdView adView = (AdView) view;
            if (adView == null) {
                adView = new AdView(this.context, "MoviesIveRated");
                adView.setGravity(Gravity.CENTER);
                adView.setBackgroundColor(0xFFBBBBBB);
            }
            // refresh ad
            Logger.i("FlxMain", "FriendsListAdapter.getView: " + adView);
            // A refresh happens on at most one getView call each time the flag is set, so
            // scrolling the ad back into view does not reload it.
            if (mRefreshAd) {
                adView.refreshAds();
                mRefreshAd = false;
                Logger.i("FlxMain", "FriendsListAdapter.refresh: " + adView);
            }
            result = adView;
            break;
        }
        case VIEW_TYPE_LETTER: {
            String letter = (String) dataObject;
            result = getLetterView(letter, view);
            break;
        }
        default:
            break;
        }
        return result;
    }

    /**
     * Replaces the base rules. Position 0 is a title only if the string is longer than one
     * character. Any one-character string, such as "M", becomes a letter header, even at position
     * 0. An empty string is plain text. Review and plain View items fall to VIEW_TYPE_UNSUPPORTED,
     * which disables the row.
     */
    @Override
    public int getItemViewType(int position) {
        int result = VIEW_TYPE_UNSUPPORTED;
        Object dataObject = data.get(position);
        if (dataObject instanceof String) {
            String string = (String) dataObject;
            if ((0 == position) && string.length() > 1) {
                result = VIEW_TYPE_TITLE;
            }else if (string.length() == 1) {
                result = VIEW_TYPE_LETTER;
            } else {
                result = VIEW_TYPE_TEXT;
            }
        } else if (dataObject instanceof User) {
            result = VIEW_TYPE_USER;
        } else if (dataObject instanceof AdView) {
            result = VIEW_TYPE_ADVIEW;
        }
       
        return result;
    }

    /******************** View Helpers **********************/
    private View getLetterView(String text, View view) {
        // Reuses a recycled SubHeader or creates one, then sets the letter.
        if (view == null || !(view instanceof SubHeader)) {
            view = new SubHeader(context);
        }
        ((SubHeader) view).setText(text);
        return view;
    }
    
    /**
     * Same holder pattern as the base adapter: friend_item is inflated unless the row already has
     * a FriendViewHolder tag.
     */
    private View getFriendView(User profileUser, View view, ViewGroup parent) {
        if (view == null || !(view.getTag() instanceof FriendViewHolder)) {
            view = inflater.inflate(R.layout.friend_item, parent, false);
        }
        FriendViewHolder friendHolder = (FriendViewHolder) view.getTag();
        if (friendHolder == null) {
            friendHolder = new FriendViewHolder();
            friendHolder.friendLayout = (RelativeLayout) view
                    .findViewById(R.id.friendLayout);
            friendHolder.friendImage = (ImageView) view
                    .findViewById(R.id.friendImage);
            friendHolder.firstNameView = (TextView) view
                    .findViewById(R.id.firstName);
            friendHolder.lastNameView = (TextView) view
                    .findViewById(R.id.lastName);
            friendHolder.ratedView = (TextView) view
                    .findViewById(R.id.ratedCount);
            view.setTag(friendHolder);
        }
        // deal with thumbnail
        Bitmap bitmap = profileUser.getThumbnailBitmap(friendHolder.friendImage);
        // When no bitmap comes back but a thumbnail URL exists, the image view is left as is; only
        // users without a URL get the default icon.
        if (bitmap != null) {
            friendHolder.friendImage.setImageBitmap(bitmap);
        } else if (!profileUser.isThumbnailUrlAvailable()) {
            friendHolder.friendImage.setImageResource(R.drawable.user);
        }

        // Truncation example: a first name of 11 characters and a last name of 10 give a total of
        // 21 and a diff of 6, so the last name keeps its first 4 characters plus "...". A last
        // name no longer than diff is shown in full, and a null first name counts as 0.
        int totalNameLength = 0;
        // deal with firstName
        String firstName = profileUser.firstName;
        if (firstName != null) {
            totalNameLength += firstName.length();
            friendHolder.firstNameView.setText(firstName);
            friendHolder.firstNameView.setVisibility(View.VISIBLE);
        } else {
            // A null name clears the text but leaves the visibility a recycled row already had.
            friendHolder.firstNameView.setText("");
        }
        // set lastName, shortened so the full name fits
        String lastName = profileUser.lastName;
        if (lastName != null) {
            int lastNameLength = lastName.length();
            totalNameLength += lastNameLength;
            int diff = totalNameLength - MAX_LENGTH_FULL_NAME;
            if (diff > 0) {
                if (lastNameLength > diff) {
                    lastName = lastName.substring(0, lastNameLength - diff).concat("...");
                }
            }
            friendHolder.lastNameView.setText(lastName);
            friendHolder.lastNameView.setVisibility(View.VISIBLE);
        } else {
            friendHolder.lastNameView.setText("");
        }

        int ratedCount = profileUser.ratingCount;
        if (ratedCount > 0) {
            friendHolder.ratedView.setText(String.valueOf(ratedCount));
            friendHolder.ratedView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the count's space in the layout for users with no
            // ratings.
            friendHolder.ratedView.setVisibility(View.INVISIBLE);
        }
        // friendClickListener reads this User tag back on click.
        friendHolder.friendLayout.setTag(profileUser);
        friendHolder.friendLayout.setOnClickListener(friendClickListener);
        return view;
    }

    /**
     * Row taps on the list are passed to the inner layout's click, so both routes share
     * friendClickListener; taps on other row kinds are ignored.
     */
    private AdapterView.OnItemClickListener friendItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            int viewType = getItemViewType(position);
            if (VIEW_TYPE_USER == viewType) {
                FriendViewHolder friendHolder = (FriendViewHolder) view.getTag();
                friendHolder.friendLayout.performClick();
            }
        }
    };

    private View.OnClickListener friendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Records the profile visit, then opens UserProfilePage with the user's id as a string
            // under PLATFORM_ID.
            User profileUser = (User) view.getTag();
            if (profileUser != null) {
                Trackers.instance().track("/mymovies/profile",
                    "User Profile Page for user:" + profileUser.id);
                String profileUserId = String.valueOf(profileUser.id);
                Intent intent = new Intent(context, UserProfilePage.class);
                intent.putExtra("PLATFORM_ID", profileUserId);
                context.startActivity(intent);
            }
        }
    };

    
    /******************** Static Classes **********************/
    private final static class FriendViewHolder {
        /**
         * Child views of a friend_item row, found once and stored as the row's tag.
         */
        RelativeLayout friendLayout;
        ImageView friendImage;

        TextView firstNameView;
        TextView lastNameView;
        TextView ratedView;
    }

   
}
