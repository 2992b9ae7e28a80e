/*
 * Builds the theater page header row with the theater name and a favorite-star check box. The
 * star's checked state comes from the application's favorites lookup, keyed by the theater id as a
 * string. The theater is stored as the star's tag, which the click listener can read from the view
 * it receives.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.model.Theater;

public class LviPageHeaderTheaterInfo extends Lvi {
    public Theater mTheater;
    public String mTitle;
    public View.OnClickListener mStarTheaterClick;

    @Override
    public LviAdapter.LviType getItemViewType() {
        return LviAdapter.LviType.PAGEHEADER;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent,
            Context activity, Handler refreshHandler) {
        if (cv == null) {
            final LayoutInflater inflater = LayoutInflater.from(activity);
            cv =
                    (RelativeLayout) inflater.inflate(R.layout.lvi_pageheader_theater,
                            null);
        }

        TextView tv = (TextView) cv.findViewById(R.id.theaterdetails_name);
        tv.setText(this.mTitle);
        CheckBox star =
                (CheckBox) cv.findViewById(R.id.theaterdetails_favoritestar);
        star.setChecked(ElrorixApplication.favoriteTheaterFlag(Long
                .toString(this.mTheater.getId())));
        // Tag and listener are reset on each call because a recycled row may have carried another
        // theater.
        star.setTag(this.mTheater);
        star.setOnClickListener(this.mStarTheaterClick);
        return cv;
    }

}
// end of class
