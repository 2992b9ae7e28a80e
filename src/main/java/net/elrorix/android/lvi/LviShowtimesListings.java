/*
 * Renders one showtimes row of a list: a header naming the presentation type, an optional line of
 * clickable traits, and a body of buy buttons, plain time text, a no-upcoming message or a
 * launch/no-showtimes notice. getView inflates or reuses the row, and setupView rebinds every part
 * of it from the public fields. setupView chooses the body, and createShowtimeButtons lays the
 * times out in rows of mShowtimeColumns cells. createShowtimePlaintext and spanShowtimes instead
 * give one text block with elapsed times styled. spanTraits and addTraitsSpan turn trait names
 * into links that open a dialog with the trait's description.
 */
package net.elrorix.android.lvi;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrorix.android.utils.ShowtimesHelper;

import java.util.ArrayList;
import java.util.Date;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.model.Listing;
import net.elrorix.android.model.Showtimes;
import net.elrorix.android.model.Theater;

public class LviShowtimesListings extends Lvi {

    /**
     * Cells per button row, recomputed from resources on each setupView; it uses the list-columns
     * value when mViewType is 2.
     */
    private int mShowtimeColumns;
    /**
     * Only the value 2 changes anything here: it switches mShowtimeColumns to the
     * showtime_list_columns resource.
     */
    public int mViewType = 0;
    /**
     * mShowTraits gates the traits line. When mShowElapsedTimes is false, past times are hidden,
     * and NO_UP_SHOWTIMES is shown if every listing has elapsed.
     */
    public boolean mShowTraits = true;
    public boolean mShowElapsedTimes = true;

    /**
     * When null, the row shows only a header: either a launch notice or NO_SHOWTIMES.
     */
    public Showtimes mShowtimes;
    /**
     * Only compared with 1: a single showtimes group gets no type header.
     */
    public int mShowtimesListSize;
    public int mShowtimePosition;
    /**
     * Its hasTickets() decides between buy buttons and plain text, and the buy click passes it on.
     */
    public Theater mTheater;

    /**
     * Used only when mShowtimes is null. If both releaseDate and releaseDateHandler are set and
     * the selected date is not after releaseDate, the header reads LAUNCH_LIST and a tap sends
     * empty message 0 to the handler.
     */
    public Date releaseDate;
    public Handler releaseDateHandler;

    @Override
    public LviAdapter.LviType getItemViewType() {
        return LviAdapter.LviType.SHOWTIMES;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, Context activity, Handler refreshHandler) {
        // Inflates only for a fresh row; a recycled row keeps its views, and setupView overwrites
        // their text, visibility and the button container's children.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.lvi_showtimes, parent, false);
        }
        setupView(convertView, activity);

        return convertView;
    }

    /**
     * Every branch sets the visibility of the header, the button container and the traits line, so
     * a recycled row does not show parts left over from its last item.
     */
    public void setupView(View rowView, final Context context) {
        View header = rowView.findViewById(R.id.gridLayout);
        View showtimeButtons = rowView.findViewById(R.id.showtime_buttons);
        View showtimeButtonsWrapper = rowView.findViewById(R.id.showtime_buttons_wrapper);
        TextView showtimesHeader = (TextView) rowView.findViewById(R.id.layout_header);
        TextView showtimesTraits = (TextView) rowView.findViewById(R.id.layout_info);

        mShowtimeColumns = context.getResources().getInteger(R.integer.showtime_columns);
        if (mViewType == 2) {
            mShowtimeColumns = context.getResources().getInteger(R.integer.showtime_list_columns);
        }

        // A recycled row may still carry the launch-notice listener, so it is cleared and the
        // header made non-clickable before any branch runs.
        showtimesHeader.setOnClickListener(null);
        showtimesHeader.setClickable(false);
        if (mShowtimes == null) { // No showtimes, but the movie opens on or after the selected date
            // If either releaseDate or its handler is missing, the plain NO_SHOWTIMES branch is
            // used, even for an upcoming movie.
            if (releaseDate != null && releaseDateHandler != null && !ElrorixApplication.getShowtimesDate().after(releaseDate)){
                showtimesHeader.setText(context.getResources().getString(R.string.LAUNCH_LIST));
                showtimesHeader.setVisibility(View.VISIBLE);
                showtimeButtons.setVisibility(View.GONE);
                showtimesTraits.setVisibility(View.GONE);
                showtimesHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        releaseDateHandler.sendEmptyMessage(0);
                    }
                });
            } else { // There is not a related release date
                showtimesHeader.setText(context.getResources().getString(R.string.NO_SHOWTIMES));
                showtimesHeader.setVisibility(View.VISIBLE);
                showtimeButtons.setVisibility(View.GONE);
                showtimesTraits.setVisibility(View.GONE);
            }
        } else { // Has showtimes!!
            showtimesHeader.setVisibility(View.VISIBLE);
            showtimeButtons.setVisibility(View.VISIBLE);
            // Traits start hidden and only become visible below when spanTraits yields text.
            showtimesTraits.setVisibility(View.GONE);

            // Showtime Type header
            if (mShowtimesListSize == 1) {
                showtimesHeader.setVisibility(View.GONE);
            } else {
				// A non-empty presentation type wins over the 3D/IMAX flags. Otherwise both flags
				// give "IMAX 3D Showtimes", a single flag gives its own label, and neither gives
				// "Standard Showtimes".
				if (!mShowtimes.getPresentationType().equals("")) {			// If presentation type is available
					showtimesHeader.setText(mShowtimes.getPresentationName());
				} else if (mShowtimes.is3DShowtime() && mShowtimes.isImaxShowtime()) {
                    showtimesHeader.setText("IMAX 3D Showtimes");
                } else if (mShowtimes.isImaxShowtime()) {
                    showtimesHeader.setText("IMAX Showtimes");
                } else if (mShowtimes.is3DShowtime()) {
                    showtimesHeader.setText("3D Showtimes");
                } else {
                    showtimesHeader.setText("Standard Showtimes");
                }
            }

            // Showtime Traits
            if (mShowTraits) {
                // Traits need at least one listing; spanTraits returns null when no trait names
                // join to text, which leaves the line hidden.
                if (mShowtimes.mListings != null && mShowtimes.mListings.size() > 0) {
                    SpannableStringBuilder traitsDisplay = spanTraits(context, mShowtimes);
                    if (traitsDisplay != null) {
                        showtimesTraits.setVisibility(View.VISIBLE);
                        showtimesTraits.setMovementMethod(LinkMovementMethod.getInstance());
                        showtimesTraits.setText(traitsDisplay);
                    }
                }
            }

            // Hide elapsed showtime if option set
            boolean allElapsed = false;
            // Each listing is checked with hasElapsed(true), and the first upcoming time stops the
            // scan. With an empty listing list the flag stays true, so the no-upcoming message is
            // shown.
            if (!mShowElapsedTimes) {
                allElapsed = true;
                for (Listing listing : mShowtimes.mListings) {
                    if (!listing.hasElapsed(true)) {
                        allElapsed = false;
                        break;
                    }
                }
                if (allElapsed) {
                    createElapsedShowtimesMessage(context, rowView);
                }
            }

            // When all times have elapsed the container holds only that message, so neither
            // buttons nor plain text are built.
            if (!allElapsed) {
                // Buttons need both a ticketing theater and a times string that ShowtimesHelper
                // accepts; any other case falls back to styled plain text.
                if (mTheater.hasTickets() && ShowtimesHelper.isShowtimeValid(mShowtimes.getTimesString())) {
                    // hasTickets() is already true here, so isButton is always true on this call.
                    createShowtimeButtons(context, rowView, mTheater.hasTickets());
                } else {
                    createShowtimePlaintext(context, rowView);
                }
            }

            // Spoken description: the movie title plus "reserved" or "standard", e.g. "Title -
            // reserved".
            rowView.setContentDescription(mShowtimes.mMovieTitle+" - "+
                    (mShowtimes.isReservedSeatingShowtime()? "reserved" :
                            "standard"));
        }

        // The row's tag points back to this item, for code that holds only the view.
        rowView.setTag(this);
    }

    /**
     * Splits the times string on ", " and fills the container with LinearLayout rows of at most
     * mShowtimeColumns equal-width cells; a skipped elapsed time takes no cell.
     */
    private void createShowtimeButtons(Context context, View rowView, boolean isButton) {
        String[] showtimes = mShowtimes.getTimesString().split(", ");
        LinearLayout showtimeButtons = (LinearLayout) rowView.findViewById(R.id.showtime_buttons);
        showtimeButtons.removeAllViews();

        // Spacing is 1.6 times button_padding, truncated; e.g. 10px gives 16px. It serves as the
        // row bottom padding, the cell top and bottom padding, and the cell left margin.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.button_padding);
        int horizontalPadding = (int) (padding * 1.6f);
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setPadding(0, 0, 0, horizontalPadding);

        int buttonsPerRow = 0;
        // One shared LayoutParams with width 0 and weight 1, so the cells in a row split its width
        // equally.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(horizontalPadding, 0, 0, 0);
        rowParams.weight = 1f;
        for (int index = 0; index < showtimes.length; index++) {
            String showtime = showtimes[index];
            // The lookup uses the raw time token, before the am/pm rewrite below.
            Listing theaterListing = mShowtimes.getListing(showtime);
            // Times containing " AM" get a compact "am", and any other time gets "pm" appended,
            // e.g. "10:00 AM" becomes "10:00am" and "7:30" becomes "7:30pm".
            if (showtime.contains(" AM"))
                showtime = showtime.replace(" AM", "am");
            else
                showtime = showtime + "pm";

            TextView button = new TextView(context);
            button.setText(showtime);

            button.setTextAppearance(context, R.style.ElrorixTheme_PopUpText);
            button.setPadding(0, horizontalPadding, 0, horizontalPadding);
            button.setLayoutParams(rowParams);
            if (isButton) {
                button.setGravity(Gravity.CENTER);
                // A time is buyable when no listing matches it, or when its listing has a ticket
                // URL and has not elapsed. The listener keeps the raw token, not the display text.
                if (theaterListing == null || (theaterListing.ticketUrl != null
                        && !theaterListing.hasElapsed(true))) {
                    button.setBackgroundResource(R.drawable.button_buyenabled);
                    button.setTextColor(Color.WHITE);
                    button.setOnClickListener(new ShowtimeClickListener(context, showtimes[index]));
                    button.setPadding(0, horizontalPadding, 0, horizontalPadding);
                } else {
                    // Non-buyable times are shown greyed. When elapsed times are hidden and this
                    // one has elapsed, the loop moves on without adding a cell.
                    if (mShowElapsedTimes || !theaterListing.hasElapsed(true)) {
                        button.setBackgroundResource(R.drawable.button_buydisabled);
                        button.setTextColor(context.getResources().getColor(R.color.text_grey));
                    } else
                        continue;
                }
            } else {
                // Plain-cell branch: left-aligned text, grey once hasElapsed(false) is true and
                // black otherwise.
                button.setGravity(Gravity.LEFT);
                button.setBackgroundColor(Color.WHITE);
                button.setTextColor((theaterListing != null && theaterListing.hasElapsed(false)) ? context.getResources().getColor(R.color.text_grey) : Color.BLACK);
            }

            // A full row is attached and a new one started before this cell is added. With 3
            // columns and 5 times, row one gets 3 cells and row two gets 2.
            if (buttonsPerRow >= mShowtimeColumns) {
                showtimeButtons.addView(rowLayout);
                rowLayout = new LinearLayout(context);
                rowLayout.setPadding(0, 0, 0, horizontalPadding);
                buttonsPerRow = 0;
            }

            rowLayout.addView(button);
            buttonsPerRow++;
        }

        // The last row is padded with blank cells up to mShowtimeColumns, so its weighted cells
        // keep the width of cells in full rows. In the 3-column, 5-time case one filler is added;
        // if every time was skipped, the row is all fillers.
        if (buttonsPerRow < mShowtimeColumns) {
            int extraButtons = mShowtimeColumns - buttonsPerRow;
            for (int index = 0; index < extraButtons; index++) {
                TextView extraButton = new TextView(context);
                extraButton.setText(" ");

                extraButton.setTextAppearance(context, R.style.ElrorixTheme_PopUpText);
                extraButton.setTextColor(Color.WHITE);
                extraButton.setPadding(0, horizontalPadding, 0, horizontalPadding);
                extraButton.setLayoutParams(rowParams);

                rowLayout.addView(extraButton);
            }
        }

        // The last row is added here even when it holds only fillers.
        showtimeButtons.addView(rowLayout);
    }

    /**
     * Replaces the container's children with one full-width text view holding the styled times
     * from spanShowtimes, inset by ics_padding on the left and right.
     */
    private void createShowtimePlaintext(Context context, View rowView) {
        LinearLayout showtimeButtons = (LinearLayout) rowView.findViewById(R.id.showtime_buttons);
        showtimeButtons.removeAllViews();

        int padding = context.getResources().getDimensionPixelSize(R.dimen.ics_padding);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(padding, 0, padding, 0);
        TextView showtimes = new TextView(context);

        showtimes.setTextAppearance(context, R.style.ElrorixTheme_PopUpText);
        showtimes.setText(spanShowtimes(context, mShowtimes));
        showtimes.setGravity(Gravity.LEFT);
        showtimes.setBackgroundColor(Color.WHITE);
        showtimes.setTextColor(Color.BLACK);
        showtimes.setLayoutParams(rowParams);

        showtimeButtons.addView(showtimes);
    }

    /**
     * Replaces the container's children with the NO_UP_SHOWTIMES message, inset by ics_padding on
     * the left, right and bottom.
     */
    private void createElapsedShowtimesMessage(Context context, View rowView) {
        LinearLayout showtimeButtons = (LinearLayout) rowView.findViewById(R.id.showtime_buttons);
        showtimeButtons.removeAllViews();

        int padding = context.getResources().getDimensionPixelSize(R.dimen.ics_padding);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(padding, 0, padding, padding);
        TextView showtimes = new TextView(context);

        showtimes.setTextAppearance(context, R.style.ElrorixTheme_PopUpText);
        showtimes.setText(R.string.NO_UP_SHOWTIMES);
        showtimes.setGravity(Gravity.LEFT);
        showtimes.setBackgroundColor(Color.WHITE);
        showtimes.setTextColor(Color.BLACK);
        showtimes.setLayoutParams(rowParams);

        showtimeButtons.addView(showtimes);
    }

    /**
     * Carries the raw time token for one buy cell. mTheater and mShowtimes are read from the
     * enclosing item when the click happens, not when the listener is made.
     */
    private class ShowtimeClickListener implements View.OnClickListener {
        private final Context activity;
        private final String showtime;

        public ShowtimeClickListener(Context context, String timeString) {
            activity = context;
            showtime = timeString;
        }

        @Override
        public void onClick(View v) {
            ShowtimesHelper.onBuyClick(mTheater, mShowtimes, showtime, activity);
        }

    }

    /*
	 * Use SpannableStringBuilder to change the color of showtimes that have
	 * elapsed
	 */
    private SpannableStringBuilder spanShowtimes(final Context context, final Showtimes showtimes) {
        // Walks the ", "-separated tokens, and each token's Listing decides through
        // hasElapsed(false) whether its span is styled. An empty times string gives the
        // NO_SHOWTIMES text instead.
        SpannableStringBuilder messageStyle;
        String showtimeText = showtimes.getTimesString();
        if (showtimeText.length() == 0) {
            messageStyle = new SpannableStringBuilder(context.getResources().getString(R.string.NO_SHOWTIMES));
        } else {
            messageStyle = new SpannableStringBuilder(showtimeText);
            String delimiter = ", ";
            int start = 0;
            while (start < showtimeText.length()) {
                int end = showtimeText.indexOf(delimiter, start);
                if (end == -1) {
                    end = showtimeText.length();
                }
                String showtime = showtimeText.substring(start, end);
                Listing listing = showtimes.getListing(showtime);
                boolean elapsed = false;
                if (listing != null && listing.hasElapsed(false)) {
                    elapsed = true;
                }
                int addToIndex = 0;
                // A token followed by a delimiter gets its span widened by one to cover the comma.
                // For "1:00, 4:00" the first span runs from 0 to 5 and covers "1:00,", and the
                // second runs from 6 to 10.
                if (end < showtimeText.length()) {
                    addToIndex = 1;
                }
                if (elapsed) {
                    ShowtimesHelper.addElapsedShowtimeSpan(messageStyle, start, end + addToIndex, context);
                }
                // This reduces to end plus the delimiter length, which is where the next token
                // starts; after the last token it passes the length and ends the loop.
                start = start + end + delimiter.length() - start;
            }
        }
        return messageStyle;
    }

    /*
     * Use SpannableStringBuilder to make the showtime traits clickable
     */
    private SpannableStringBuilder spanTraits(final Context context, final Showtimes showtimes) {
        // Returns null when the trait names join to an empty string, which keeps the traits line
        // hidden.
        SpannableStringBuilder display = null;
        ArrayList<String> traits = showtimes.getTraits();
        // Runs parallel to traits: an entry is true where the trait has a non-empty description,
        // and only those names become links.
        ArrayList<Boolean> hasTraitMessage = new ArrayList<Boolean>();
        String traitsString = "";
        for (int index = 0; index < traits.size(); index++) {
            String trait = traits.get(index);
            String traitName = showtimes.getTraitName(trait);
            String traitHelp = showtimes.getTraitDescription(trait);
            // Names are joined with ", ", so names A, B and C give "A, B, C".
            traitsString += (traitsString.equals("")) ? traitName : (", " + traitName);
            hasTraitMessage.add((traitHelp != null) && !(traitHelp.equals("")));
        }

        if (traitsString != null && !traitsString.equals("")) {
            display = new SpannableStringBuilder(traitsString);
            String delimiter = ", ";
            int start = 0;
            int currentTraitIndex = 0;
            // Walks the joined string token by token, keeping currentTraitIndex in step with the
            // traits list so each token meets its own flag.
            while (start < traitsString.length()) {
                int end = traitsString.indexOf(delimiter, start);
                if (end == -1) {
                    end = traitsString.length();
                }
                int addToIndex = 0;
                if (end < traitsString.length()) {
                    addToIndex = 1;
                }
                if (hasTraitMessage.get(currentTraitIndex)) {
                    // The link covers just the name and leaves out the comma after it.
                    addTraitsSpan(currentTraitIndex, display, start, end, context);
                }
                start = start + end + delimiter.length() - start;
                currentTraitIndex++;
            }
        }
        return display;
    }

    /**
     * Attaches an underlined, elrorix_orange clickable span over one trait name and remembers the
     * trait's position in the traits list.
     */
    private void addTraitsSpan(int traitPos, SpannableStringBuilder display, int start, int end, final Context context) {
        display.setSpan(new ClickableSpan() {

            int traitNum = traitPos;

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(context.getResources().getColor(R.color.elrorix_orange));
            }

            @Override
            public void onClick(View v) {
                // Looks the trait up again by position in mShowtimes at click time and shows its
                // name and description in a dialog whose OK button only dismisses it.
                String trait = mShowtimes.getTraits().get(traitNum);
                AlertDialog.Builder ab = new AlertDialog.Builder(context);
                ab.setTitle(mShowtimes.getTraitName(trait))
                        .setMessage(mShowtimes.getTraitDescription(trait))
                        .setPositiveButton("OK", null)
                        .show();
            }
        }, start, end, 0);
    }
}
