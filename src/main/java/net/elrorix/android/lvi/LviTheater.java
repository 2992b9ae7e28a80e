/*
 * Binds one theater row in a list: name, address, a ticket icon when the theater sells tickets, a
 * star when it is a favorite, and a more button that opens a popup menu. getView stores the
 * context, tracker and refresh handler, binds a ViewHolder kept in the row's tag, and rebuilds the
 * popup menu on every bind. A tap on the more button shows that menu through onClick.
 * onMenuItemClick then toggles the favorite, or hands off to TheaterInfoFragment for a call or
 * directions. After a favorite toggle, the refresh handler gets message 0 so the list can redraw
 * the star.
 */
package net.elrorix.android.lvi;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrorix.android.activity.phone.TheaterInfoFragment;
import com.elrorix.android.analytics.TheaterTracker;
import com.elrorix.android.di.DiWrap;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.model.Theater;

public class LviTheater extends Lvi implements android.support.v7.widget.PopupMenu.OnMenuItemClickListener, View.OnClickListener {
    public Theater mTheater;
    private TheaterTracker mTheaterTracker;
    /**
     * Set as the click listener of the whole row on each bind.
     */
    public View.OnClickListener mTheaterClick;
    /**
     * mContext, mRefreshHandler and mPopupMenu are replaced by getView and read by the click
     * callbacks, so they reflect this item's latest bind.
     */
    private Handler mRefreshHandler;
    private PopupMenu mPopupMenu;
    private Context mContext;
    public boolean showTopSeperator;
    public boolean showBottomSeperator;

    public LviTheater(Theater theater, View.OnClickListener theaterClickListener) {
        mTheater = theater;
        mTheaterClick = theaterClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, Context activity, Handler refreshHandler) {
        mContext = activity;
        mTheaterTracker = DiWrap.elrorixComponent(activity).theaterTracker();
        TheaterItemHolder holder;
        mRefreshHandler = refreshHandler;
        // Fresh rows cache their child views in a new holder. Recycled rows reuse the holder in
        // their tag, so a convertView must come from this same layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.theaterlist_item, parent, false);
            holder = new TheaterItemHolder();

            holder.seperator = convertView.findViewById(R.id.seperator); //the thin grey line to draw
            holder.seperator2 = convertView.findViewById(R.id.seperator2); //the thin grey line to draw
            holder.theaterStarIcon = (ImageView) convertView.findViewById(R.id.theaterStarIcon);
            holder.theaterTicketIcon = (ImageView) convertView.findViewById(R.id.theaterTicketIcon);

            holder.theaterName = (TextView) convertView.findViewById(R.id.theaterName);
            holder.theaterAddress = (TextView) convertView.findViewById(R.id.theaterAddress);

            holder.theaterMore = (ImageView) convertView.findViewById(R.id.theaterMore);
        } else {
            holder = (TheaterItemHolder) convertView.getTag();
        }
        // The holder is pointed at this item and its theater and set as the tag again on each
        // bind.
        holder.lviTheater = this;
        holder.theater = mTheater;
        convertView.setTag(holder);
        convertView.setOnClickListener(mTheaterClick);

        if (mTheater.hasTickets()) {
            holder.theaterTicketIcon.setVisibility(View.VISIBLE);
        } else {
            holder.theaterTicketIcon.setVisibility(View.GONE);
        }

        // Favorite state is keyed by the theater id as a decimal string, the same key the menu
        // uses to add or remove it.
        boolean isFavorite = ElrorixApplication.favoriteTheaterFlag(Long.toString(mTheater.getId()));
        if (isFavorite) {
            holder.theaterStarIcon.setVisibility(View.VISIBLE);
        } else {
            holder.theaterStarIcon.setVisibility(View.GONE);
        }

        holder.theaterName.setText(mTheater.getProperty("name"));
        holder.theaterAddress.setText(mTheater.getProperty("address"));

        holder.theaterMore.setOnClickListener(this);
        // A new popup anchored to the more icon replaces the previous one on each bind, so the
        // first item's label matches the current favorite state. Ids 1 to 3 are the cases handled
        // in onMenuItemClick.
        mPopupMenu = new PopupMenu(activity, holder.theaterMore);
        final Menu menu = mPopupMenu.getMenu();
        menu.add(Menu.NONE, 1, 0, isFavorite ? R.string.Theaters_UNFAVORITE : R.string.Theaters_FAVORITE);
        menu.add(Menu.NONE, 2, 0, R.string.Theaters_LOCATION);
        menu.add(Menu.NONE, 3, 0, R.string.Theaters_DIRECTIONS);
        mPopupMenu.setOnMenuItemClickListener(this);

        // Whether each separator line shows is decided by the caller through showTopSeperator and
        // showBottomSeperator.
        holder.seperator.setVisibility(showTopSeperator ? View.VISIBLE : View.GONE);
        holder.seperator2.setVisibility(showBottomSeperator ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only the more button is handled; its context is taken from the clicked view before the
        // menu is shown.
        switch (v.getId()) {
            case R.id.theaterMore:
                if (mPopupMenu != null) {
                    mContext = v.getContext();
                    mPopupMenu.show();
                }
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean returnVal = false;
        switch (item.getItemId()) {
            // Toggles favorite state. Adding passes the context only when it is an Activity,
            // otherwise null, and reports the favorite to the tracker; removing does neither. The
            // item's label flips to the opposite action.
            case 1: {
                final String theaterId = Long.toString(mTheater.getId());
                if (!ElrorixApplication.favoriteTheaterFlag(theaterId)) {
                    ElrorixApplication.addFavoriteTheater(theaterId, mContext instanceof Activity ? (Activity) mContext : null);
                    mTheaterTracker.onFavorite(mTheater.getName());
                    item.setTitle(R.string.Theaters_UNFAVORITE);
                } else {
                    ElrorixApplication.removeFavoriteTheater(theaterId);
                    item.setTitle(R.string.Theaters_FAVORITE);
                }
                // Message 0 asks the list owner to redraw, so the star icon follows the new state.
                if (mRefreshHandler != null) mRefreshHandler.sendEmptyMessage(0);
                returnVal = true;
                break;
            }
            // Hands the theater and the stored context to TheaterInfoFragment.launchCall.
            case 2: {
                TheaterInfoFragment.launchCall(mTheater, mContext);
                returnVal = true;
                break;
            }
            case 3: {
                TheaterInfoFragment.launchDirections(mTheater, mContext);
                returnVal = true;
                break;
            }
        }
        // True only for ids 1 to 3; any other id is reported as not handled.
        return returnVal;
    }

    @Override
    public LviAdapter.LviType getItemViewType() {
        return LviAdapter.LviType.THEATER;
    }

    /**
     * ViewHolder kept as the row's tag. Its public theater and lviTheater fields let code holding
     * only the row reach the item it shows.
     */
    public static class TheaterItemHolder {
        public Theater theater;

        View seperator, seperator2;
        public LviTheater lviTheater;
        ImageView theaterStarIcon;
        ImageView theaterTicketIcon;

        TextView theaterName;
        TextView theaterAddress;

        ImageView theaterMore;
    }

}
