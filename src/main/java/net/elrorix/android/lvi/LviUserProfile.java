/*
 * Builds the user profile header row: a profile photo with a platform-specific frame, the display
 * name, and counts of friends, ratings, want-to-see entries and collections, each joined with a
 * label from string resources. The child views are looked up once per inflated view and cached in
 * a holder kept as the view's tag, so recycled rows skip the findViewById calls.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.model.User;

public class LviUserProfile extends Lvi {
    public User mUser;

    public LviAdapter.LviType getItemViewType() {
        return LviAdapter.LviType.USERPROFILE;
    }

    public View getView(int position, View cv, ViewGroup parent,
            Context activity, Handler refreshHandler) {
        final Resources r = activity.getResources();
        if (cv == null) {
            final LayoutInflater inflater = LayoutInflater.from(activity);
            cv = inflater.inflate(R.layout.profile_header, parent, false);
        }
        // The tag is cast to the holder, so this view's tag must hold nothing else; a fresh
        // inflation has no tag and goes through the lookup below.
        ProfileViewHolder viewHolder = (ProfileViewHolder) cv.getTag();
        if (viewHolder == null) {
            viewHolder = new ProfileViewHolder();
            viewHolder.thumbnailView = (ImageView) cv
                    .findViewById(R.id.profilePhoto);
            viewHolder.thumbnailFrameView = (ImageView) cv
                    .findViewById(R.id.profileFrame);
            viewHolder.titleView = (TextView) cv
                    .findViewById(R.id.profileTitle);
            viewHolder.friendView = (TextView) cv
                    .findViewById(R.id.profileFriends);
            viewHolder.ratingView = (TextView) cv
                    .findViewById(R.id.profileRatings);
            viewHolder.wtsView = (TextView) cv
                    .findViewById(R.id.profileWantToSee);
            viewHolder.collectionsView = (TextView) cv
                    .findViewById(R.id.profileCollections);
            cv.setTag(viewHolder);
        }

        String platform = ElrorixApplication.getPlatform();
        // Only the two known platform codes set a frame; any other value, including null, leaves
        // the frame background as it was.
        if ("FLX".equals(platform)) {
            viewHolder.thumbnailFrameView
                    .setBackgroundResource(R.drawable.elrorix_frame);
        }
        else if ("FBK".equals(platform)) {
            viewHolder.thumbnailFrameView
                    .setBackgroundResource(R.drawable.mymovies_image_frame);
        }
        // The thumbnail view is passed in as well; a null result leaves the current image in
        // place.
        Bitmap profileImage = this.mUser.getProfileBitmap(viewHolder.thumbnailView);
        if (null != profileImage) {
            viewHolder.thumbnailView.setImageBitmap(profileImage);
        }

        String name = this.mUser.displayName;
        // Visibility is only ever turned on here; a null name leaves the title's earlier text and
        // visibility unchanged.
        if (name != null) {
            viewHolder.titleView.setText(name);
            viewHolder.titleView.setVisibility(View.VISIBLE);
        }

        final int friendCount = this.mUser.friendCount;
        // For example, 12 friends gives "12 " followed by the friends label.
        viewHolder.friendView.setText("" + friendCount + " "
                + r.getString(R.string.profile_friends));
        final int ratingCount = this.mUser.ratingCount;
        viewHolder.ratingView.setText("" + ratingCount + " "
                + r.getString(R.string.profile_ratings));
        final int wtsCount = this.mUser.wtsCount;
        viewHolder.wtsView.setText("" + wtsCount + " "
                + r.getString(R.string.profile_wts));
        final int collectionsCount = this.mUser.collectionsCount;
        // Zero or negative counts skip the update, so the collections line keeps whatever the
        // layout or an earlier bind left there.
        if (collectionsCount > 0) {
            viewHolder.collectionsView.setText("" + collectionsCount + " "
                    + r.getString(R.string.profile_collected));
            viewHolder.collectionsView.setVisibility(View.VISIBLE);
        }

        return cv;
    }

    /**
     * Holds the child views found in the profile layout so that each bind reuses them.
     */
    private static final class ProfileViewHolder {
        ImageView thumbnailView;
        ImageView thumbnailFrameView;
        TextView titleView;
        TextView friendView;
        TextView ratingView;
        TextView wtsView;
        TextView collectionsView;
    }
}
// end of class
