/*
 * Shows the rating legend footer, choosing which legend entries are visible from the application's
 * current movie rating type. The seven child views are looked up once per inflated view and cached
 * in a holder stored as the view's tag, so later binds only switch visibilities.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;

public class LviFooter extends Lvi {

    @Override
    public LviAdapter.LviType getItemViewType() {
        return LviAdapter.LviType.FOOTER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, Context activity, Handler refreshHandler) {
        // Read on every bind, so a changed setting shows the next time the footer is drawn.
        int movieRatingType = ElrorixApplication.getMovieRatingType();
        FooterItemHolder holder;
        // Any tagged convertView is taken to hold a FooterItemHolder; an untagged or missing one
        // is replaced by a fresh inflation.
        if (convertView != null && convertView.getTag() != null) {
            holder = (FooterItemHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(activity).inflate(2130903094, parent, false);
            holder = new FooterItemHolder();
            holder.footerTitle = (TextView) convertView.findViewById(R.id.footer_title);
            holder.footerTitleElrorix = (TextView) convertView.findViewById(R.id.footer_title_elrorix);
            holder.footerFresh = (TextView) convertView.findViewById(R.id.footer_fresh);
            holder.footerRotten = (TextView) convertView.findViewById(R.id.footer_rotten);
            holder.footerPopcorn = (TextView) convertView.findViewById(R.id.footer_popcorn);
            holder.footerSpilled = (TextView) convertView.findViewById(R.id.footer_spilled);
            holder.footerWts = (TextView) convertView.findViewById(R.id.footer_wts);
            convertView.setTag(holder);
        }

        // Type 0 shows the popcorn and spilled entries with the Elrorix title. Type 1 shows fresh
        // and rotten with the plain title, type 2 shows both sets, and type 3 hides everything.
        // footerWts is hidden in every case. Any other value leaves visibility as the layout or
        // recycled view had it.
        switch (movieRatingType) {
        // Each of the four cases sets all seven views explicitly, so a recycled footer carries no
        // visibility over from a different type.
        case 1:
            holder.footerTitle.setVisibility(View.VISIBLE);
            holder.footerFresh.setVisibility(View.VISIBLE);
            holder.footerRotten.setVisibility(View.VISIBLE);
            holder.footerPopcorn.setVisibility(View.GONE);
            holder.footerSpilled.setVisibility(View.GONE);
            holder.footerWts.setVisibility(View.GONE);
            holder.footerTitleElrorix.setVisibility(View.GONE);
            break;
        case 0:
            holder.footerTitleElrorix.setVisibility(View.VISIBLE);
            holder.footerWts.setVisibility(View.GONE);
            holder.footerPopcorn.setVisibility(View.VISIBLE);
            holder.footerSpilled.setVisibility(View.VISIBLE);
            holder.footerTitle.setVisibility(View.GONE);
            holder.footerFresh.setVisibility(View.GONE);
            holder.footerRotten.setVisibility(View.GONE);
            break;
        case 2:
            holder.footerTitle.setVisibility(View.VISIBLE);
            holder.footerFresh.setVisibility(View.VISIBLE);
            holder.footerRotten.setVisibility(View.VISIBLE);
            holder.footerTitleElrorix.setVisibility(View.VISIBLE);
            holder.footerWts.setVisibility(View.GONE);
            holder.footerPopcorn.setVisibility(View.VISIBLE);
            holder.footerSpilled.setVisibility(View.VISIBLE);
            break;
        case 3:
            holder.footerTitle.setVisibility(View.GONE);
            holder.footerFresh.setVisibility(View.GONE);
            holder.footerRotten.setVisibility(View.GONE);
            holder.footerPopcorn.setVisibility(View.GONE);
            holder.footerSpilled.setVisibility(View.GONE);
            holder.footerWts.setVisibility(View.GONE);
            holder.footerTitleElrorix.setVisibility(View.GONE);
            break;
        }
        return convertView;
    }

    /**
     * Caches the footer's child views so a rebind changes visibility without calling findViewById
     * again.
     */
    static class FooterItemHolder {

        TextView footerTitle;
        TextView footerTitleElrorix;
        TextView footerFresh;
        TextView footerRotten;
        TextView footerPopcorn;
        TextView footerSpilled;
        TextView footerWts;
    }
}
