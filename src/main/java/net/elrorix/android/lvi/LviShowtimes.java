/*
 * Builds one showtimes row for a theater: a movie title shown only when the list has more than one
 * entry, the time list text, and a buy button. With a showtimes callback set, the time list
 * becomes clickable spans, one per double-space separated time, unless it is letters only; each
 * span reports its time and a midnight flag to the callback. Without a callback, the buy button
 * can appear when the theater has tickets. A null Showtimes gives a no-showtimes message instead,
 * and the row carries this item as its tag.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrorix.android.gp.GooglePlusLviActivity;
import com.elrorix.android.utils.Properties;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.elrorix.android.R;
import net.elrorix.android.model.Showtimes;
import net.elrorix.android.model.Theater;

public class LviShowtimes extends Lvi {
    /**
     * Matches strings with only letters (a - z and A - Z), spaces and '_'.
     */
    private static Pattern ONLY_LETTERS_PATTERN = Pattern
            .compile("[a-zA-Z_\\s]+");
    public Theater mTheater;
    public Showtimes mShowtimes;
    public View.OnClickListener mBuyClick;
    /**
     * Position of this row within the theater's showtimes; only row 0 gets top padding.
     */
    public int mShowtimePosition;
    /**
     * Count of the theater's showtimes rows; the movie title shows only when it exceeds 1.
     */
    public int mShowtimesListSize;
    public GooglePlusLviActivity.ShowtimesClickableCallback mShowtimesCallback;

    public LviAdapter.LviType getItemViewType() {
        return LviAdapter.LviType.SHOWTIMES;
    }

    public View getView(int position, View cv, ViewGroup parent,
            Context activity, Handler refreshHandler) {
        final Resources r = activity.getResources();

        if (cv == null) {
            final LayoutInflater inflater = LayoutInflater.from(activity);
            cv =
                    inflater.inflate(R.layout.showtimes_showtimesitem, parent,
                            false);
        }
        final RelativeLayout showtimesItem = (RelativeLayout) cv;

        TextView movieTitleView =
                (TextView) cv.findViewById(R.id.showtimes_movietitle);
        TextView showtimesTimeListView =
                (TextView) cv.findViewById(R.id.showtimes_timelist);
        ImageView showtimesBuyButton =
                (ImageView) cv.findViewById(R.id.showtimes_buybutton);
        int padding = r.getDimensionPixelSize(R.dimen.spacing_normal);
        // Rows after the first drop their top padding so that consecutive rows sit flush; position
        // 0 gets padding on all sides, while position 2 gets none on top.
        showtimesItem.setPadding(padding, mShowtimePosition > 0 ? 0 : padding,
                padding, padding);

        // Checked before the letters-only test below can clear the callback, so a letters-only
        // list with a callback still hides the buy button on this call.
        if (mTheater.hasTickets() && null != this.mShowtimes
                && !shouldUseDialogActionItems()
                && !Properties.instance().isHoneycombTabletCodepath()) {
            showtimesBuyButton.setVisibility(View.VISIBLE);
            showtimesBuyButton.setOnClickListener(this.mBuyClick);
            showtimesBuyButton.setTag(this);
        } else {
            showtimesBuyButton.setVisibility(View.GONE);
        }

        if (null == this.mShowtimes) {
            movieTitleView.setText(r
                    .getString(R.string.label_no_showtimes_found));
            movieTitleView.setVisibility(View.VISIBLE);
            showtimesTimeListView.setVisibility(View.GONE);
        } else {
            if (mShowtimesListSize > 1) {
                movieTitleView.setText(this.mShowtimes.mMovieTitle);
                movieTitleView.setVisibility(View.VISIBLE);
            } else {
                movieTitleView.setVisibility(View.GONE);
            }
            showtimesTimeListView.setVisibility(View.VISIBLE);
            showtimesTimeListView.setText(this.mShowtimes.getTimesString());

            // This clears the field on the item itself, so later getView calls for the same item
            // see no callback, skip the spans and may show the buy button.
            if (isPatternMatched()) {
                // A time list of only letters has no showtimes to click.
                mShowtimesCallback = null;
            }
            if (shouldUseDialogActionItems()) {
                showtimesTimeListView.setTextColor(activity.getResources()
                        .getColor(R.color.subheader_text));
                // Lets the clickable spans receive clicks
                showtimesTimeListView.setMovementMethod(LinkMovementMethod
                        .getInstance());
                // Replaces the plain text set above with the span version of the same string.
                showtimesTimeListView.setText(addClickablePart(this.mShowtimes
                        .getTimesString()), TextView.BufferType.SPANNABLE);
            }
        }
        cv.setTag(this);
        return cv;
    }

    private boolean shouldUseDialogActionItems() {
        return this.mShowtimesCallback != null;
    }

    private boolean isPatternMatched() {
        Matcher matcher = ONLY_LETTERS_PATTERN
                .matcher(this.mShowtimes.getTimesString());
        return matcher.matches();
    }

    /**
     * Makes each double-space separated showtime clickable, passing it to the
     * showtimes callback.
     */
    private SpannableStringBuilder addClickablePart(final String str) {
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(str);
        int end;
        // Trace: for "7:00 PM  9:30 PM" (16 chars) the spans cover 0-7 and 9-16, and the next
        // start, 18, ends the loop. An empty string gets no spans.
        for (int start = 0; start < str.length(); start = end + "  ".length()) {
            end = str.indexOf("  ", start);
            if (end == -1) {
                end = str.length();
            }
            final String time = str.substring(start, end);
            strBuilder.setSpan(new ClickableSpan() {
                public void onClick(View view) {
                    boolean isMidnight = isMidnight(time);
                    // Reads the field when the span is clicked, not when it was built.
                    mShowtimesCallback.onCallback(time, isMidnight);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, start, end, 0);
        }
        return strBuilder;
    }

    private boolean isMidnight(String showtime) {
        // Early-morning times count as midnight: "12:15am" and "1:30 AM" return true, while "2:05
        // pm" and "11:45am" return false.
        if ((showtime.startsWith("12:") || showtime.startsWith("1:") || showtime
                .startsWith("2:"))
                && showtime.toLowerCase().endsWith("am")) {
            return true;
        }
        return false;
    }
}
// end of class
