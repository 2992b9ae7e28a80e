/*
 * Turns a list of maps, each holding an Integer under "type", into list rows for a
 * NetflixQueueFragment. getView switches on that type: 0 binds a queue item into a recycled movie
 * row through a cached holder, 1 shows a more/refresh/end row driven by the fragment's per-mode
 * state, 2 shows a button row, and 4 a plain text view. Row clicks and long presses go back to the
 * fragment, whose mCheckedMap and mNavSelect decide check-mark and grip visibility. refreshHandler
 * lets a Handler message request a redraw through the self-reference mNetflixEditAdapter.
 */
package com.elrorix.android.activity.common;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.PosterView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.NetflixQueueItem;

public class NetflixQueueFragmentAdapter extends BaseAdapter {
    /**
     * Each entry must hold an Integer under "type"; type 0 entries also need a NetflixQueueItem
     * under "netflixQueueItem" and are cast to HashMap when bound.
     */
    public List<? extends Map<String, ?>> data;
    NetflixQueueFragment mFragment;
    private LayoutInflater mInflater;
    /**
     * Points back at this adapter so refreshHandler can notify it of changes.
     */
    public NetflixQueueFragmentAdapter mNetflixEditAdapter;

    public NetflixQueueFragmentAdapter(NetflixQueueFragment fragment, List<? extends Map<String, ?>> data, int resource,
            String[] from, int[] to) {
        this.data = data;
        mFragment = fragment;
        // The inflater comes from the fragment, so its mLayoutInflater must be set before this
        // adapter is built.
        mInflater = fragment.mLayoutInflater;
        mNetflixEditAdapter = this;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Types 0, 1 and 2 are tappable; types 3 and 4 are not.
     */
    @Override
    public boolean isEnabled(int position) {
        return ((Integer) data.get(position).get("type")) < 3;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        return (Integer) data.get(position).get("type");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        int movieRatingType = ElrorixApplication.getMovieRatingType();
        switch (type) {
        case 0: {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.movielist_item, parent, false);
            }
            // The holder is cached in the row view's tag, so findViewById runs only when a row
            // view is first built.
            NetflixViewItemHolder viewHolder = (NetflixViewItemHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new NetflixViewItemHolder();
                viewHolder.movieThumbnail = (PosterView) convertView.findViewById(R.id.poster_thumbnail);
                viewHolder.posterCheckbox = (ImageView) convertView.findViewById(R.id.poster_checkbox);
                viewHolder.movieTitle = (TextView) convertView.findViewById(R.id.movie_title);
                viewHolder.movieMeta = (TextView) convertView.findViewById(R.id.movie_meta);
                viewHolder.movieRelease = (TextView) convertView.findViewById(R.id.movie_release);
                viewHolder.movieActors = (TextView) convertView.findViewById(R.id.movie_actors);
                viewHolder.movieCriticScore = (TextView) convertView.findViewById(R.id.movie_critic_score);
                viewHolder.movieUserScore = (TextView) convertView.findViewById(R.id.movie_user_score);
                viewHolder.friendScore = (TextView) convertView.findViewById(R.id.movie_friend_score);

                viewHolder.movieDetailsLayout = (LinearLayout) convertView.findViewById(R.id.movie_details_layout);
                viewHolder.movieInfoLayout = (FrameLayout) convertView.findViewById(R.id.poster_info_layout);
                viewHolder.movieItem = (RelativeLayout) convertView.findViewById(R.id.movie_item_layout);
                viewHolder.movielistGrip = (ImageView) convertView.findViewById(R.id.movielist_grip);

                convertView.setTag(viewHolder);
            }

            // The cast assumes each type 0 entry is a HashMap, not just any Map.
            HashMap<String, Object> hashMapItem = (HashMap<String, Object>) data.get(position);
            NetflixQueueItem netflixQueueItem = (NetflixQueueItem) hashMapItem.get("netflixQueueItem");

            String netflixId = netflixQueueItem.getProperty("id");
            // A row counts as checked when its item's "id" property is a key in the fragment's
            // checked map.
            boolean isChecked = mFragment.mCheckedMap.containsKey(netflixId);

            // Set the view holder on the queue item.
            netflixQueueItem.setViewHolder(viewHolder);
            // Mode 1 shows the drag grip plus the check mark when checked, mode 3 hides both, and
            // every other mode shows only the check mark when checked.
            switch (mFragment.mNavSelect) {
            case 1:
                viewHolder.posterCheckbox.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                viewHolder.movielistGrip.setVisibility(View.VISIBLE);
                break;
            case 3:
                viewHolder.posterCheckbox.setVisibility(View.GONE);
                viewHolder.movielistGrip.setVisibility(View.GONE);
                break;
            default:
                viewHolder.posterCheckbox.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                viewHolder.movielistGrip.setVisibility(View.GONE);
                break;
            }

            String title = netflixQueueItem.getProperty("title");
            if (title != null) {
                viewHolder.movieTitle.setText(title);
            }

            if (netflixQueueItem.mMovie != null) {
                Movie movie = netflixQueueItem.mMovie;
                // Both click targets carry the map entry as their tag, so the fragment's handlers
                // receive the whole row data.
                viewHolder.movieInfoLayout.setOnClickListener(mFragment);
                viewHolder.movieInfoLayout.setOnLongClickListener(mFragment);
                viewHolder.movieInfoLayout.setLongClickable(true);
                viewHolder.movieInfoLayout.setTag(hashMapItem);

                viewHolder.movieThumbnail.setOnClickListener(mFragment);
                viewHolder.movieThumbnail.setTag(hashMapItem);

                viewHolder.movie = movie;
                // movie and position on the holder are filled only for rows that have a Movie.
                viewHolder.position = position;

                // Actors are hidden when the short actors property is null or empty.
                String actors = movie.getProperty("MOVIE_ACTORS_SHORT");
                if (actors == null || actors.length() == 0) {
                    viewHolder.movieActors.setVisibility(View.GONE);
                } else {
                    viewHolder.movieActors.setText(actors);
                    viewHolder.movieActors.setVisibility(View.VISIBLE);
                }

                viewHolder.movieThumbnail.setMovie(movie);
                // Rating type 1 shows the critic score only, 0 the user score only, 2 both and 3
                // neither; any other value leaves both score views as the recycled row had them.
                switch (movieRatingType) {
                case 1:
                    setCriticScore(movie, viewHolder);
                    viewHolder.movieUserScore.setVisibility(View.GONE);
                    break;
                case 0:
                    setUserScore(movie, viewHolder);
                    viewHolder.movieCriticScore.setVisibility(View.GONE);
                    break;
                case 2:
                    setCriticScore(movie, viewHolder);
                    setUserScore(movie, viewHolder);
                    break;
                case 3:
                    viewHolder.movieCriticScore.setVisibility(View.GONE);
                    viewHolder.movieUserScore.setVisibility(View.GONE);
                    break;
                }

                // Meta text is shown whenever the property is present, even when it is an empty
                // string.
                String meta = movie.getProperty("meta");
                if (meta != null) {
                    viewHolder.movieMeta.setText(meta);
                    viewHolder.movieMeta.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.movieMeta.setVisibility(View.GONE);
                }

            } else { // movie == null
                // Without a Movie the row hides scores, actors and meta, drops the plain click on
                // the info area but keeps its long press, and loads the item's "box_art" image
                // with empty-poster placeholders.
                viewHolder.movieCriticScore.setVisibility(View.GONE);
                viewHolder.movieUserScore.setVisibility(View.GONE);

                viewHolder.movieActors.setVisibility(View.GONE);
                viewHolder.movieMeta.setVisibility(View.GONE);

                viewHolder.movieThumbnail.setImageResource(R.drawable.poster_empty_detailed);

                viewHolder.movieInfoLayout.setOnClickListener(null);
                viewHolder.movieInfoLayout.setOnLongClickListener(mFragment);
                viewHolder.movieInfoLayout.setLongClickable(true);
                viewHolder.movieInfoLayout.setTag(hashMapItem);

                viewHolder.movieThumbnail.setOnClickListener(mFragment);
                viewHolder.movieThumbnail.setTag(hashMapItem);

                String thumbnailUrl = netflixQueueItem.getProperty("box_art");
                viewHolder.movieThumbnail.setImageUrl(thumbnailUrl, R.drawable.poster_empty_thumbnail,
                        R.drawable.poster_empty_detailed);
            }
            break;
        }

        case 2: {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.movielist_button, parent, false);
            }

            // The layout resource id is reused as the view id, and the fragment handles the click.
            convertView.setId(R.layout.movielist_button);
            convertView.setOnClickListener(mFragment);
            break;
        }
        case 1: {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.movielist_more, parent, false);
            }

            convertView.setId(R.layout.movielist_more);
            TextView moreMessage = (TextView) convertView.findViewById(R.id.list_more_button_text);
            // The original text colors are saved in the tag on first bind and restored on every
            // bind, so the gray set for state 1 does not carry over to a recycled row.
            if (moreMessage.getTag() == null) {
                moreMessage.setTag(moreMessage.getTextColors());
            }
            moreMessage.setVisibility(View.VISIBLE);
            moreMessage.setTextColor((ColorStateList) moreMessage.getTag());
            int navSelect = mFragment.mNavSelect;
            // The fragment keeps one state per nav mode: 2 is a tappable "more" row, 1 an inactive
            // gray refresh message, 3 a hidden message and 4 an end-of-list message; other values
            // keep the text and listener from before.
            switch (mFragment.mMoreStateSelect[navSelect]) {
            case 2:
                convertView.setOnClickListener(mFragment);
                moreMessage.setText(R.string.movielist_more_text);
                break;
            case 1:
                convertView.setOnClickListener(null);
                moreMessage.setText(R.string.movielist_refresh_text);
                moreMessage.setTextColor(Color.GRAY);
                break;
            case 3:
                convertView.setOnClickListener(null);
                moreMessage.setVisibility(View.GONE);
                break;
            case 4:
                convertView.setOnClickListener(null);
                moreMessage.setText(R.string.movielist_end_of_list_text);
                break;
            }
            break;
        }
        case 4: {
            // A new TextView is built on every call, so convertView is never reused for this type.
            convertView = new TextView(mFragment.getActivity());
            ((TextView) convertView).setText("footer");
            break;
        }
        default:
            // Any type without a case, including 3, only logs and returns convertView as passed
            // in.
            Logger.e("FlxMain", "MovieListAdapter.getView(.) Bad stuff happened! (didn't catch the view type");
        }

        return convertView;
    }

    private void setCriticScore(Movie movie, NetflixViewItemHolder viewHolder) {

        Resources res = mFragment.getActivity().getResources();

        // The score is shown only if the movie has an int "rottenTomatoes" property; for a score
        // of 87 the text reads "87%" beside the tomatometer icon.
        if (movie.checkIntProperty("rottenTomatoes")) {
            int rottenScore = movie.getTomatometer();

            Drawable drawable = res.getDrawable(movie.getTomatometerIconId());
            // setCompoundDrawables expects the drawable's bounds to be set already, so the icon is
            // given its intrinsic size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            viewHolder.movieCriticScore.setCompoundDrawables(drawable, null, null, null);
            viewHolder.movieCriticScore.setText(rottenScore + "%");
            viewHolder.movieCriticScore.setVisibility(View.VISIBLE);
        } else {
            viewHolder.movieCriticScore.setVisibility(View.GONE);
        }
    }

    private void setUserScore(Movie movie, NetflixViewItemHolder viewHolder) {
        Resources res = mFragment.getActivity().getResources();

        boolean isReleased = true;
        // A movie counts as unreleased when it has a release date and today is not after it, so on
        // the release day itself it is still unreleased; a null date counts as released.
        if (movie.getTheaterReleaseDate() != null && !ElrorixApplication.getToday().after(movie.getTheaterReleaseDate())) {
            isReleased = false;
        } else {
            isReleased = true;
        }

        if (movie.checkIntProperty("popcornScore")) {
            int userScore = movie.getAudienceScore();
            Drawable popcornDrawable = res.getDrawable(movie.getAudienceScoreIconId());
            popcornDrawable.setBounds(0, 0, popcornDrawable.getIntrinsicWidth(), popcornDrawable.getIntrinsicHeight());
            String userCopy = userScore + "%";
            // For an unreleased movie the percentage, such as "72%", is replaced by a space and
            // the coming-soon symbol, while the popcorn icon stays.
            if (!isReleased) {
                userCopy = " " + res.getString(R.string.movie_details_coming_soon_symbol);
            }
            viewHolder.movieUserScore.setCompoundDrawables(popcornDrawable, null, null, null);
            viewHolder.movieUserScore.setText(userCopy);
            viewHolder.movieUserScore.setVisibility(View.VISIBLE);
        } else {
            viewHolder.movieUserScore.setVisibility(View.GONE);
        }
    }

    /**
     * Any message sent here, whatever its what value, triggers notifyDataSetChanged on the looper
     * of the thread that built the adapter.
     */
    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mNetflixEditAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Caches a row's child views plus the bound movie and position, stored as the row view's tag.
     */
    public static class NetflixViewItemHolder {
        RelativeLayout movieItem;
        FrameLayout movieInfoLayout;
        LinearLayout movieDetailsLayout;
        PosterView movieThumbnail;
        ImageView posterCheckbox;
        ImageView movielistGrip;
        TextView movieTitle;
        TextView movieRelease;
        TextView movieActors;
        TextView movieCriticScore;
        TextView movieUserScore;
        TextView movieMeta;
        TextView friendScore;
        Movie movie;
        int position;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list changes.
        return position;
    }

}
