/*
 * Binds one theater row on a showtimes list, showing distance, name with a favorite marker,
 * address and an optional ticket label. The holder stored as the row's tag also carries the
 * theater, so code given the row view, such as the click listener, can reach it through the tag.
 * Selection state comes from isSelected.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrorix.android.analytics.GaTagManager;
import com.elrorix.android.di.DiWrap;
import com.google.android.gms.tagmanager.Container;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.lvi.LviAdapter.LviType;
import net.elrorix.android.model.Theater;

public class LviShowtime extends Lvi {

    public Theater mTheater;
    public View.OnClickListener mTheaterClick;

    @Override
    public LviType getItemViewType() {
        return LviType.THEATER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, Context activity, Handler refreshHandler) {
        TheaterItemHolder container = null;
        View showtimesItem = convertView;

        // A recycled row is taken to carry the TheaterItemHolder tag set at the end of an earlier
        // call.
        if (showtimesItem == null) {
            LayoutInflater li = LayoutInflater.from(activity);
            container = new TheaterItemHolder();
            showtimesItem = li.inflate(R.layout.lvi_showtimes_theater, parent, false);
            container.showtimesTheaterDistance = (TextView) showtimesItem.findViewById(R.id.showtimes_theater_distance);
            container.showtimesTicketProvider = (TextView) showtimesItem.findViewById(R.id.showtimes_ticket_provider);
            container.showtimesTheater = (TextView) showtimesItem.findViewById(R.id.showtimes_theater);
            container.showtimesTheaterAddress = (TextView) showtimesItem.findViewById(R.id.showtimes_theater_address);
        } else {
            container = (TheaterItemHolder) showtimesItem.getTag();
        }

        // The ticket label shows only when the theater has tickets, isFlxTicketing is true, there
        // are no fees and the tag manager container gives non-empty text. A missing container
        // leaves the text empty, so the label is hidden.
        if (mTheater.hasTickets()) {
            container.showtimesTicketProvider.setVisibility(View.VISIBLE);
            
            //Get Ticket Text from Tag Manager
            GaTagManager tm = DiWrap.elrorixComponent(activity).gaTagManager();
            Container c = tm.getContainer();
            String ticketText = "";
            if(c!=null){
            	ticketText = c.getString("theaters.ticketText");
            }
            
            if (mTheater.isFlxTicketing() && !mTheater.hasFees() && !ticketText.equals("")) {
                container.showtimesTicketProvider.setText(ticketText);
            } else {
                container.showtimesTicketProvider.setVisibility(View.GONE);
            }
        } else {
            container.showtimesTicketProvider.setVisibility(View.GONE);
        }

        // Rounds to one decimal: 3.46 miles gives round(34.6) = 35, then 3.5, shown as "3.5 mi".
        // An even 2 miles shows as "2.0 mi".
        double distance = Math.round(mTheater.getMiles() * 10) / 10d;
        container.showtimesTheaterDistance.setText(distance + " mi");

        String theaterName = mTheater.getProperty("name");
        // Favorite theaters get a star character and a space before the name.
        if (ElrorixApplication.favoriteTheaterFlag(Long.toString(mTheater.getId()))) {
            String favoriteStar = "\u2605 ";
            theaterName = favoriteStar + theaterName;
        }

        container.showtimesTheater.setText(theaterName);
        container.showtimesTheaterAddress.setText(mTheater.getProperty("address"));
        container.theater = mTheater;
        // The tag is set again on every call, so the holder's theater always matches the current
        // item.
        showtimesItem.setTag(container);
        showtimesItem.setClickable(true);

        showtimesItem.setOnClickListener(mTheaterClick);
        showtimesItem.setSelected(isSelected());
        return showtimesItem;
    }
    
    public static class TheaterItemHolder {
        TextView showtimesTheaterDistance, showtimesTicketProvider, showtimesTheater, showtimesTheaterAddress;
        public Theater theater;
    }

}
