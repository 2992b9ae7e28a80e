/*
 * Base list adapter for an ElrorixListActivity: it maps each object in a shared list to a row kind
 * and builds reusable rows for titles, text, user profiles and reviews. getItemViewType sorts each
 * element by its runtime type and position, and a subclass's getView picks one of the protected
 * view helpers from that kind. Profile and review rows keep their child views in holder objects
 * stored as the row's tag, so recycled rows skip findViewById. A review row with no cached poster
 * asks the activity's image queue for one, and movieThumbnailHandler draws the poster when it
 * arrives. A click on a review row builds a details intent from the review's movie.
 */
package net.elrorix.android;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrorix.android.utils.Logger;

import java.util.ArrayList;

import net.elrorix.android.ads.AdView;
import net.elrorix.android.model.ImageOrder;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Review;
import net.elrorix.android.model.User;

/**
 * Subclasses supply getView; this class supplies the counts, per-row enabling and the sorting of
 * rows into kinds.
 */
public abstract class ElrorixListAdapter extends BaseAdapter {

    /**
     * Row kinds returned by getItemViewType; ListView needs each one to lie between 0 and
     * getViewTypeCount() minus 1, here 0 to 8, so a new kind needs both a constant and a larger
     * count.
     */
    protected static final int VIEW_TYPE_UNSUPPORTED = 0;
    protected static final int VIEW_TYPE_TITLE = 1;
    protected static final int VIEW_TYPE_TEXT = 2;
    protected static final int VIEW_TYPE_USER = 3;
    protected static final int VIEW_TYPE_MOVIE = 4;
    protected static final int VIEW_TYPE_REVIEW = 5;
    protected static final int VIEW_TYPE_VIEW = 6;
    protected static final int VIEW_TYPE_ADVIEW = 7;
    protected static final int VIEW_TYPE_LETTER = 8;
    /**
     * Hosting activity, also used to inflate rows, start detail screens and queue poster
     * downloads.
     */
    protected ElrorixListActivity context;
    protected LayoutInflater inflater;
    protected Resources resources;
    /**
     * Per instance, so each adapter keeps the list its own constructor stored.
     * getCount, getItem and getItemViewType all read it.
     */
    protected ArrayList<Object> data;

    /**
     * Keeps the list by reference, so changes to it appear after notifyDataSetChanged;
     * setItemsCanFocus lets focusable children inside rows, such as review layouts with their own
     * click listeners, take focus.
     */
    public ElrorixListAdapter(ElrorixListActivity context,
            ArrayList<Object> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.resources = context.getResources();
        this.data = data;
        ListView listView = context.getListView();
        listView.setAddStatesFromChildren(false);
        listView.setItemsCanFocus(true);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every VIEW_TYPE constant, 0 through 8; ListView relies on each type value
        // staying below this count.
        return 9;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row instead of treating every row
        // as clickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only rows whose object is not recognised (type 0) are disabled; titles, text, ads and
        // views stay enabled.
        return (0 != getItemViewType(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Order matters: AdView is tested before the general View case, so an ad is typed
        // VIEW_TYPE_ADVIEW and not VIEW_TYPE_VIEW. A String is a title only at position 0; the
        // same string at position 3 is plain text. Anything else, such as a Movie, is logged and
        // stays type 0.
        int result = VIEW_TYPE_UNSUPPORTED;
        Object dataObject = data.get(position);
        if (dataObject instanceof String) {
            if (0 == position) {
                result = VIEW_TYPE_TITLE;
            } else {
                result = VIEW_TYPE_TEXT;
            }
        } else if (dataObject instanceof User) {
            result = VIEW_TYPE_USER;
        } else if (dataObject instanceof Review) {
            result = VIEW_TYPE_REVIEW;
        } else if (dataObject instanceof AdView) {
            result = VIEW_TYPE_ADVIEW;
        } else if (dataObject instanceof View) {
            result = VIEW_TYPE_VIEW;
        } else {
            Logger.e("FlxMain",
                    "ElrorixListAdapter.getItemViewType UNSUPPORTED TYPE position:"
                            + position);
        }
        return result;
    }

    /******************** View Helpers **********************/
    protected View getTitleView(String text, View view) {
        // A recycled row is reused only if it is a TextView; otherwise a new header-styled
        // TextView is built, and the text is set in both cases.
        if (view == null || !(view instanceof TextView)) {
            TextView textView = new TextView(context);
            textView.setBackgroundResource(R.drawable.topbar);
            textView.setTextAppearance(context, R.style.header_text);
            textView.setPadding(10, 10, 10, 10);
            view = textView;
        }
        ((TextView) view).setText(text);
        return view;
    }

    /**
     * Same reuse rule as getTitleView, but with plain black text and no header background.
     */
    protected View getTextView(String text, View view) {
        if (view == null || !(view instanceof TextView)) {
            TextView textView = new TextView(context);
            textView.setTextColor(context.getResources().getColor(R.color.black));
            textView.setPadding(10, 10, 10, 10);
            view = textView;
        }
        ((TextView) view).setText(text);
        return view;
    }

    /**
     * Inflates a fresh profile_header row unless the recycled row already carries a
     * ProfileViewHolder tag; the holder is then built once for each inflated row.
     */
    protected View getProfileView(User profileUser, View view, ViewGroup parent) {
        if (view == null || !(view.getTag() instanceof ProfileViewHolder)) {
            view = inflater.inflate(R.layout.profile_header, parent, false);
        }
        ProfileViewHolder profileHolder = (ProfileViewHolder) view.getTag();
        if (profileHolder == null) {
            profileHolder = new ProfileViewHolder();
            profileHolder.thumbnailView = (ImageView) view
                    .findViewById(R.id.profilePhoto);
            profileHolder.thumbnailFrameView = (ImageView) view
                    .findViewById(R.id.profileFrame);
            profileHolder.titleView = (TextView) view
                    .findViewById(R.id.profileTitle);
            profileHolder.friendView = (TextView) view
                    .findViewById(R.id.profileFriends);
            profileHolder.ratingView = (TextView) view
                    .findViewById(R.id.profileRatings);
            profileHolder.wtsView = (TextView) view
                    .findViewById(R.id.profileWantToSee);
            profileHolder.collectionsView = (TextView) view
                    .findViewById(R.id.profileCollections);
            view.setTag(profileHolder);
        }
        // The frame background depends on the platform string; for any value other than "FLX" or
        // "FBK" the frame keeps the background it already has.
        String platform = ElrorixApplication.getPlatform();
        if ("FLX".equals(platform)) {
            profileHolder.thumbnailFrameView
                    .setBackgroundResource(R.drawable.elrorix_frame);
        } else if ("FBK".equals(platform)) {
            profileHolder.thumbnailFrameView
                    .setBackgroundResource(R.drawable.mymovies_image_frame);
        }
        // A null bitmap leaves the previous image in place.
        Bitmap bitmap = profileUser.getProfileBitmap(profileHolder.thumbnailView);
        if (bitmap != null) {
            profileHolder.thumbnailView.setImageBitmap(bitmap);
        }
        // When displayName is null the title view is left untouched, so a recycled row keeps its
        // earlier text and visibility.
        String displayName = profileUser.displayName;
        if (displayName != null) {
            profileHolder.titleView.setText(displayName);
            profileHolder.titleView.setVisibility(View.VISIBLE);
        }
        int friendCount = profileUser.friendCount;
        // Each count is shown as number, space, label; for example, 12 friends becomes "12 "
        // followed by the profile_friends string.
        profileHolder.friendView.setText(friendCount + " "
                + resources.getString(R.string.profile_friends));
        int ratingCount = profileUser.ratingCount;
        profileHolder.ratingView.setText(ratingCount + " "
                + resources.getString(R.string.profile_ratings));
        int wtsCount = profileUser.wtsCount;
        profileHolder.wtsView.setText(wtsCount + " "
                + resources.getString(R.string.profile_wts));
        int collectionsCount = profileUser.collectionsCount;
        // The collections line appears only for a positive count; zero hides it with GONE, so it
        // takes no layout space.
        if (collectionsCount > 0) {
            profileHolder.collectionsView.setText(collectionsCount + " "
                    + resources.getString(R.string.profile_collected));
            profileHolder.collectionsView.setVisibility(View.VISIBLE);
        } else {
            profileHolder.collectionsView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Fills a movie_review_item row from a review. includeAuthor adds the "by" line. A non-null
     * clickListener replaces the default reviewClickListener on the row's layout.
     */
    protected View getReviewView(Review userReview, boolean includeAuthor,
            View view, ViewGroup parent, View.OnClickListener clickListener) {
        if (view == null || !(view.getTag() instanceof ReviewViewHolder)) {
            view = inflater.inflate(R.layout.movie_review_item, parent, false);
        }
        ReviewViewHolder reviewHolder = (ReviewViewHolder) view.getTag();
        if (reviewHolder == null) {
            reviewHolder = new ReviewViewHolder();
            reviewHolder.reviewLayout = (RelativeLayout) view
                    .findViewById(R.id.movieReviewLayout);
            reviewHolder.authorView = (TextView) view
                    .findViewById(R.id.movieReviewAuthor);
            reviewHolder.starsView = (ImageView) view
                    .findViewById(R.id.movieReviewRating);
            reviewHolder.commentView = (TextView) view
                    .findViewById(R.id.movieReviewComment);
            reviewHolder.titleView = (TextView) view
                    .findViewById(R.id.movieReviewTitle);
            reviewHolder.movieView = (ImageView) view
                    .findViewById(R.id.movieReviewPhoto);
            view.setTag(reviewHolder);
        }
        // When includeAuthor is false the author view is not changed here, so it keeps its state
        // from any earlier use.
        if (includeAuthor) {
            reviewHolder.authorView.setText("by " + userReview.name);
            reviewHolder.authorView.setVisibility(View.VISIBLE);
        }
        // Star images are indexed by twice the rating, truncated: 3.5 stars gives index 7, and 3.7
        // gives (int) 7.4, also 7.
        reviewHolder.starsView.setImageResource(Elrorix.RATING_SMALL_R[(int)(2.0 * userReview.stars)]);
        reviewHolder.commentView.setText(userReview.comment);
        // A review with no movie leaves the row's earlier title and poster in place.
        Movie movie = userReview.getMovie();
        if (movie != null) {
            String movieTitle = movie.getProperty("title");
            reviewHolder.titleView.setText(movieTitle);
            // The thumbnail sits behind a soft reference, so get() can return null once memory is
            // reclaimed. Clearing the tag stops a pending download for an earlier movie from
            // drawing over this row.
            if (movie.thumbnailSoftBitmap.get() != null) {
                reviewHolder.movieView.setTag(null);
                reviewHolder.movieView.setImageBitmap(movie.thumbnailSoftBitmap
                        .get());
            } else {
                // There is no cached bitmap, so a placeholder is shown and the image view is
                // tagged with this movie; movieThumbnailHandler later finds the bitmap through
                // that tag.
                String movieUrl = movie.getProperty("thumbnail");
                if (null != movieUrl) {
                    reviewHolder.movieView
                            .setImageResource(R.drawable.poster_loading_small);
                    reviewHolder.movieView.setTag(movie);
                    ImageOrder imageOrder = new ImageOrder(0, movie, movieUrl,
                            reviewHolder.movieView, movieThumbnailHandler);
                    context.orderImage(imageOrder);
                } else {
                    // With no URL there is nothing to fetch, so the tag is cleared and the fixed
                    // no-poster image is shown.
                    reviewHolder.movieView.setTag(null);
                    reviewHolder.movieView.setImageResource(R.drawable.noposter);
                }
            }
        }
        // reviewClickListener reads this review tag back when the row is clicked.
        reviewHolder.reviewLayout.setTag(userReview);
        reviewHolder.reviewLayout.setId(R.layout.movie_review_item);
        if (clickListener != null) {
            reviewHolder.reviewLayout.setOnClickListener(clickListener);
        } else {
            reviewHolder.reviewLayout.setOnClickListener(reviewClickListener);
        }
        return view;
    }

    /**
     * Runs on the looper of the thread that created the adapter. It expects msg.obj to be the
     * ImageView from the order and draws the bitmap of whichever Movie is tagged on that view now;
     * a recycled view with a null tag is skipped.
     */
    private final Handler movieThumbnailHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ImageView imageView = (ImageView) msg.obj;
            if (imageView != null) {
                Movie movie = (Movie) imageView.getTag();
                if (movie != null) {
                    Bitmap bitmap = movie.thumbnailSoftBitmap.get();
                    imageView.setImageBitmap(bitmap);
                    imageView.invalidate();
                }
            }
        }
    };

    /**
     * Builds an explicit intent to MovieDetails with action "DETAILS". It carries the movie id,
     * the in-theater flag, the cached thumbnail (null if the soft reference was cleared), each
     * listed string property and the box-office value. The two scores are added only when
     * checkIntProperty reports them, so the receiver may find them absent.
     */
    private Intent getMovieIntent(Movie movie) {
        Intent intent = new Intent(
                "DETAILS", null,
                context, MovieDetails.class);
        intent.putExtra("net.elrorix.android.EXTRA_MOVIE_ID", movie.getId());
        intent.putExtra("MOVIE_IN_THEATER_FLAG", 
            movie.isMIT);
        intent.putExtra("MOVIE_THUMBNAIL", 
            movie.thumbnailSoftBitmap.get());
        for(String propertyKey : new String [] {
            "title",
            "high",
            "mpaa",
            "MOVIE_ACTORS",
            "thumbnail",
            "runningTime",
            "directors",
            "theaterReleaseDate",
            "genre",
            "status",
            "MOVIE_ACTORS_SHORT",
            "meta"
        }) {
            intent.putExtra(propertyKey, movie.getProperty(propertyKey));
        }
        intent.putExtra("boxOffice", movie.getIntProperty("boxOffice"));
        if(movie.checkIntProperty("popcornScore")) {
            intent.putExtra("popcornScore", movie.getIntProperty("popcornScore"));
        }
        if(movie.checkIntProperty("rottenTomatoes")) {
            intent.putExtra("rottenTomatoes", movie.getIntProperty("rottenTomatoes"));
        }
        return intent;
    }

    protected View.OnClickListener movieClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Expects the clicked view's tag to be a Movie; a view with no tag does nothing.
            Movie movie = (Movie) view.getTag();
            if (movie != null) {
                Intent movieIntent = getMovieIntent(movie);
                context.startActivity(movieIntent);
            }
        }

    };

    protected View.OnClickListener reviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens details for the review's movie; a review without a movie, or a view without a
            // review tag, is ignored.
            Review userReview = (Review) view.getTag();
            if (userReview != null && userReview.getMovie() != null) {
                Movie movie = userReview.getMovie();
                Intent movieIntent = getMovieIntent(movie);
                context.startActivity(movieIntent);
            }
        }
    };

    /******************** Static Classes **********************/

    protected static final class MovieViewHolder {
        TextView titleView;
        TextView scoreView;
        TextView friendScore;
        TextView releaseView;
        TextView actorsView;
        TextView metaView;

        RelativeLayout movieLayout;
        ImageView thumbnailView;
        ImageView trailerView;
    }

    protected static final class ReviewViewHolder {
        /**
         * Child views of a movie_review_item row, looked up once and kept as the row's tag.
         */
        RelativeLayout reviewLayout;

        TextView authorView;
        TextView commentView;

        TextView titleView;
        ImageView movieView;
        ImageView starsView;
    }

    private static final class ProfileViewHolder {
        /**
         * Child views of a profile_header row, found once and stored as that row's tag.
         */
        ImageView thumbnailView;
        ImageView thumbnailFrameView;

        TextView titleView;
        TextView friendView;
        TextView ratingView;
        TextView wtsView;
        TextView collectionsView;
    }

    

   
}
